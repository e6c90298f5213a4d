/*
 * Base adapter that lists a subclass's tracks and, while one is playing, puts a single MusicPlayer
 * row directly under it. playingPosition holds the playing track's index, or -2 for none.
 * getItemCount, getItemViewType and onBindViewHolder all work out the row layout from it, so every
 * adapter row after the player is one higher than its track index. Subclasses give the count,
 * create their holders and bind a track, returning the Event a row tap acts on. A row tap either
 * records that event for playback and refreshes the list, or goes to the listener with action 0.
 */
package app.music.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnedor.musiclib.view.MusicPlayer;

import app.core2.AppCore;
import app.download.EventBus;

import app.model.Event;

public abstract class PlayerAdapter<VH extends PlayerAdapter.BaseViewHolder> extends ItemClickAdapter<PlayerAdapter.BaseViewHolder> {
    /**
     * -2 means no track is playing; it stays below 0 so no row position can be taken for the
     * player.
     */
    private int playingPosition = -2;
    private MusicPlayer player;
    private boolean playbackEnabled;
    private String path;
    private int duration;

    private void refresh() {
        notifyDataSetChanged();
    }

    /**
     * position is the track index and itemPosition the adapter row; the listener gets the adapter
     * row.
     */
    private void handleItemClick(int position, Event track, int itemPosition, View itemView) {
        if (playbackEnabled) {
            playingPosition = position;
            path = track.getPath();
            duration = track.getDuration();
            // The refresh goes through EventBus's handler; when it runs, the rows are rebuilt with
            // the player under the newly chosen track.
            EventBus.getHandler().post(() -> refresh());
            AppCore.getInstance().deliverEvent(track);
        } else {
            if (listener != null) {
                listener.onItemClick(itemView, itemPosition, 0);
            }
        }
    }

    abstract int getTrackCount();

    @Override
    public final int getItemCount() {
        final int realCount = getTrackCount();
        // A playing index at or past the track count is reset to -2, which hides the player row:
        // for example, 3 tracks with playing 5 give 3 rows, and with playing 1 give 4 rows.
        playingPosition = playingPosition < realCount ? playingPosition : -2;
        return realCount + (playingPosition < 0 ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The player row is the one just after the playing track: with playing 2, row 3 is type 0
        // and every other row is type 1.
        return playingPosition == position - 1 ? 0 : 1;
    }

    abstract Event bindItem(BaseViewHolder holder, int position);

    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        if (1 == getItemViewType(position)) {
            // Maps an adapter row back to a track index: with playing 2, rows 0 to 2 are tracks 0
            // to 2, row 3 is the player, and row 4 is track 3.
            final int trackPosition = playingPosition < 0 || position <= playingPosition ? position : position - 1;
            final Event track = bindItem(holder, trackPosition);
            if (track != null) {
                holder.itemView.setOnClickListener(v -> handleItemClick(trackPosition, track, position, v));
            } else {
                holder.itemView.setOnClickListener(null);
            }
        } else {
            // Uses the player made by the latest type-0 holder, loaded with the path and duration
            // saved by the last tap.
            player.setData(path, duration);
        }
    }

    abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // The field keeps the newest player so pause and stop can reach it; each new player
            // holder replaces the reference.
            player = new MusicPlayer(parent.getContext());
            return new PlayerViewHolder(player);
        }
        return onCreateItemViewHolder(parent, viewType);
    }


    /**
     * Does nothing until a player row has been created.
     */
    public void pause() {
        if(player != null){
            player.pause();
        }
    }

    public void stop() {
        if(player != null){
            player.stop();
        }
    }

    static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class PlayerViewHolder extends BaseViewHolder{
        public PlayerViewHolder(MusicPlayer player) {
            super(player);
        }
    }
}
