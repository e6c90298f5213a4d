/*
 * Displays file and directory entries through ListAdapter, which diffs each list passed to
 * setItems against the current one using FileDiffCallback; getItems returns the list currently
 * shown. Binding sets the checkbox from the adapter-wide selectable flag and the entry's own
 * checkable state, chooses an icon by looking at the file on disk, and attaches click and
 * long-click handlers that pass the bound entry to the optional listeners. setSelectable only
 * stores the flag, so rows pick it up on their next bind.
 */
package app.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.media.FileUtils;
import app.model.FileEntry;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import v89.solvavan.supersound.R;

/**
 * 文件列表适配器：显示存储中的文件与目录。
 */
public class FileAdapter extends ListAdapter<FileEntry, FileAdapter.FileViewHolder> {

    private ItemClickListener<FileEntry> clickListener;
    private ItemLongClickListener<FileEntry> longClickListener;
    /**
     * Read on every bind; changing it does not refresh rows already on screen.
     */
    private boolean selectable;

    public FileAdapter() {
        super(new FileDiffCallback());
    }

    private void handleClick(FileEntry item, View v) {
        if (clickListener != null)
            clickListener.onItemClick(item);
    }

    /**
     * The long press counts as consumed only when a listener exists and itself returns true.
     */
    private boolean handleLongClick(FileEntry item, View v) {
        return longClickListener != null && longClickListener.onItemLongClick(item);
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        FileEntry item = getItem(position);
        holder.bind(item, selectable);
        // Handlers are replaced on every bind and capture the entry, not the position, so a tap
        // reports the entry this row shows.
        holder.itemView.setOnClickListener(v -> handleClick(item, v));
        holder.itemView.setOnLongClickListener(v -> handleLongClick(item, v));
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_music_in_storage_item, parent, false);
        return new FileViewHolder(view);
    }

    public List<FileEntry> getItems() {
        return getCurrentList();
    }

    public void setItems(List<FileEntry> items) {
        // ListAdapter computes the diff asynchronously, so getItems can still return the previous
        // list right after this call.
        submitList(items);
    }

    public void setOnItemClickListener(ItemClickListener<FileEntry> listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener<FileEntry> listener) {
        this.longClickListener = listener;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        /**
         * SimpleDateFormat is not thread-safe; each holder keeps its own instance. Times appear as
         * year/month/day then 24-hour hour:minute.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        private CheckBox checkBox;
        private ImageView iconView;
        private ImageView flagView;
        private TextView nameView;
        private View summaryView;
        private TextView sizeView;
        private TextView timeView;
        private ImageView arrowView;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.directory_selection);
            iconView = itemView.findViewById(R.id.directory_icon_main);
            flagView = itemView.findViewById(R.id.directory_icon_flag);
            nameView = itemView.findViewById(R.id.directory_name);
            summaryView = itemView.findViewById(R.id.directory_summary);
            sizeView = itemView.findViewById(R.id.directory_size);
            timeView = itemView.findViewById(R.id.directory_time);
            arrowView = itemView.findViewById(R.id.directory_arrow);
        }

        public void bind(FileEntry item, boolean selectable) {
            // Three cases: not selectable hides the box and frees its space (GONE); selectable but
            // not checkable hides it while keeping its space (INVISIBLE) so names stay aligned;
            // otherwise the box shows the entry's checked state.
            if (selectable) {
                if (item.isCheckable()) {
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(item.isChecked());
                } else {
                    checkBox.setVisibility(View.INVISIBLE);
                }
            } else {
                checkBox.setVisibility(View.GONE);
            }
            nameView.setText(item.getName());
            summaryView.setVisibility(item.hasSummary() ? View.VISIBLE : View.GONE);
            sizeView.setText(item.getSizeText());
            File file = new File(item.getPath());
            // File.lastModified returns 0 for a path that does not exist, which is formatted as
            // the epoch start in the local time zone.
            timeView.setText(dateFormat.format(file.lastModified()));
            // Cancelling any Glide load still attached to this view stops a recycled row from
            // receiving the thumbnail of its previous entry.
            Glide.with(iconView).clear(iconView);
            // Only existing regular files get a type icon; directories and missing paths both get
            // the folder icon.
            if (file.exists() && file.isFile()) {
                String path = file.getAbsolutePath();
                if (FileUtils.isAudioFile(path))
                    iconView.setImageResource(R.drawable.ic_file_music);
                else if (FileUtils.isImageFile(path) || FileUtils.isVideoFile(path)) {
                    Glide.with(iconView)
                            .load(path)
                            .centerCrop()
                            .into(iconView);
                } else {
                    iconView.setImageResource(R.drawable.ic_file);
                }
            } else {
                iconView.setImageResource(R.drawable.ic_folder);
            }
            Drawable flag = item.getFlag();
            if (flag != null) {
                flagView.setVisibility(View.VISIBLE);
                flagView.setImageDrawable(flag);
            } else {
                flagView.setVisibility(View.GONE);
            }
            // INVISIBLE rather than GONE keeps the arrow's space, so rows line up whether or not
            // they show it.
            arrowView.setVisibility(item.hasArrow() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Items match only when they are the same object, while contents are compared with equals; a
     * list of freshly built entries is therefore diffed as removals and inserts rather than
     * changes.
     */
    public static class FileDiffCallback extends DiffUtil.ItemCallback<FileEntry> {

        @Override
        public boolean areContentsTheSame(@NonNull FileEntry oldItem, @NonNull FileEntry newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(FileEntry oldItem, FileEntry newItem) {
            return oldItem == newItem;
        }
    }
}
