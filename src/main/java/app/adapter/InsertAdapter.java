/*
 * Lists the visible segments of a SegmentTimeline. Each row shows the clip's title, its duration
 * as minutes and seconds, and a fade label that is marked selected when the clip fades in or out.
 * The timeline is the only data store: the count and the rows are read from it, and the delete
 * button removes from it directly, then tells the optional listener and refreshes the whole list.
 * Row taps go through notifyItemClick with the bound position.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ads2.PositionViewHolder;
import app.audio2.SegmentTimeline;
import app.clip.InsertClip;
import app.media.MediaUtils;

import v89.solvavan.supersound.R;

public class InsertAdapter extends AdAdapter {

    private final SegmentTimeline repository;
    private OnItemDeleteListener listener;

    public InsertAdapter(Activity activity, SegmentTimeline repository) {
        super(activity, null);
        this.repository = repository;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public int dataCount() {
        return repository.getVisibleCount();
    }

    @Override
    PositionViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new InsertViewHolder(inflater.inflate(R.layout.layout_inster_item, parent, false));
    }

    class InsertViewHolder extends PositionViewHolder {

        View deleteButton;
        TextView titleView;
        TextView timeView;
        TextView fadeView;

        private void handleClick(int position, View view) {
            notifyItemClick(view, position);
        }

        public InsertViewHolder(View itemView) {
            super(itemView);
            deleteButton = itemView.findViewById(R.id.ic_del);
            titleView = itemView.findViewById(R.id.tv_title);
            timeView = itemView.findViewById(R.id.tv_time);
            fadeView = itemView.findViewById(R.id.tv_fade);
            // The label text is the same for every row, so it is built once per holder instead of
            // on each bind.
            String fadStr = MediaUtils.getString(R.string.fade_in) + "&" + MediaUtils.getString(R.string.fade_out);
            fadeView.setText(fadStr);
            deleteButton.setOnClickListener(view -> {
                // The segment is removed from the timeline first, then the listener is told, and
                // notifyDataSetChanged rebinds every row so the positions match the shorter list.
                repository.removeVisible(getPosition());
                if (listener != null)
                    listener.onItemDeleted(getPosition());
                notifyDataSetChanged();
            });
        }

        @Override
        public void onPositionBound(int position) {
            // A segment that cannot be found leaves the row with its previous content.
            InsertClip clip = repository.getVisibleSegment(position);
            if (clip == null) {
                return;
            }
            titleView.setText(clip.getTitle());
            timeView.setText(MediaUtils.formatDurationMmSs(clip.getDuration()));
            // Selected when either fade is positive, e.g. fade-in 0 and fade-out 500 still marks
            // it; if both are zero or below, it stays plain.
            fadeView.setSelected(clip.getFadeIn() > 0 || clip.getFadeOut() > 0);
            // The handler captures the position from this bind and is replaced on each rebind.
            itemView.setOnClickListener(v -> handleClick(position, v));
        }
    }

    public interface OnItemDeleteListener {
        void onItemDeleted(int position);
    }
}
