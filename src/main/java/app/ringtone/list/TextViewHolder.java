/*
 * Shows an item's text in a TextView that forms the whole row; it sets no tag or click listener,
 * so these rows send no clicks to the adapter.
 */
package app.ringtone.list;

import android.view.View;
import android.widget.TextView;

public class TextViewHolder extends BaseViewHolder {
    private final TextView textView;

    public TextViewHolder(View view) {
        super(view);
        textView = (TextView) view;
    }

    @Override
    void bind(int pos, ListItem listItem) {
        textView.setText(listItem.text);
    }
}
