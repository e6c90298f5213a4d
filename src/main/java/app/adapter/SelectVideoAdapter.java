/*
 * Binds the video picker's rows to VideoManager's visible list. dataCount gives the number of
 * videos and createItemViewHolder builds each video row for AdAdapter; each SelectVideoViewHolder
 * then reads its file by position in onPositionBound. The repository is read on every bind, so
 * callers change it first and then call notifyDataChanged to redraw every row. Clicks are wired
 * once per holder in its constructor, and the listener and bound position are looked up only when
 * a tap happens.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvavan.supersound.App;

import app.ads2.PositionViewHolder;
import app.audio2.VideoManager;
import app.media.DurationLoader;
import app.model.AudioFile;

import v89.solvavan.supersound.R;

/**
 * Video picker grid (three columns) over the visible videos of VideoManager, with the picker ad
 * row "ae_select_audio". In select mode a tap on the counter corner goes to the select listener;
 * a tap elsewhere on the row goes to the click listener.
 */
public class SelectVideoAdapter extends AdAdapter {

    private final VideoManager repository;
    private final boolean selectMode;
    private final int itemSize;
    private ItemSelectListener listener;

    public SelectVideoAdapter(Activity activity, VideoManager repository, boolean selectMode) {
        super(activity, "ae_select_audio");
        this.repository = repository;
        this.selectMode = selectMode;
        // This is a third of the screen width in px, so 1080 gives 360. It becomes the height of
        // every thumbnail.
        itemSize = App.instance.screenWidth / 3;
    }

    public void setOnSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Call this after the repository's visible list or selection changes, since rows read it only
     * when they bind.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int dataCount() {
        // This is read live from the repository, so it must match what getVisibleAt can return for
        // each position.
        return repository.getVisibleCount();
    }

    @Override
    PositionViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new SelectVideoViewHolder(inflater.inflate(R.layout.layout_item_select_video, parent, false));
    }

    class SelectVideoViewHolder extends PositionViewHolder {

        View container;
        ImageView thumbnail;
        TextView durationView;
        TextView nameView;
        TextView countView;

        SelectVideoViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.rl_p);
            thumbnail = itemView.findViewById(R.id.ic);
            durationView = itemView.findViewById(R.id.tv_duration);
            nameView = itemView.findViewById(R.id.tv_name);
            countView = itemView.findViewById(R.id.tv_count);

            // All cells share one size, so the height is fixed once per holder rather than on
            // every bind.
            ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
            params.height = itemSize;
            thumbnail.setLayoutParams(params);

            if (selectMode) {
                container.setOnClickListener(v -> {
                    // The listener may be set after holders exist or not at all, so it is looked
                    // up at tap time and a null listener drops the tap.
                    if (listener != null)
                        listener.onItemSelected(getBoundPosition());
                });
            } else {
                // Outside select mode the counter corner is hidden, and onPositionBound never
                // updates its text.
                container.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(v -> notifyItemClick(v, getBoundPosition()));
        }

        @Override
        public void onPositionBound(int position) {
            // When no file is found for the position, the method returns without touching the
            // views.
            AudioFile file = repository.getVisibleAt(position);
            if (file == null) {
                return;
            }
            DurationLoader.getInstance().load(durationView, file);
            nameView.setText(file.getName());
            if (selectMode) {
                // Blank when unselected (-1), otherwise the 1-based selection order.
                int index = file.getSelectedIndex();
                if (index == -1) {
                    countView.setText("");
                    countView.setSelected(false);
                } else {
                    // Example: a file with selected index 2 shows "3" and is marked selected, so
                    // selected-state drawables apply.
                    countView.setText(String.valueOf(index + 1));
                    countView.setSelected(true);
                }
            }
            // Glide ties the load to the activity's lifecycle and replaces any earlier request for
            // this recycled view.
            Glide.with(activity).load(file.getPath()).into(thumbnail);
        }
    }
}
