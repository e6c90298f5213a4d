/*
 * Fills ItemAdapter rows with FileItem entries, showing each item's name, icon and summary, and
 * forwards row taps to an optional OnFileClickListener. Rows are built in createItemHolder and
 * filled by the holder's bind.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ui.files.FileItem;
import ui.files.ItemAdapter;

import v89.solvavan.supersound.R;

public class FileContentAdapter extends ItemAdapter<FileItem> {

    /**
     * Optional; taps are ignored while it is null.
     */
    private OnFileClickListener listener;

    @Override
    protected ItemHolder<FileItem> createItemHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new FileContentViewHolder(inflater
                .inflate(R.layout.manager_file_main_content_item, parent, false));
    }

    public void setOnFileClickListener(OnFileClickListener listener) {
        this.listener = listener;
    }

    public interface OnFileClickListener {
        void onFileClick(FileItem item);
    }

    public class FileContentViewHolder extends ItemHolder<FileItem> {
        private ImageView iconView;
        private TextView titleView;
        private TextView summaryView;

        private void handleClick(FileItem item, View v) {
            if (listener != null)
                listener.onFileClick(item);
        }

        public FileContentViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.item_icon);
            titleView = itemView.findViewById(R.id.item_title);
            summaryView = itemView.findViewById(R.id.item_summary);
        }

        @Override
        public void bind(FileItem item) {
            titleView.setText(item.getName());
            iconView.setImageResource(item.getIconRes());
            // The summary is computed at bind time because it needs the view's context.
            summaryView.setText(item.getSummary(itemView.getContext()));
            // The handler is replaced on each bind and captures the bound item, so a recycled row
            // reports the item it currently shows.
            itemView.setOnClickListener(v -> handleClick(item, v));
        }
    }
}
