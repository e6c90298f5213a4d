/*
 * Holds a View through a weak reference, so it does not keep the view alive; get() returns null
 * once the view is collected.
 */
package app.viewref;

import android.view.View;

import java.lang.ref.WeakReference;

public class ViewWeakReference extends WeakReference<View> {

    public ViewWeakReference(View referent) {
        super(referent);
    }
}
