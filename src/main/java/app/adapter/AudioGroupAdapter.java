/*
 * Shows audio or video groups in a RecyclerView, one row per group with its item count, media
 * label, name and, for video groups, a thumbnail. The adapter keeps the caller's list by reference
 * and reads it on every count and bind, so changes to that list appear only after the adapter is
 * notified. Row taps are forwarded through notifyItemClick with the holder's adapter position.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.AudioFile;
import app.model.AudioGroup;
import app.media.MediaUtils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import v89.solvavan.supersound.R;

public class AudioGroupAdapter extends ItemClickAdapter<AudioGroupAdapter.AudioGroupViewHolder> {

    private ArrayList<AudioGroup> groups;
    private LayoutInflater inflater;

    public AudioGroupAdapter(Activity activity, ArrayList<AudioGroup> list) {
        groups = list;
        // The inflater's context is also used by bind to scope every Glide request.
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(AudioGroupViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public AudioGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AudioGroupViewHolder(inflater.inflate(R.layout.layout_item_select_audiogroup, parent, false));
    }

    class AudioGroupViewHolder extends RecyclerView.ViewHolder {
        TextView durationView;
        TextView nameView;
        ImageView iconView;

        AudioGroupViewHolder(View itemView) {
            super(itemView);
            durationView = itemView.findViewById(R.id.tv_duration);
            nameView = itemView.findViewById(R.id.tv_name);
            iconView = itemView.findViewById(v89.solvavan.supersound.R.id.icon_group);
            iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // getAdapterPosition is read when the tap happens, not when the holder is built, so it
            // follows the row after moves; RecyclerView returns NO_POSITION while a layout is
            // pending.
            itemView.setOnClickListener(v -> notifyItemClick(v, getAdapterPosition()));
        }

        void bind(int position) {
            AudioGroup group = groups.get(position);
            int count = group.getItems().size();
            // The count and the localized media word are joined with no separator, e.g. a video
            // group of 3 files shows "3" directly followed by the video string.
            String duration =  count + MediaUtils.getString(group.isVideo() ? R.string.video : R.string.audio);
            durationView.setText(duration);
            nameView.setText(group.getName());
            // Only video groups with at least one file get a thumbnail, taken from the first
            // file's path. A null first entry is skipped. Any earlier thumbnail is cleared first.
            Glide.with(inflater.getContext()).clear(iconView);
            if (group.isVideo() && group.getItems().size() > 0) {
                AudioFile file = group.getItems().get(0);
                if (file != null)
                    Glide.with(inflater.getContext())
                            .load(new File(file.getPath()))
                            .into(iconView);
            }
        }
    }

}
