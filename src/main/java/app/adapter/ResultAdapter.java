/*
 * Shows a list of resulting audio files, each row with its name, formatted size and a duration
 * filled in by DurationLoader. The caller's list is kept by reference and null counts as empty.
 * Both the rename button and the row tap call notifyItemClick with the bound position, so only the
 * view passed tells the two apart.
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
import app.media.DurationLoader;
import app.media.FileUtils;

import java.util.ArrayList;

import v89.solvavan.supersound.R;

public class ResultAdapter extends ItemClickAdapter<ResultAdapter.ResultViewHolder>{

    private LayoutInflater inflater;
    private ArrayList<AudioFile> items;

    public ResultAdapter(Activity activity, ArrayList<AudioFile> list) {
        inflater = LayoutInflater.from(activity);
        items = list;
    }

    private void handleClick(int position, View view) {
        notifyItemClick(view, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        // Positions outside the list leave the holder as it was.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        AudioFile file = items.get(position);
        holder.titleView.setText(file.getName());
        holder.sizeView.setText(FileUtils.formatFileSize(file.getSize()));
        DurationLoader.getInstance().load(holder.durationView, file);
        // Both handlers capture the position from this bind and are replaced whenever the row is
        // rebound.
        holder.renameButton.setOnClickListener(v -> notifyItemClick(v, position));
        holder.itemView.setOnClickListener(v -> handleClick(position, v));
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResultViewHolder(inflater.inflate(R.layout.layout_item_result_audio, parent, false));
    }

    /**
     * Holds only view references; all filling happens in onBindViewHolder.
     */
    static class ResultViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView durationView;
        TextView sizeView;
        ImageView renameButton;

        ResultViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            durationView = itemView.findViewById(R.id.tv_duration);
            sizeView = itemView.findViewById(R.id.tv_size);
            renameButton = itemView.findViewById(R.id.ic_rename);
        }
    }

}
