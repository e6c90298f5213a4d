/*
 * Shows the default ringtone row, with its title from RingtoneList and a play icon that previews
 * it.
 */
package app.ringtone.list;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.audio2.RingtoneList;

public class DefaultRingtoneViewHolder extends IconViewHolder {
    TextView titleView;

    /**
     * Relies on child positions: the root LinearLayout holds a FrameLayout. Its child 0 is a
     * LinearLayout with the title at index 1, and its child 1 is the icon.
     */
    public DefaultRingtoneViewHolder(View view, View.OnClickListener onClickListener) {
        super(view);
        LinearLayout linearLayout = (LinearLayout) view;
        FrameLayout frameLayout = (FrameLayout) linearLayout.getChildAt(0);
        iconView = (ImageView) frameLayout.getChildAt(1);
        titleView = (TextView) ((LinearLayout) frameLayout.getChildAt(0)).getChildAt(1);
        view.setOnClickListener(onClickListener);
        iconView.setOnClickListener(onClickListener);
    }

    @Override
    void bind(int pos, ListItem listItem) {
        itemView.setTag(pos);
        iconView.setTag(pos);
        titleView.setText(RingtoneList.getInstance().getDefaultRingtoneTitle());
    }
}
