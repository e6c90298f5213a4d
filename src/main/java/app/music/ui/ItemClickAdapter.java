/*
 * RecyclerView adapter base holding one click listener, left package-visible so subclasses can
 * call it with the view, position and an action code.
 */
package app.music.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemClickAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
  /**
   * Stays null until setListener is called, so every caller checks it first.
   */
  OnItemClickListener listener;

  public void setListener(OnItemClickListener l) {
    listener = l;
  }

  public interface OnItemClickListener {
    void onItemClick(View v, int position, int action);
  }
}
