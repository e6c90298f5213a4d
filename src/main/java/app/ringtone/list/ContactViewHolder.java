/*
 * Shows one contact row: the name, a photo or a name-based placeholder, the ringtone title with a
 * default label when it applies, and a play icon.
 */
package app.ringtone.list;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavan.supersound.view.WithTextImageView;

import app.audio2.RingtoneList;

public class ContactViewHolder extends IconViewHolder {
    TextView nameView;
    WithTextImageView thumbnail;
    TextView defaultLabel;
    TextView detailView;

    /**
     * Views are found by child index, so the root FrameLayout must keep thumbnail, name, text
     * column and icon at 0, 1, 2 and 3, with the default label before the detail text.
     */
    public ContactViewHolder(View view, View.OnClickListener onClickListener) {
        super(view);
        FrameLayout frameLayout = (FrameLayout) view;
        thumbnail = (WithTextImageView) frameLayout.getChildAt(0);
        nameView = (TextView) frameLayout.getChildAt(1);
        iconView = (ImageView) frameLayout.getChildAt(3);
        LinearLayout linearLayout = (LinearLayout) frameLayout.getChildAt(2);
        defaultLabel = (TextView) linearLayout.getChildAt(0);
        detailView = (TextView) linearLayout.getChildAt(1);
        view.setOnClickListener(onClickListener);
        iconView.setOnClickListener(onClickListener);
    }

    @Override
    void bind(int pos, ListItem listItem) {
        RingtoneList.Contact contact = listItem.audio;

        // Both tags carry the list index that the adapter's onClick reads.
        itemView.setTag(pos);
        iconView.setTag(pos);
        nameView.setText(contact.name);
        // An empty ringtone URI means the contact uses the default, so the label shows with the
        // default title.
        if (TextUtils.isEmpty(contact.ringtoneUri)) {
            defaultLabel.setVisibility(View.VISIBLE);
            detailView.setText(RingtoneList.getInstance().getDefaultRingtoneTitle());
        } else {
            defaultLabel.setVisibility(View.GONE);
            detailView.setText(contact.ringtoneTitle);
        }
        // Without a photo URI the thumbnail shows text taken from the name.
        if (TextUtils.isEmpty(contact.photoUri)) {
            thumbnail.setText(contact.name);
        } else {
            thumbnail.setImageURI(Uri.parse(contact.photoUri));
        }
    }

}
