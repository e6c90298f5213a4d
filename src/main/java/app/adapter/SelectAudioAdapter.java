/*
 * Lists the visible songs of an AudioLibrary for picking, in one of two modes fixed at
 * construction. In select mode, a tap on the rl_p container reports the row to the
 * ItemSelectListener, and the badge shows the song's 1-based place in the library's selection, or
 * stays empty when the song is not selected. Otherwise the badge shows the row number on a
 * transparent background. Taps on the row itself go to notifyItemClick in both modes.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ads2.PositionViewHolder;
import app.model.AudioFile;
import app.audio2.AudioLibrary;
import app.media.DurationLoader;
import app.media.FileUtils;

import v89.solvavan.supersound.R;

public class SelectAudioAdapter extends AdAdapter {

    private final AudioLibrary repository;
    /**
     * Final, so each holder sets up its listeners for the mode once, in its constructor.
     */
    private final boolean selectMode;
    private ItemSelectListener listener;

    public SelectAudioAdapter(Activity activity, AudioLibrary repository, boolean selectMode) {
        super(activity, "ae_select_audio");
        this.selectMode = selectMode;
        this.repository = repository;
    }

    public void setOnSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int dataCount() {
        return repository.getVisibleCount();
    }

    @Override
    PositionViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new SelectAudioViewHolder(inflater.inflate(R.layout.layout_item_select_audio, parent, false));
    }

    class SelectAudioViewHolder extends PositionViewHolder {

        View container;
        TextView durationView;
        TextView nameView;
        TextView countView;
        TextView sizeView;
        TextView suffixView;

        private void handleClick(View view) {
            notifyItemClick(view, getPosition());
        }

        SelectAudioViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.rl_p);
            durationView = itemView.findViewById(R.id.tv_duration);
            nameView = itemView.findViewById(R.id.tv_name);
            countView = itemView.findViewById(R.id.tv_count);
            sizeView = itemView.findViewById(R.id.tv_file_size);
            suffixView = itemView.findViewById(R.id.tv_suffix);
            // The selection listener reads the holder's position at tap time and is attached only
            // in select mode.
            if (selectMode) {
                container.setOnClickListener(v -> {
                    if (listener != null)
                        listener.onItemSelected(getPosition());
                });
            } else {
                // Normal mode clears the badge background once here, since onPositionBound never
                // changes it.
                countView.setBackgroundColor(Color.TRANSPARENT);
            }

            itemView.setOnClickListener(v -> handleClick(v));
        }

        @Override
        public void onPositionBound(int position) {
            AudioFile file = repository.getVisibleSong(position);
            // A song that cannot be found leaves the row with its previous content.
            if (file == null) {
                return;
            }
            DurationLoader.getInstance().load(durationView, file);
            nameView.setText(file.getName());
            sizeView.setText(FileUtils.formatFileSize(file.getSize()));
            suffixView.setText(FileUtils.getExtension(file.getName()).toUpperCase());
            if (selectMode) {
                // The badge follows selection order, not the row: the third selected song has
                // index 2 and shows "3", and -1 leaves the badge empty and unselected.
                int index = repository.indexOfSelected(file);
                String str;
                if (index == -1) {
                    str = "";
                    countView.setSelected(false);
                } else {
                    str = "" + (index + 1);
                    countView.setSelected(true);
                }
                countView.setText(str);
            } else {
                // 1-based row number: position 0 shows "1".
                countView.setText("" + (position + 1));
            }
        }

    }
}
