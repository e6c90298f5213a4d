/*
 * RecyclerView adapter base that keeps its own copy of the item list and leaves only holder
 * creation and binding to subclasses, so the list changes solely through setItems.
 */
package ui.files;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ItemAdapter<D> extends RecyclerView.Adapter<ItemAdapter.ItemHolder<D>> {
    private List<D> items = new ArrayList();

    public static abstract class ItemHolder<D> extends RecyclerView.ViewHolder {
        public ItemHolder(View view) {
            super(view);
        }

        public abstract void bind(D item);
    }

    @Override
    public final void onBindViewHolder(ItemHolder<D> holder, int position) {
        // position indexes the adapter's own list, whose size getItemCount reports.
        holder.bind(items.get(position));
    }

    protected abstract ItemHolder<D> createItemHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    @Override
    public final ItemHolder<D> onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
    }

    /**
     * Copies the collection rather than keeping it, treats null as empty, and redraws every row
     * because no finer change is reported.
     */
    public final void setItems(Collection<D> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
