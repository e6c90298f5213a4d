package app.listener;

import android.view.View;
import android.view.ViewGroup;

/** A click on the row at position of a list; parent is the list view. */
public interface ItemClickListener {
    void onItemClick(ViewGroup parent, View view, int position);
}
