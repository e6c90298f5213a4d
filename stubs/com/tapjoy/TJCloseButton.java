// Stand-in for the Tapjoy SDK's com.tapjoy.TJCloseButton (not served by any registry); called members only.
package com.tapjoy;

import android.content.Context;
import android.widget.ImageButton;

/** The close button of Tapjoy's ad screens. */
public class TJCloseButton extends ImageButton {

    /** Whether the button is clickable once its animation ends. */
    public boolean b;

    /** Whether the button's animation is running. */
    public boolean c;

    public TJCloseButton(Context context) {
        super(context);
    }
}
