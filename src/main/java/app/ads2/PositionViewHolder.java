/*
 * RecyclerView holder that stores its bound adapter position, clamped to zero or above, and passes
 * that same value to the subclass through `onPositionBound`.
 */
package app.ads2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class PositionViewHolder extends RecyclerView.ViewHolder {
    private int position;

    public PositionViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onPositionBound(int position);

    /**
     * A negative value such as -1 is stored and delivered as 0.
     */
    public final void setPosition(int position) {
        if (position < 0) {
            position = 0;
        }
        this.position = position;
        onPositionBound(position);
    }

    public final int getBoundPosition() {
        return this.position;
    }
}
