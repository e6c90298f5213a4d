/*
 * Base adapter that keeps the RecyclerView it is attached to, so subclasses can report item clicks
 * through one ItemClickListener and can stop scrolling. recyclerView stays null until
 * onAttachedToRecyclerView runs, so stopScrolling does nothing before then.
 */
package app.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemClickListener;

/**
 * 支持列表项点击监听的 RecyclerView 适配器。
 * 通过这个抽象类实现列表项点击事件监听。<br>
 * 自动持有 RecyclerView 引用。<br>
 * 支持禁止 RecyclerView 继续滚动。
 *
 * @param <VH> ViewHolder
 */
public abstract class ItemClickAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Package-visible so subclasses in this package can read and assign it directly.
     */
    RecyclerView recyclerView;
    private ItemClickListener clickListener;

    protected void notifyItemClick(View clicker, int position) {
        if (clickListener == null)
            return;
        // Before attachment, the listener receives a null RecyclerView.
        clickListener.onItemClick(recyclerView, clicker, position);
    }

    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 让 RecyclerView 停止滑动，
     * 同时停止嵌套滚动。
     */
    public void stopScrolling() {
        if (recyclerView != null) {
            recyclerView.stopScroll();
            recyclerView.stopNestedScroll();
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }
}
