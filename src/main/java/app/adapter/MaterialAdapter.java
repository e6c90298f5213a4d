/*
 * Lists drafts from a DraftManager in the shared audio row layout, with a numbered badge on each
 * row. In normal mode the badge shows the 1-based row number and the more button works. After
 * enableSelectMode the more button is hidden and the badge shows the draft's own selection order,
 * or nothing when the draft is not selected. Taps and more-button taps go through notifyItemClick,
 * while long presses go to the MaterialClickListener's onItemLongClick. Nothing in this class
 * turns select mode off again.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ads2.PositionViewHolder;
import app.callback.MaterialClickListener;
import app.draft.DraftItem;
import app.draft.DraftManager;
import app.media.MediaUtils;

import v89.solvavan.supersound.R;

public class MaterialAdapter extends AdAdapter {

    private final DraftManager dataSource;
    /**
     * A one-way switch: only enableSelectMode changes it, and only to true.
     */
    private boolean selectMode = false;
    private MaterialClickListener listener;

    public MaterialAdapter(Activity activity, DraftManager repository) {
        super(activity, "ae_material");
        this.dataSource = repository;
    }

    /**
     * Does nothing when no listener is set.
     */
    private void dispatchItemClick(View view, int position) {
        if (listener != null)
            listener.onItemLongClick(recyclerView, view, position);
    }

    public void setOnItemClickListener(MaterialClickListener listener) {
        this.listener = listener;
    }

    public void enableSelectMode() {
        selectMode = true;
        // Rebinds every row so each one picks up the select-mode badge and the hidden more button.
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public int dataCount() {
        return dataSource.getDraftList().size();
    }

    @Override
    PositionViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new MaterialViewHolder(inflater.inflate(R.layout.layout_item_myaudio, parent, false));
    }

    class MaterialViewHolder extends PositionViewHolder {

        View container;
        TextView countView;
        TextView durationView;
        TextView nameView;
        View moreButton;

        private void handleClick(View view) {
            notifyItemClick(view, getPosition());
        }

        private boolean handleLongClick(View view) {
            dispatchItemClick(view, getPosition());
            // The long press is always consumed, even with no listener, so Android does not also
            // fire a click for it.
            return true;
        }

        MaterialViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.rl_p);
            countView = container.findViewById(R.id.tv_count);
            durationView = itemView.findViewById(R.id.tv_duration);
            nameView = itemView.findViewById(R.id.tv_name);
            moreButton = itemView.findViewById(R.id.ic_more);
            moreButton.setOnClickListener(v -> notifyItemClick(v, getPosition()));
            itemView.setOnClickListener(v -> handleClick(v));
            itemView.setOnLongClickListener(v -> handleLongClick(v));
        }

        @Override
        public void onPositionBound(int position) {
            // A draft that cannot be found leaves the row with its previous content.
            DraftItem item = dataSource.getDraftAt(position);
            if (item == null) {
                return;
            }
            nameView.setText(item.getName());
            durationView.setText(MediaUtils.formatDurationMmSs(item.getDuration()));
            String str;
            if (selectMode) {
                moreButton.setVisibility(View.INVISIBLE);
                moreButton.setClickable(false);
                countView.setBackgroundResource(R.drawable.select_video_btn_bg);
                int index = item.getIndex();
                // An index of -1 means not selected, giving an empty, unselected badge; index 0
                // shows "1" and is marked selected.
                if (index == -1) {
                    countView.setSelected(false);
                    str = "";
                } else {
                    str = "" + (index + 1);
                    countView.setSelected(true);
                }
            } else {
                moreButton.setVisibility(View.VISIBLE);
                moreButton.setClickable(true);
                // Normal mode clears the badge background, replacing the selection drawable that
                // select mode sets.
                countView.setBackgroundColor(Color.TRANSPARENT);
                str = "" + (position + 1);
            }
            countView.setText(str);
        }
    }

}
