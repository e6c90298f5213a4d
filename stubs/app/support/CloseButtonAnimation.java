// Stand-in for the Tapjoy SDK's close-button animation holder (not served by any registry); called members only.
package app.support;

import com.tapjoy.TJCloseButton;

/** Holds the button that an animation runs on. */
public class CloseButtonAnimation {

    /** The animated button. */
    public TJCloseButton button;
}
