package app.feedback.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import listener.IntPairListener;

/**
 * Base of the feedback lists: a tap on a row (or on the view a subclass wires) is reported to the
 * listener as (position, id of the tapped view).
 */
public abstract class ItemClickAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private IntPairListener listener;

    public void setOnItemClickListener(IntPairListener listener) {
        this.listener = listener;
    }

    /** Makes a tap on view report the holder's current position. */
    protected void bindClick(View view, final RecyclerView.ViewHolder holder) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getBindingAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(position, v.getId());
                }
            }
        });
    }
}
