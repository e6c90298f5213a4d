/*
 * Base for every row holder here; bind receives the list index and its item to fill the views.
 */
package app.ringtone.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View view) {
        super(view);
    }

    abstract void bind(int pos, ListItem listItem);
}
