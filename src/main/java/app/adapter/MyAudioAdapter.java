/*
 * Lists audio files from a MediaManager below the optional ad row that AdAdapter provides for the
 * "ae_my_audio" placement. Each row shows the name, size, upper-cased extension and a duration
 * filled in by DurationLoader. Item clicks, long clicks and the more button go to an
 * AudioItemListener with the data index, while the play area toggles playback in the MediaManager
 * directly. When dataSource.isReady() is true, the rows switch to a selection look that shows each
 * file's 1-based selection order.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnedor.mediation.sdk.distribution.DefaultPlacementListener;
import com.solvavan.supersound.App;

import app.ads2.PositionViewHolder;
import app.audio2.EventReporter;
import app.audio2.MediaManager;
import app.media.DurationLoader;
import app.media.FileUtils;
import app.model.AudioFile;

import v89.solvavan.supersound.R;

public class MyAudioAdapter extends AdAdapter {
    private final MediaManager dataSource;
    private AudioItemListener listener;

    public MyAudioAdapter(Activity context, MediaManager dataSource) {
        // Placement id used by the superclass; the same string labels every ad status report
        // below.
        super(context, "ae_my_audio");
        this.dataSource = dataSource;
        // When ads are skipped, the superclass has already dropped the placement and setAdListener
        // would only report a failure, so both the listener and the request event are skipped.
        if (!App.instance.shouldSkipAds()) {
            setAdListener(new DefaultPlacementListener() {
                @Override
                public void handleAdapterShown(com.welnedor.mediation.sdk.distribution.AdAdapter ad) {
                    EventReporter.getInstance().logAdStatus("ae_my_audio", "展示");
                }

                @Override
                public void handleAdapterClicked(com.welnedor.mediation.sdk.distribution.AdAdapter ad) {
                    EventReporter.getInstance().logAdStatus("ae_my_audio", "点击");
                }

                @Override
                public void handleShowFailed(com.welnedor.mediation.sdk.distribution.AdAdapter ad, String errorMsg) {
                    EventReporter.getInstance().logAdStatus("ae_my_audio", "展示失败");
                }
            });
            // Logs a request status once per adapter construction, after the listener is in place;
            // the other three calls log shown, clicked and show-failed statuses.
            EventReporter.getInstance().logAdStatus("ae_my_audio", "请求");
        }
    }

    public void setListener(AudioItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int dataCount() {
        // Counts data rows only; the superclass adds the ad and empty rows.
        return dataSource.getAudioCount();
    }

    @Override
    PositionViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new AudioViewHolder(inflater.inflate(R.layout.layout_item_myaudio, parent, false));
    }

    /**
     * Positions passed here are data indexes, already shifted past the ad row.
     */
    public interface AudioItemListener {
        void onItemClick(int position);

        void onItemLongClick(int position);

        void onMoreClick(View anchor, int position);
    }

    class AudioViewHolder extends PositionViewHolder {

        View playArea;
        TextView durationView;
        View moreButton;
        TextView nameView;
        TextView sizeView;
        TextView countView;
        TextView suffixView;

        AudioViewHolder(View itemView) {
            super(itemView);
            playArea = itemView.findViewById(R.id.rl_p);
            durationView = itemView.findViewById(R.id.tv_duration);
            nameView = itemView.findViewById(R.id.tv_name);
            countView = itemView.findViewById(R.id.tv_count);
            sizeView = itemView.findViewById(R.id.tv_file_size);
            suffixView = itemView.findViewById(R.id.tv_suffix);
            moreButton = itemView.findViewById(R.id.ic_more);
            // Handlers are set once per holder and read the bound position at click time, so a
            // recycled holder reports its current row.
            moreButton.setOnClickListener(this::onMoreClick);
            itemView.setOnClickListener(this::onItemClick);
            itemView.setOnLongClickListener(this::onItemLongClick);
            playArea.setOnClickListener(this::onPlayClick);
        }

        private void onItemClick(View view) {
            if (listener == null)
                return;
            listener.onItemClick(getBoundPosition());
        }

        /**
         * Returns false when there is no listener, so the long press is not consumed.
         */
        private boolean onItemLongClick(View v) {
            if (listener == null)
                return false;
            listener.onItemLongClick(getBoundPosition());
            return true;
        }

        private void onPlayClick(View v) {
            // Toggling playback does not depend on a listener being set.
            dataSource.toggleAudio(getBoundPosition());
        }

        private void onMoreClick(View v) {
            if (listener == null)
                return;
            listener.onMoreClick(v, getBoundPosition());
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onPositionBound(int position) {
            AudioFile file = dataSource.getAudio(position);
            // A missing file leaves the views as they were from the holder's previous binding.
            if (file == null)
                return;
            DurationLoader.getInstance().load(durationView, file);
            nameView.setText(file.getName());
            sizeView.setText(FileUtils.formatFileSize(file.getSize()));
            // The extension text is upper-cased before display.
            suffixView.setText(FileUtils.getExtension(file.getName()).toUpperCase());
            // Stays empty for an unselected file in the ready state.
            String value = "";
            // In this state the play area is clickable and the more button is hidden but still
            // takes up space, while the counter becomes a selectable badge.
            if (dataSource.isReady()) {
                playArea.setClickable(true);
                moreButton.setVisibility(View.INVISIBLE);
                countView.setBackgroundResource(R.drawable.select_video_btn_bg);
                int selectedIndex = file.getSelectedIndex();
                if (selectedIndex == -1) {
                    countView.setSelected(false);
                } else {
                    // The integer addition runs before the string concatenation, so selectedIndex
                    // 0 gives "1", not "01".
                    value = selectedIndex + 1 + "";
                    countView.setSelected(true);
                }
            } else {
                // Outside the ready state the counter is a plain row number; for example, data
                // position 4 shows "5".
                playArea.setClickable(false);
                moreButton.setVisibility(View.VISIBLE);
                countView.setBackgroundColor(Color.TRANSPARENT);
                value = (position + 1) + "";
            }
            countView.setText(value);
        }
    }
}
