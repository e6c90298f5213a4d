/*
 * Shows MusicLabel entries in a RecyclerView, each with its name and an icon that Glide loads from
 * the label's URL. Tapping a row opens MusicListActivity for that label. The constructor works out
 * an item width of one third of the screen once, and every view holder created afterwards is given
 * that width.
 */
package app.music.ui;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnedor.musiclib.R;
import com.welnedor.musiclib.ui.MusicListActivity;

import java.util.ArrayList;

import app.model.MusicLabel;

public class LabelAdapter extends ItemClickAdapter<LabelAdapter.LabelViewHolder> {
  private ArrayList<MusicLabel> labels;
  private Activity activity;
  private LayoutInflater inflater;

  private int itemWidth;

  public LabelAdapter(Activity activity, ArrayList<MusicLabel> labels) {
    this.labels = labels;
    this.activity = activity;
    this.inflater = LayoutInflater.from(activity);

    DisplayMetrics dm = null;
    // Uses the default display's metrics when a WindowManager is available and falls back to the
    // resources' metrics otherwise.
    final WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    if (manager == null) {
      dm = activity.getResources().getDisplayMetrics();
    } else {
      dm = new DisplayMetrics();
      manager.getDefaultDisplay().getMetrics(dm);
    }
    if (dm != null) {
      // Integer division drops the remainder: a 1080-pixel-wide screen gives 360, a 1000-pixel one
      // gives 333.
      itemWidth = dm.widthPixels / 3;
    }
  }

  @Override
  public void onBindViewHolder(LabelViewHolder holder, int position) {
    // Positions outside the list return early, leaving whatever the holder showed before.
    if (position < 0 || position >= getItemCount()) {
      return;
    }
    final MusicLabel label = labels.get(position);
    holder.nameView.setText(label.getName());
    // Each bind starts a new load into the icon view, so a recycled holder switches to this
    // label's icon.
    com.bumptech.glide.Glide.with(holder.itemView.getContext()).load(label.getIconUrl()).into(holder.iconView);
    // A new listener on each bind captures this position's label, so a recycled row opens the
    // label it now shows.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MusicListActivity.start(activity, label);
      }
    });
  }

  @Override
  public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new LabelViewHolder(inflater.inflate(R.layout.layout_main_music_label, parent, false), itemWidth);
  }

  @Override
  public int getItemCount() {
    return labels.size();
  }

  // ViewHolder for each item in the list
  static class LabelViewHolder extends RecyclerView.ViewHolder {

    private TextView nameView;
    private ImageView iconView;

    public LabelViewHolder(View itemView, int itemWidth) {
      super(itemView);
      // A width of 0 keeps the layout's own width; if the inflated view has no layout params,
      // nothing is resized.
      if (itemWidth != 0) {
        ViewGroup.LayoutParams lps = itemView.getLayoutParams();
        if (lps != null) {
          lps.width = itemWidth;
        }
      }
      nameView = itemView.findViewById(R.id.tv_name);
      iconView = itemView.findViewById(R.id.ic_label);
    }
  }
}
