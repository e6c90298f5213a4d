/*
 * Backs a RecyclerView of ringtone rows, showing list items from index offset onward and
 * previewing a row's ringtone. Adapter positions are shifted by offset to reach list indices. The
 * view holders tag their row and play icon with that list index and use this adapter as their
 * click listener. Tapping a play icon starts, pauses or resumes a preview on one lazily created
 * media player, tracks the playing index and icon, and pauses the app's main playback; other taps
 * go to the item click listener. On completion the playing row is rebound, so its icon shows play
 * again.
 */
package app.ringtone.list;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavan.supersound.view.videoview.MediaPlayerAdapter;

import app.adapter.ItemClickAdapter;
import app.audio2.PlaybackManager;
import app.audio2.RingtoneList;
import app.download.EventBus;
import app.media.MediaUtils;

import java.util.List;

import v89.solvavan.supersound.R;

public class AudioListAdapter extends ItemClickAdapter<BaseViewHolder> implements View.OnClickListener {
    private MediaPlayerAdapter player;
    /**
     * List index, not adapter position, of the row being previewed; -1 when none.
     */
    private int playingPosition = -1;
    /**
     * Icon of the previewing row, set back to play when another row starts.
     */
    private ImageView playingIcon;
    private final LayoutInflater inflater;
    private final List<ListItem> items;
    final private int padding;
    /**
     * Number of leading list items hidden; adapter position p shows items.get(p + offset).
     */
    private final int offset;

    public AudioListAdapter(Activity activity, List<ListItem> arrayList) {
        this(activity, arrayList, 0);
    }

    public AudioListAdapter(Activity activity, List<ListItem> arrayList, int offset) {
        this.items = arrayList;
        inflater = LayoutInflater.from(activity);
        this.padding = MediaUtils.dpToPxInt(12.0f);
        this.offset = offset;
    }

    /**
     * Turns the list index back into an adapter position: with offset 2 and playingPosition 5,
     * adapter row 3 is rebound.
     */
    private void refreshCurrentItem() {
        if (playingPosition != -1) {
            notifyItemChanged(playingPosition - offset);
        }
    }

    private void refreshPlayingItem() {
        // Posted through the EventBus handler so the rebind runs there instead of inside the
        // player's completion callback.
        EventBus.getHandler().post(() -> AudioListAdapter.this.refreshCurrentItem());
    }

    private void playUri(Uri uri) {
        // One player is reused for every preview until stopPlayback releases it; the completion
        // listener is attached only when it is created.
        if (this.player == null) {
            this.player = new MediaPlayerAdapter();
            this.player.setCompletionListener(() -> AudioListAdapter.this.refreshPlayingItem());
        }
        this.player.loadUri(this.inflater.getContext(), uri);
    }

    @Override
    public int getItemCount() {
        // With 10 items and offset 2 this reports 8 rows.
        return items.size() - offset;
    }

    @Override
    public int getItemViewType(int pos) {
        return getItem(pos + offset).type;
    }

    public ListItem getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int pos) {
        // Binding with the list index makes holder tags match the values that onClick compares
        // with playingPosition.
        pos += offset;
        baseViewHolder.bind(pos, getItem(pos));

        if (baseViewHolder instanceof ContactViewHolder) {
            ContactViewHolder contactViewHolder = (ContactViewHolder) baseViewHolder;
            // The icon follows live player state, so a row scrolled back into view matches
            // playback.
            if (pos == playingPosition && this.player != null && this.player.isPlaying()) {
                contactViewHolder.iconView.setImageResource(R.drawable.ic_player_pause);
            } else {
                contactViewHolder.iconView.setImageResource(R.drawable.ic_player_play);
            }
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int type)  {
        // Any other type, such as a text row, gets a padded TextView built in code.
        switch (type) {
            case ListItem.TYPE_CONTACTS:
                View view = this.inflater.inflate(R.layout.layout_contacts, viewGroup, false);
                return new ContactViewHolder(view, this);
            case ListItem.TYPE_DEFAULT:
                view = this.inflater.inflate(R.layout.layout_default_ringtone, viewGroup, false);
                return new DefaultRingtoneViewHolder(view, this);
        }
        TextView textView = new TextView(this.inflater.getContext());
        textView.setPadding(padding, padding, padding, padding);
        return new TextViewHolder(textView);
    }

    /**
     * Releases the player and clears the index; the next preview creates a new player. Exceptions
     * are printed and dropped.
     */
    public void stopPlayback() {
        try {
            if (this.player != null) {
                if (this.player.isPlaying()) {
                    this.player.stop();
                }
                this.player.release();
                this.player = null;
            }
            this.playingPosition = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the index and leaves the player alone, so the next tap on that row loads it
     * afresh instead of toggling pause.
     */
    public void resetPlayingPosition() {
        this.playingPosition = -1;
    }

    @Override
    public void onClick(View view) {
        // Each clickable view was tagged with its list index in bind.
        int position = (int)view.getTag();

        if (view.getId() == R.id.ic_play) {
            ImageView playingIcon = (ImageView) view;

            // Same row: toggles pause and resume on the existing player.
            if (position == this.playingPosition) {
                if (this.player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                        playingIcon.setImageResource(R.drawable.ic_player_play);
                        this.playingIcon = null;
                    } else {
                        player.restart();
                        playingIcon.setImageResource(R.drawable.ic_player_pause);
                        this.playingIcon = playingIcon;
                        // Resuming a preview pauses main playback so the two do not play together.
                        if (PlaybackManager.getInstance().isPlaying()) {
                            PlaybackManager.getInstance().pause();
                        }
                    }
                }
                return;
            }
            // A different row: stop the current preview and reset its icon before loading the new
            // source.
            if (this.player != null && this.player.isPlaying()) {
                this.player.stop();
            }
            if (this.playingIcon != null) {
                this.playingIcon.setImageResource(R.drawable.ic_player_play);
            }
            String ringtoneUri = getItem(position).audio.ringtoneUri;
            Uri sourceUri;
            // A contact without its own ringtone previews the default ringtone URI; if that is
            // null nothing new plays.
            if (TextUtils.isEmpty(ringtoneUri)) {
                sourceUri = RingtoneList.getInstance().getDefaultRingtoneUri();
            } else {
                sourceUri = Uri.parse(ringtoneUri);
            }
            if (sourceUri != null) {
                playUri(sourceUri);
                playingIcon.setImageResource(R.drawable.ic_player_pause);
                playingPosition = position;
                this.playingIcon = playingIcon;

                if (PlaybackManager.getInstance().isPlaying()) {
                    PlaybackManager.getInstance().pause();
                }
            }
        } else {
            // Taps on a row body go to the listener held by ItemClickAdapter, with the list index.
            notifyItemClick(view, position);
        }
    }

}
