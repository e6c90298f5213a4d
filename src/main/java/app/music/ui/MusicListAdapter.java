/*
 * Lists tracks from a TrackListLoader inside PlayerAdapter's rows, each showing name, duration,
 * size and a download state. The state comes from DownloadManager2 by track id and decides which
 * of the download button, use button, progress bar and check box are visible and clickable. Taps
 * on those controls reach the inherited listener with action 1 (download), 2 (use) or 3 (check),
 * while PlayerAdapter handles a tap on the row itself. bindItem returns the Event for that row
 * tap: the stored download task when the track is downloaded and one exists, or else the track.
 */
package app.music.ui;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.music.DownloadManager2;
import app.music.TrackListLoader;

import com.welnedor.musiclib.R;

import app.model.DownloadTask;
import app.model.Event;
import app.model.MusicItem;

import musicutil.NetworkTypeHelper;

public class MusicListAdapter extends PlayerAdapter<MusicListAdapter.MusicViewHolder> {
  private final TrackListLoader source;
  private final LayoutInflater inflater;

  public MusicListAdapter(Context context, TrackListLoader source) {
    this.source = source;
    inflater = LayoutInflater.from(context);
  }

  /**
   * The position passed on is the track index that PlayerAdapter gave bindItem, not the adapter
   * row.
   */
  private void onDownloadClicked(int position, View v) {
    if (listener != null) {
      listener.onItemClick(v, position, 1);
    }
  }

  private void onUseClicked(int position, View v) {
    if (listener != null) {
      listener.onItemClick(v, position, 2);
    }
  }

  private void onCheckClicked(int position, View v) {
    if (listener != null) {
      listener.onItemClick(v, position, 3);
    }
  }

  @Override
  public int getTrackCount() {
    return source.getCount();
  }

  @Override
  Event bindItem(BaseViewHolder holder, int position) {
    if (holder instanceof MusicViewHolder) {
      final MusicViewHolder musicHolder = (MusicViewHolder) holder;
      MusicItem track = source.getTrack(position);
      if (track == null) {
        return null;
      }
      musicHolder.nameView.setText(track.getName());
      musicHolder.durationView.setText(NetworkTypeHelper.formatDuration(track.getDuration()));
      musicHolder.sizeView.setText(Formatter.formatFileSize(musicHolder.sizeView.getContext(), track.getSize()));
      // status: 0 shows the download button, 4 means the track is downloaded
      final int status = DownloadManager2.getInstance().getStatus(track.getId());
      // Not downloaded: only the download button is shown and clickable.
      if (0 == status) {
        musicHolder.useView.setClickable(false);
        musicHolder.checkView.setClickable(false);
        musicHolder.downloadView.setClickable(true);
        musicHolder.useView.setVisibility(View.INVISIBLE);
        musicHolder.checkView.setVisibility(View.INVISIBLE);
        musicHolder.progressView.setVisibility(View.INVISIBLE);
        musicHolder.downloadView.setVisibility(View.VISIBLE);
      } else if (4 == status) {
        musicHolder.useView.setClickable(true);
        musicHolder.checkView.setClickable(true);
        musicHolder.downloadView.setClickable(false);
        musicHolder.useView.setVisibility(View.VISIBLE);
        musicHolder.checkView.setVisibility(View.INVISIBLE);
        musicHolder.progressView.setVisibility(View.INVISIBLE);
        musicHolder.downloadView.setVisibility(View.INVISIBLE);
      } else {
        musicHolder.useView.setClickable(false);
        musicHolder.checkView.setClickable(false);
        musicHolder.downloadView.setClickable(false);
        musicHolder.useView.setVisibility(View.INVISIBLE);
        musicHolder.checkView.setVisibility(View.INVISIBLE);
        musicHolder.progressView.setVisibility(View.VISIBLE);
        musicHolder.downloadView.setVisibility(View.INVISIBLE);
      }
      // Listeners are set again on every bind, so a recycled holder reports the position it now
      // shows.
      musicHolder.downloadView.setOnClickListener(v -> onDownloadClicked(position, v));
      musicHolder.useView.setOnClickListener(v -> onUseClicked(position, v));
      musicHolder.checkView.setOnClickListener(v -> onCheckClicked(position, v));
      // For a downloaded track, a row tap gets the stored DownloadTask; if the manager has no
      // entry for the id, it falls back to the listing's track.
      if (4 == status) {
        DownloadTask task = DownloadManager2.getInstance().getDownloadedById(track.getId());
        if (task == null) {
          return track;
        } else {
          return task;
        }
      } else {
        return track;
      }
    }
    return null;
  }

  @Override
  MusicViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    // Inflated with the parent for layout params but not attached; RecyclerView attaches it.
    return new MusicViewHolder(inflater.inflate(R.layout.layout_main_music_list, parent, false));
  }

  static class MusicViewHolder extends BaseViewHolder {
    private final TextView nameView;
    private final TextView durationView;
    private final TextView sizeView;
    private final View useView;
    private final View downloadView;
    private final View progressView;
    private final View checkView;

    public MusicViewHolder(View itemView) {
      super(itemView);
      // These view ids are the same ones TrackListAdapter's holder looks up in the same layout.
      nameView = itemView.findViewById(R.id.music_name);
      durationView = itemView.findViewById(R.id.music_duration);
      sizeView = itemView.findViewById(R.id.music_size);
      useView = itemView.findViewById(R.id.tv_use);
      downloadView = itemView.findViewById(R.id.ic_download);
      progressView = itemView.findViewById(R.id.progressBar);
      checkView = itemView.findViewById(R.id.checkBox);
    }
  }
}
