/*
 * Shows image paths or URLs one per item and loads each with Glide into the row's ImageView. The
 * list is kept as given, not copied.
 */
package app.feedback.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welnedor.feedbacklib.R;

import java.util.List;

/**
 * One page per image path or URL, shown whole; a tap on a page is reported to the listener.
 */
public class ImagePreviewAdapter extends ItemClickAdapter<ImagePreviewAdapter.Holder> {
    private final List<String> paths;

    public ImagePreviewAdapter(List<String> paths) {
        this.paths = paths;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root must itself be an ImageView, because the cast and the Holder both rely
        // on it. The whole image is the click target.
        ImageView view = (ImageView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_preview_picture_item, parent, false);
        Holder holder = new Holder(view);
        bindClick(view, holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Glide is bound to the image view, so loading into a recycled view replaces that view's
        // earlier request.
        Glide.with(holder.image).load(paths.get(position)).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(ImageView view) {
            super(view);
            image = view;
        }
    }
}
