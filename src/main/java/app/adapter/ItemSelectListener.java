/*
 * Callback that receives the index of the item the user selected.
 */
package app.adapter;

public interface ItemSelectListener {
    void onItemSelected(int index);
}
