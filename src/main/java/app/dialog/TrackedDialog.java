/*
 * Base for dialogs that report show and dismiss events to EventReporter under the subclass's tag;
 * subclasses can switch reporting off by overriding isTrackingEnabled.
 */
package app.dialog;

import app.audio2.EventReporter;

public abstract class TrackedDialog  {
    protected abstract String getTag();

    protected void trackDismiss() {
        if (isTrackingEnabled()) {
            EventReporter.getInstance().reportPage(getTag());
        }
    }

    protected void trackShow() {
        if (isTrackingEnabled()) {
            EventReporter.getInstance().logClassEvent(getTag(), this.getClass());
        }
    }

    /**
     * 判断是否开启追踪
     * @return true 开启
     */
    protected boolean isTrackingEnabled() {
        return true;
    }
}
