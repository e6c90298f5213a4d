/*
 * Lists finished downloads from a DownloadManager2 inside PlayerAdapter's rows, showing each
 * task's name, duration and total size. A row tap goes through PlayerAdapter with the returned
 * task. The use and check controls send actions 1 and 2 to the inherited listener. These codes
 * differ from MusicListAdapter's, where 1 means download, so a listener must know which adapter it
 * serves.
 */
package app.music.ui;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.music.DownloadManager2;

import com.welnedor.musiclib.R;

import app.model.DownloadTask;
import app.model.Event;

import musicutil.NetworkTypeHelper;

public class TrackListAdapter extends PlayerAdapter<TrackListAdapter.TrackViewHolder> {
  private final DownloadManager2 downloadManager;
  private final LayoutInflater inflater;

  public TrackListAdapter(Context context, DownloadManager2 downloadManager) {
    this.downloadManager = downloadManager;
    inflater = LayoutInflater.from(context);
  }

  /**
   * position is the index into the manager's downloaded list, as passed to bindItem.
   */
  private void onUseClicked(int position, View v) {
    if (listener != null) {
      listener.onItemClick(v, position, 1);
    }
  }

  private void onCheckClicked(int position, View v) {
    if (listener != null) {
      listener.onItemClick(v, position, 2);
    }
  }

  @Override
  public int getTrackCount() {
    // Must agree with getDownloadedAt: an index with no task makes bindItem return null for that
    // row.
    return downloadManager.getDownloadedCount();
  }

  @Override
  Event bindItem(BaseViewHolder holder, int position) {
    if (holder instanceof TrackViewHolder) {
      final TrackViewHolder trackHolder = (TrackViewHolder) holder;
      final DownloadTask task = downloadManager.getDownloadedAt(position);
      // Returning null makes PlayerAdapter clear the row's click listener.
      if (task == null) {
        return null;
      }
      trackHolder.nameView.setText(task.getName());
      trackHolder.durationView.setText(NetworkTypeHelper.formatDuration(task.getDuration()));
      trackHolder.sizeView.setText(Formatter.formatFileSize(trackHolder.sizeView.getContext(), task.getTotalSize()));
      // Listeners are set again on every bind, so a recycled holder reports the task index it now
      // shows.
      trackHolder.useView.setOnClickListener(v -> onUseClicked(position, v));
      trackHolder.checkView.setOnClickListener(v -> onCheckClicked(position, v));
      return task;
    }
    return null;
  }

  @Override
  TrackViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    return new TrackViewHolder(inflater.inflate(R.layout.layout_main_music_list, parent, false));
  }

  static class TrackViewHolder extends BaseViewHolder {
    private final TextView nameView;
    private final TextView durationView;
    private final TextView sizeView;
    private final View useView;
    private final View checkView;

    public TrackViewHolder(View itemView) {
      super(itemView);
      nameView = itemView.findViewById(R.id.music_name);
      durationView = itemView.findViewById(R.id.music_duration);
      sizeView = itemView.findViewById(R.id.music_size);
      useView = itemView.findViewById(R.id.tv_use);
      checkView = itemView.findViewById(R.id.checkBox);
      // Visibility is set once at creation, because no bind in this adapter changes it.
      itemView.findViewById(R.id.ic_download).setVisibility(View.GONE);
      itemView.findViewById(R.id.progressBar).setVisibility(View.GONE);
      checkView.setVisibility(View.GONE);
    }
  }
}
