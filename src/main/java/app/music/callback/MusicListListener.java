/*
 * Callback contract for music list events: loaded or updated `Order` lists, clearing, typed
 * errors, and `Product` folders.
 */
package app.music.callback;

import app.billing.Order;
import app.billing.Product;

import java.util.List;

public interface MusicListListener {
    void onMusicListLoaded(List<Order> items);

    void onMusicListUpdated(List<Order> items);

    void onListCleared();

    void onMusicError(int type, String message);

    void onFoldersLoaded(List<Product> folders);
}
