/*
 * Lists the visible songs of an AudioLibrary, asking the library for both the count and each row's
 * song, so the adapter holds no copy of the data. Rows show duration, name, size, extension badge
 * and a 1-based number. Taps go to notifyItemClick, while long presses and the more button go to
 * the optional AudioItemListener.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ads2.PositionViewHolder;
import app.model.AudioFile;
import app.audio2.AudioLibrary;
import app.media.DurationLoader;
import app.media.FileUtils;

import v89.solvavan.supersound.R;

public class AudioListAdapter extends AdAdapter {

    private final AudioLibrary repository;
    /**
     * Optional; while it is null, more-button taps do nothing and long presses are reported as
     * unhandled.
     */
    private MyAudioAdapter.AudioItemListener listener;

    public AudioListAdapter(Activity activity, AudioLibrary repository, String placementId) {
        super(activity, placementId);
        this.repository = repository;
    }

    public void setListener(MyAudioAdapter.AudioItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int dataCount() {
        return repository.getVisibleCount();
    }

    @Override
    PositionViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new AudioViewHolder(inflater.inflate(R.layout.layout_item_myaudio, parent, false));
    }

    class AudioViewHolder extends PositionViewHolder {

        TextView durationView;
        TextView nameView;
        TextView countView;
        TextView sizeView;
        TextView suffixView;
        View moreButton;

        private void handleClick(View view) {
            notifyItemClick(view, getPosition());
        }

        /**
         * Returning false with no listener leaves the long press unconsumed, so default handling
         * can still run.
         */
        private boolean handleLongClick(View view) {
            if (listener == null) {
                return false;
            }
            listener.onItemLongClick(getPosition());
            return true;
        }

        AudioViewHolder(View itemView) {
            super(itemView);
            durationView = itemView.findViewById(R.id.tv_duration);
            nameView = itemView.findViewById(R.id.tv_name);
            countView = itemView.findViewById(R.id.tv_count);
            sizeView = itemView.findViewById(R.id.tv_file_size);
            suffixView = itemView.findViewById(R.id.tv_suffix);
            moreButton = itemView.findViewById(R.id.ic_more);
            // The position is read from the holder at tap time rather than captured at
            // construction.
            moreButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onMoreClick(v, getPosition());
                }
            });
            itemView.setOnClickListener(v -> handleClick(v));
            itemView.setOnLongClickListener(v -> handleLongClick(v));
        }

        @Override
        public void onPositionBound(int position) {
            AudioFile file = repository.getVisibleSong(position);
            // A song that cannot be found leaves the row showing whatever its previous binding
            // set.
            if (file == null) {
                return;
            }
            // The duration is not set here; DurationLoader receives the target view and the file.
            DurationLoader.getInstance().load(durationView, file);
            nameView.setText(file.getName());
            sizeView.setText(FileUtils.formatFileSize(file.getSize()));
            // The extension text from FileUtils is upper-cased for the badge.
            suffixView.setText(FileUtils.getExtension(file.getName()).toUpperCase());
            // Numbers are 1-based: the row at position 0 shows "1".
            String str = "" + (position + 1);
            countView.setText(str);
        }
    }
}
