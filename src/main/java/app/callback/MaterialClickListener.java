package app.callback;

import android.view.View;
import android.view.ViewGroup;

/**
 * Receives a long press on a row of the drafts list; parent is the list view.
 */
public interface MaterialClickListener {
    void onItemLongClick(ViewGroup parent, View view, int position);
}
