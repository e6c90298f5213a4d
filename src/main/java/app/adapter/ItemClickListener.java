/*
 * Callback that receives the clicked item itself, not its position.
 */
package app.adapter;

public interface ItemClickListener<T> {
    void onItemClick(T item);
}
