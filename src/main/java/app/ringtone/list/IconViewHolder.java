/*
 * Adds the play icon that subclasses assign and the adapter switches between play and pause.
 */
package app.ringtone.list;

import android.view.View;
import android.widget.ImageView;

public abstract class IconViewHolder extends BaseViewHolder {
    ImageView iconView;

    public IconViewHolder(View view) {
        super(view);
    }
}
