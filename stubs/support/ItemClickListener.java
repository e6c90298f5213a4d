// Stand-in for the Tapjoy SDK's layout item click listener (not served by any registry); called members only.
package support;

import android.view.View;
import android.widget.RelativeLayout;

import com.tapjoy.internal.AnimatedImageView;
import com.tapjoy.internal.OrientationLayout;

/** Hears clicks on a layout item. */
public class ItemClickListener implements View.OnClickListener {

    public final LayoutItem item;

    public ItemClickListener(OrientationLayout layout, AnimatedImageView secondary, RelativeLayout cell,
            AnimatedImageView primary, LayoutItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View view) {
    }
}
