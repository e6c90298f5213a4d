/*
 * Shows a grid menu of audio operations for one or more audio files. `showForPath` and
 * `showForItem` wrap their input in a list and pass it to `show`. `show` builds the dialog once
 * and then rebuilds the menu for the current list on every call. Each grid row carries its
 * operation id as its view tag. A tap reads that tag: id 21 opens another app, and any other id is
 * run through `AudioOperationController` with the pro flag. The dialog is shown again through
 * `BaseActivity.showDialog` when the activity supports it.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdConfigManager;
import app.audio2.AudioOperationController;
import app.media.MediaUtils;

import com.solvavan.supersound.App;
import com.solvavan.supersound.BaseActivity;

import app.model.AudioFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import v89.solvavan.supersound.R;

public class MoreFunctionDialog extends TrackedDialog {

    /**
     * Passed to every `AudioOperationController` that a menu tap creates.
     */
    private final boolean isPro;
    private AlertDialog dialog;
    private TextView titleView;
    private RecyclerView recyclerView;

    public MoreFunctionDialog(boolean isPro) {
        this.isPro = isPro;
    }

    private void createDialog(Activity activity) {
        final View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_sharedialog,
                null);
        titleView = contentView.findViewById(R.id.tv_title);
        recyclerView = contentView.findViewById(R.id.recyclerView);
        // Four columns per grid row.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));

        dialog = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog)
                .setView(contentView)
                .create();
        dialog.setOnDismissListener(dlg -> onDismiss(dlg));
        dialog.setOnShowListener(dlg -> onShow(dlg));
    }

    private void onDismiss(DialogInterface dlg) {
        trackDismiss();
    }

    private void onShow(DialogInterface dlg) {
        trackShow();
    }

    /**
     * `onBindViewHolder` puts the `MoreItem` id into each row's tag. A tag that is not an Integer
     * is ignored.
     */
    private void onItemClick(Activity activity, List<AudioFile> items, View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            int opId = (int) tag;
            // Id 21 belongs only to the entry that `buildMenu` adds for a single file. It opens or
            // installs the other package with "more_menu" as the source label, and then shows the
            // dialog again.
            if (opId == 21) {
                //跳转到别的应用
                MediaUtils.launchOrInstallApp(activity, "com.solvavan.superrecorder", "more_menu");
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).showDialog(dialog);
                } else {
                    dialog.show();
                }
            } else {
                // A new controller is made for each tap. The dialog is shown again only when
                // `start` accepts the items.
                AudioOperationController operation = new AudioOperationController(activity, opId,
                        isPro);
                if (operation.start(items)) {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).showDialog(dialog);
                    } else {
                        dialog.show();
                    }
                }
            }
        }
    }

    private void buildMenu(List<AudioFile> items, Activity activity) {
        ArrayList<MoreItem> moreItems = new ArrayList<>();
        // Exactly one file gives the full menu with the file name as title. More than one file
        // gives a short batch menu. `show` has already rejected null or empty lists.
        if (items.size() == 1) {
            titleView.setText(new File(items.get(0).getPath()).getName());
            moreItems.add(new MoreItem(R.drawable.ic_professional_edit,
                    R.string.senior_edit,
                    17).setBadgeIcon(R.drawable.ic_pro));
            moreItems.add(new MoreItem(R.drawable.ic_edit_audio, R.string.edit_audio, 1));
            moreItems.add(new MoreItem(R.drawable.ic_action_clip, R.string.clip_audio, 4));
            moreItems.add(new MoreItem(R.drawable.ic_join_audio, R.string.mosaic_audio, 2));
            moreItems.add(new MoreItem(R.drawable.ic_split, R.string.split, 18).setBadgeIcon(R.drawable.ic_pro));
            moreItems.add(new MoreItem(R.drawable.ic_set_volume, R.string.set_volume, 6));

            MoreItem voiceChange = new MoreItem(R.drawable.ic_voice_change,
                    R.string.change_voice,
                    5);
            // The voice-change entry gets the pro badge only when `AdConfigManager` reports the
            // splash as disabled.
            if (AdConfigManager.getInstance().isSplashDisabled()) {
                voiceChange.setBadgeIcon(R.drawable.ic_pro);
            }
            moreItems.add(voiceChange);

            moreItems.add(new MoreItem(R.drawable.ic_set_tone, R.string.set_tone, 11));
            moreItems.add(new MoreItem(R.drawable.ic_equalizer, R.string.equalizer, 12));
            moreItems.add(new MoreItem(R.drawable.ic_compress, R.string.compress_audio, 13));
            moreItems.add(new MoreItem(R.drawable.ic_format_conversion, R.string.format_conver, 3));
            moreItems.add(new MoreItem(R.drawable.ic_weaken_voice, R.string.remove_voice, 10));
            moreItems.add(new MoreItem(R.drawable.ic_audio_reverse, R.string.audio_reverse, 19));
            moreItems.add(new MoreItem(R.drawable.ic_inster, R.string.insert_audio, 8));
            // Entry 21 appears only in non-debug builds and only when reward ads are disabled.
            if (!App.instance.isDebugBuild()) {
                if (AdConfigManager.getInstance().isRewardDisabled()) {
                    moreItems.add(new MoreItem(R.drawable.ic_ad_vr, R.string.sound_to_text, 21).setBadgeIcon(R.drawable.ic_ad_badge));
                }
            }
        } else {
            // The batch menu offers just four operations: join, volume, compress and format
            // conversion.
            titleView.setText(R.string.more);
            moreItems.add(new MoreItem(R.drawable.ic_join_audio, R.string.mosaic_audio, 2));
            moreItems.add(new MoreItem(R.drawable.ic_set_volume, R.string.set_volume, 6));
            moreItems.add(new MoreItem(R.drawable.ic_compress, R.string.compress_audio, 13));
            moreItems.add(new MoreItem(R.drawable.ic_format_conversion, R.string.format_conver, 3));
        }
        // A new adapter replaces the previous one on every build. The adapter reads its click
        // listener when rows bind, which happens in a later layout pass, so setting the listener
        // after `setAdapter` still reaches every row.
        MoreAdapter adapter = new MoreAdapter(activity, moreItems);
        recyclerView.setAdapter(adapter);
        // The lambda captures this call's item list, so taps act on the files this menu was built
        // for.
        adapter.setOnItemClickListener(v -> onItemClick(activity, items, v));
    }

    @Override
    protected String getTag() {
        return "MoreFunctionDialog";
    }

    /**
     * A null path is ignored. Otherwise the path becomes an `AudioFile` with only its path set.
     */
    public void showForPath(Activity context, String path) {
        if (path == null) return;
        AudioFile audioFile = new AudioFile();
        audioFile.setPath(path);
        showForItem(context, audioFile);
    }

    public void show(Activity context, List<AudioFile> items) {
        // A null or empty list is ignored, so `buildMenu` always gets at least one item.
        if (items == null || items.isEmpty()) return;
        // The dialog and its views are created from the activity of the first call and reused by
        // every later call.
        if (dialog == null) {
            createDialog(context);
        }
        buildMenu(items, context);
        dialog.show();
    }

    public void showForItem(Activity context, AudioFile item) {
        if (item == null) return;
        ArrayList<AudioFile> items = new ArrayList<>();
        items.add(item);
        show(context, items);
    }

    /**
     * Binds `MoreItem` entries to grid rows. All rows share one click listener and identify
     * themselves through their view tag.
     */
    static class MoreAdapter extends RecyclerView.Adapter<MoreViewHolder> {

        LayoutInflater inflater;
        Activity activity;
        ArrayList<MoreItem> items;
        View.OnClickListener onItemClickListener;

        MoreAdapter(Activity context, ArrayList<MoreItem> items) {
            this.activity = context;
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public void onBindViewHolder(MoreViewHolder holder, int position) {
            MoreItem bean = items.get(position);
            holder.text.setText(bean.text);
            holder.icon.setImageResource(bean.icon);
            holder.itemView.setOnClickListener(onItemClickListener);
            holder.itemView.setTag(bean.id);
            // A badge of 0 means no badge. INVISIBLE keeps the badge's space in the layout, so
            // rows with and without a badge line up.
            if (bean.badge == 0) {
                holder.badge.setVisibility(View.INVISIBLE);
            } else {
                holder.badge.setVisibility(View.VISIBLE);
                holder.badge.setImageResource(bean.badge);
            }
        }

        @Override
        public MoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MoreViewHolder(inflater.inflate(R.layout.layout_more_function_item,
                    parent, false));
        }

        public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    static class MoreViewHolder extends RecyclerView.ViewHolder {

        ImageView icon, badge;
        TextView text;

        MoreViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ic);
            badge = itemView.findViewById(R.id.ic_badge);
            text = itemView.findViewById(R.id.tv);
        }
    }


    /**
     * Holds an icon resource, a text resource and an operation id, plus an optional badge resource
     * where 0 means none.
     */
    static class MoreItem {
        int icon;
        int text;
        int id;
        int badge;

        MoreItem(int icon, int text, int id) {
            this.icon = icon;
            this.text = text;
            this.id = id;
        }

        public MoreItem setBadgeIcon(int badgeIcon) {
            this.badge = badgeIcon;
            return this;
        }
    }

}
