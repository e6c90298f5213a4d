package app.callback;

import app.listener.ItemClickListener;

/**
 * A picker page that takes the row clicks of its list adapter.
 */
public interface FragmentCallback extends ItemClickListener {
}
