/*
 * Shows FunctionSpec rows through ListAdapter. Each submitted list is diffed with DIFF, and
 * getItemViewType picks the header layout for position 0 only when the style index is 3.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the icon, the name
 * and the name colour from the spec. Both layouts share one ViewHolder, so each layout must
 * contain the function_icon and function_name views.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.billing2.FunctionSpec;
import v89.solvavan.supersound.R;

/**
 * The Pro privileges on the upgrade page, as icon-and-name rows in each item's colour. In style 3
 * the first item is drawn as a larger header, which the page's grid lets span both columns.
 */
public class FunctionAdapter extends ListAdapter<FunctionSpec, FunctionAdapter.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private static final DiffUtil.ItemCallback<FunctionSpec> DIFF = new DiffUtil.ItemCallback<FunctionSpec>() {
        @Override
        public boolean areItemsTheSame(@NonNull FunctionSpec oldItem, @NonNull FunctionSpec newItem) {
            // Rows are matched by name and icon resources together. A change in any other field is
            // therefore seen as a content change of the same row, which areContentsTheSame finds
            // through equals.
            return oldItem.getNameResource() == newItem.getNameResource()
                    && oldItem.getIconResource() == newItem.getIconResource();
        }

        @Override
        public boolean areContentsTheSame(@NonNull FunctionSpec oldItem, @NonNull FunctionSpec newItem) {
            return oldItem.equals(newItem);
        }
    };

    /**
     * This is set once in the constructor, and only the value 3 changes how a row is laid out.
     */
    private final int styleIndex;

    public FunctionAdapter(int styleIndex) {
        super(DIFF);
        this.styleIndex = styleIndex;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with styleIndex 3, position 0 gives TYPE_HEADER and positions 1 onward give
        // TYPE_ITEM. Any other style index makes every position TYPE_ITEM.
        return styleIndex == 3 && position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.layout_professional_function_header
                : R.layout.layout_professional_function;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FunctionSpec spec = getItem(position);
        holder.icon.setImageResource(spec.getIconResource());
        holder.name.setText(spec.getNameResource());
        // The int from getColor is applied as a colour value, not as a colour resource id.
        holder.name.setTextColor(spec.getColor());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.function_icon);
            name = itemView.findViewById(R.id.function_name);
        }
    }
}
