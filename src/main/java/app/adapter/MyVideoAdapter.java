/*
 * Shows videos from a MediaManager as grid cells below AdAdapter's optional ad row, using the
 * "ae_my_video" placement. Each cell's thumbnail height is a quarter of the screen width, and the
 * thumbnail is loaded with Glide from the file path, alongside the duration, name and size. Taps
 * on share, delete, rename and more become VideoItemListener.onAction calls with action codes 1,
 * 2, 0 and 3. A tap on the whole cell goes through ItemClickAdapter's click listener, and the play
 * area toggles playback in the MediaManager.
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
import app.audio2.EventReporter;
import app.audio2.MediaManager;
import app.media.DurationLoader;
import app.media.FileUtils;
import app.media.MediaUtils;
import app.model.AudioFile;

import v89.solvavan.supersound.R;

public class MyVideoAdapter extends AdAdapter {
    private final MediaManager dataSource;
    private final int itemSize;
    private VideoItemListener listener;

    public MyVideoAdapter(Activity activity, MediaManager dataSource) {
        super(activity, "ae_my_video");
        this.dataSource = dataSource;
        // Example: on a 1080-pixel-wide screen where dpToPxInt(5) returns 15, the height is (1080
        // - 15) / 4 = 266 after integer division.
        itemSize = (App.instance.screenWidth - MediaUtils.dpToPxInt(5.0F)) / 4;
    }

    /**
     * Dropped silently when no listener is set.
     */
    private void dispatchItemAction(View clicker, int position, int action) {
        if (listener == null)
            return;
        listener.onAction(clicker, position, action);
    }

    public void setListener(VideoItemListener listener) {
        this.listener = listener;
    }


    @Override
    public int dataCount() {
        // Counts video entries only; the ad and empty rows come from the superclass.
        return dataSource.getVideoCount();
    }

    @Override
    PositionViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(inflater.inflate(R.layout.layout_item_myvideo, parent, false));
    }

    public interface VideoItemListener {
        void onAction(View clicker, int position, int action);
    }

    class VideoViewHolder extends PositionViewHolder {
        View playArea;
        ImageView thumbnail;
        TextView durationView;
        TextView countView;
        TextView nameView;
        TextView sizeView;

        VideoViewHolder(View itemView) {
            super(itemView);
            playArea = itemView.findViewById(R.id.rl_p);
            thumbnail = itemView.findViewById(R.id.ic);
            durationView = itemView.findViewById(R.id.tv_duration);
            countView = itemView.findViewById(R.id.tv_count);
            nameView = itemView.findViewById(R.id.tv_name);
            sizeView = itemView.findViewById(R.id.tv_size);

            // Only the height is set here; the width comes from the inflated layout.
            ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
            params.height = itemSize;
            thumbnail.setLayoutParams(params);

            // A tap on the whole cell reports through notifyItemClick, while the buttons below
            // report through dispatchItemAction.
            itemView.setOnClickListener(this::onItemClick);
            playArea.setOnClickListener(this::onPlayClick);
            itemView.findViewById(R.id.ll_share).setOnClickListener(this::onShareClick);
            itemView.findViewById(R.id.ll_delect).setOnClickListener(this::onDeleteClick);
            itemView.findViewById(R.id.ll_rename).setOnClickListener(this::onRenameClick);
            itemView.findViewById(R.id.ll_more).setOnClickListener(this::onMoreClick);
        }

        private void onPlayClick(View v) {
            dataSource.toggleVideo(getBoundPosition());
        }

        private void onShareClick(View v) {
            dispatchItemAction(v, getBoundPosition(), 1);
        }

        private void onDeleteClick(View v) {
            dispatchItemAction(v, getBoundPosition(), 2);
        }

        private void onItemClick(View v) {
            notifyItemClick(v, getBoundPosition());
        }

        private void onRenameClick(View v) {
            // Rename and more look the file up first, so an index with no file neither dispatches
            // nor logs.
            AudioFile file = dataSource.getVideo(getBoundPosition());
            if (file == null) {
                return;
            }
            dispatchItemAction(v, getBoundPosition(), 0);
            // Logged after dispatch, with the file path as the detail.
            EventReporter.getInstance().logMyVideoAction("视频编辑", file.getPath());
        }

        private void onMoreClick(View v) {
            AudioFile file = dataSource.getVideo(getBoundPosition());
            if (file == null) {
                return;
            }
            dispatchItemAction(v, getBoundPosition(), 3);
            EventReporter.getInstance().logMyVideoAction("更多", file.getPath());
        }

        @Override
        public void onPositionBound(int position) {
            AudioFile file = dataSource.getVideo(position);
            // There is no null check here, so getVideo must return a file for every bound index.
            DurationLoader.getInstance().load(durationView, file);
            nameView.setText(file.getName());
            sizeView.setText(FileUtils.formatFileSize(file.getSize()));
            // The play area appears only in the ready state, where the counter shows the 1-based
            // selection order; otherwise the counter text is left as it was.
            if (dataSource.isReady()) {
                playArea.setVisibility(View.VISIBLE);
                int selectedIndex = file.getSelectedIndex();
                String value = "";
                if (selectedIndex == -1) {
                    countView.setSelected(false);
                } else {
                    value = (selectedIndex + 1) + "";
                    countView.setSelected(true);
                }
                countView.setText(value);
            } else {
                playArea.setVisibility(View.GONE);
            }
            // Glide is tied to the activity and loads the thumbnail from the file path.
            Glide.with(activity).load(file.getPath()).into(thumbnail);
        }
    }
}
