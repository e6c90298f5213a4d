/*
 * Lists the clips of a ClipCollection for joining, in two modes switched by setSortMode: normal
 * mode shows a trim button on each row, and sort mode shows a drag handle instead. Dragging is
 * handed to an ItemTouchHelper that the caller supplies, and it starts only while sort mode is on.
 * Removing a clip updates the collection, posts a full refresh through the EventBus handler and
 * then tells the optional remove listener. The trim button opens JumpTrimActivity with the clip
 * and its position.
 */
package app.adapter;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.ads2.PositionViewHolder;
import app.audio2.ClipCollection;
import app.clip.TrimClip;
import app.download.EventBus;
import app.media.MediaUtils;

import com.solvavan.supersound.JumpTrimActivity;

import v89.solvavan.supersound.R;

public class JoinAdapter extends AdAdapter {

    private final ClipCollection repository;
    private ItemTouchHelper touchHelper;
    private boolean sortMode;
    private OnItemRemovedListener removeListener;

    public JoinAdapter(Activity activity, ClipCollection repository) {
        super(activity, null);
        this.repository = repository;
    }

    /**
     * notifyDataSetChanged is posted to the EventBus handler as a separate task instead of running
     * inside the current callback.
     */
    private void postNotify() {
        EventBus.getHandler().post(this::notifyDataSetChanged);
    }

    public void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    public void setOnItemRemovedListener(OnItemRemovedListener listener) {
        this.removeListener = listener;
    }

    /**
     * Every row's visible controls depend on this flag, so the whole list is rebound.
     */
    public void setSortMode(boolean sortMode) {
        this.sortMode = sortMode;
        notifyDataSetChanged();
    }

    @Override
    public int dataCount() {
        return repository.getClipCount();
    }

    @Override
    PositionViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new JoinViewHolder(inflater.inflate(R.layout.layout_join_item, parent, false));
    }

    class JoinViewHolder extends PositionViewHolder {

        View sortLayout;
        View deleteButton;
        View sortIcon;
        TextView titleView;
        TextView timeView;
        TextView clipView;
        TextView fadeView;

        private void handleRemove(int position, View view) {
            // The refresh and the listener run only when removeClip reports success; a false
            // return leaves the list and the listener untouched.
            if (repository.removeClip(position)) {
                postNotify();
                if (removeListener != null)
                    removeListener.onItemRemoved(position);
            }
        }

        private void handleClip(TrimClip clip, int position, View view) {
            JumpTrimActivity.start(activity, clip, position);
        }

        private void handleItemClick(int position, View view) {
            notifyItemClick(view, position);
        }

        public JoinViewHolder(View itemView) {
            super(itemView);
            sortLayout = itemView.findViewById(R.id.ll_sort);
            deleteButton = itemView.findViewById(R.id.ic_del);
            sortIcon = itemView.findViewById(R.id.ic_sort);
            titleView = itemView.findViewById(R.id.tv_title);
            timeView = itemView.findViewById(R.id.tv_time);
            clipView = itemView.findViewById(R.id.tv_clip);
            fadeView = itemView.findViewById(R.id.tv_fade);
            String fadStr = MediaUtils.getString(R.string.fade_in) + "&" + MediaUtils.getString(R.string.fade_out);
            fadeView.setText(fadStr);
            // The handle reacts to touch, not to a long press, so a drag starts as soon as a
            // finger lands on it in sort mode; outside sort mode, or with no helper set, the touch
            // is not consumed.
            sortIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (sortMode && touchHelper != null) {
                        touchHelper.startDrag(JoinViewHolder.this);
                        return true;
                    }
                    return false;
                }
            });
        }

        @Override
        public void onPositionBound(int position) {
            // A clip that cannot be found leaves the row with its previous content.
            TrimClip clip = repository.getClip(position);
            if (clip == null) {
                return;
            }
            titleView.setText(clip.getTitle());
            // The clip's length is formatted as minutes and seconds.
            timeView.setText(MediaUtils.formatDurationMmSs(clip.getLength()));
            fadeView.setSelected(clip.getFadeIn() > 0 || clip.getFadeOut() > 0);
            clipView.setVisibility(sortMode ? View.GONE : View.VISIBLE);

            // Sort mode swaps the trim button for the sort layout; normal mode does the reverse.
            if (sortMode) {
                clipView.setVisibility(View.GONE);
                sortLayout.setVisibility(View.VISIBLE);
            } else {
                clipView.setVisibility(View.VISIBLE);
                sortLayout.setVisibility(View.GONE);
            }

            // These handlers capture this bind's position and clip and are replaced on each
            // rebind.
            deleteButton.setOnClickListener(v -> handleRemove(position, v));
            clipView.setOnClickListener(v -> handleClip(clip, position, v));

            itemView.setOnClickListener(v -> handleItemClick(position, v));
        }
    }

    public interface OnItemRemovedListener {
        void onItemRemoved(int position);
    }
}
