// Stand-in for the Tapjoy SDK's com.tapjoy.TJActivity (not served by any registry); called members only.
package com.tapjoy;

import android.app.Activity;
import android.view.View;

/** Base activity of Tapjoy's screens. */
public abstract class TJActivity extends Activity {

    /** The progress view that is shown while content loads. */
    public View e;
}
