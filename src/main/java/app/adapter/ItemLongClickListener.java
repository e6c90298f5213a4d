/*
 * Callback for a long-pressed item; returning true consumes the press.
 */
package app.adapter;

public interface ItemLongClickListener<T> {
    boolean onItemLongClick(T item);
}
