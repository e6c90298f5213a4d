/*
 * Builds and shows a three-column grid of audio and video tools, lets the user reorder them by
 * long-press drag, and opens the matching screen when one is tapped. buildToolItems assembles the
 * list from config flags and install checks, then reorders it by the comma-separated id list kept
 * in PreferenceStore, which clearView rewrites after each drag. The adapter, the drag callback and
 * onItemClick all index into the shared toolItems list, so setupViews builds it before attaching
 * the adapter. Taps pass a permission gate whose flags are refreshed in setupViews and
 * onRequestPermissionsResult; the contact-ringtone tool chains a contacts-permission request, a
 * write-settings check and an activity result before its screen opens.
 */
package app.media.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.welnedor.billing.ProfessionalActivity;
import com.solvavan.recorder.VoiceRecorderActivity;
import com.solvavan.supersound.App;
import com.solvavan.supersound.ContactRingtoneActivity;
import com.solvavan.supersound.SelectAudioV2Activity;
import com.solvavan.supersound.SelectSimpleAudioActivity;
import com.solvavan.supersound.SelectVideoActivity;
import com.solvavan.supersound.SilenceAudioCreateActivity;
import com.solvavan.supersound.TTSActivity;
import com.solvavan.supersound.TrackEditActivity;
import com.solvavan.supersound.WebActivity;

import app.ads.AdConfigManager;
import app.ads2.AdSlot2;
import app.media.MediaUtils;
import app.media.PermissionHelper;
import app.media.PreferenceStore;
import app.subscription.DonateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import v89.solvavan.supersound.R;

public class ToolsFragment extends BaseLayoutFragment {
    private ToolAdapter toolAdapter;
    private ArrayList<ToolItem> toolItems;
    /**
     * Set only by markReadPermissionGranted, once the audio permission set is held; it gates tools
     * whose storageRequired is true. Nothing in this class sets it back to false.
     */
    private boolean readPermissionGranted;
    /**
     * Set only by markAllPermissionsGranted, once the combined video and audio set is held; it
     * gates tools whose storageRequired is false.
     */
    private boolean writePermissionGranted;
    /**
     * Created in setupViews; onRequestPermissionsResult returns early while it is still null.
     */
    private PermissionHelper permissionHelper;

    /**
     * One grid entry. id is the key used in the saved order, in the new-feature preference and in
     * onItemClick's switch; a badgeRes of 0 means no badge is drawn.
     */
    static class ToolItem {
        int id;
        int iconRes;
        int titleRes;
        int backgroundRes;
        int badgeRes;
        /**
         * False keeps the item from being picked up for dragging, because getMovementFlags returns
         * 0 for it.
         */
        boolean selectable = true;
        /**
         * When true the item shows the new label until PreferenceStore marks its id as seen, which
         * onItemClick does after each tap on it.
         */
        boolean toggleable = false;
        /**
         * True makes onItemClick require the audio permission set with request code 55; false
         * requires the video and audio set with code 57.
         */
        boolean storageRequired = true;

        ToolItem(int id, int iconRes, int titleRes, int backgroundRes) {
            this.id = id;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.backgroundRes = backgroundRes;
        }

        public boolean isStorageRequired() {
            return storageRequired;
        }

        /**
         * Setters return this so an item can be configured in the same expression that adds it to
         * the list.
         */
        public ToolItem setBadgeRes(int badgeRes) {
            this.badgeRes = badgeRes;
            return this;
        }

        public ToolItem setSelectable(boolean selectable) {
            this.selectable = selectable;
            return this;
        }

        public ToolItem setToggleable(boolean toggleable) {
            this.toggleable = toggleable;
            return this;
        }

        public ToolItem setStorageRequired(boolean requiresWrite) {
            this.storageRequired = requiresWrite;
            return this;
        }
    }

    /**
     * Rebuilds toolItems from scratch in a default order. Some entries depend on config or
     * installed packages, so the length can differ between runs, but the professional-edit item is
     * added unconditionally, so the list is never empty.
     */
    private void buildToolItems() {
        final ArrayList<ToolItem> items = new ArrayList<>();
        items.add(new ToolItem(18, R.drawable.ic_professional_edit, R.string.senior_edit,
                R.drawable.home_item_professional_edit).setBadgeRes(R.drawable.ic_pro)
                .setSelectable(false).setToggleable(true));
        // The ring item exists only when App reports the splash should show, and then sits second
        // in the default order.
        if (App.instance.shouldShowSplash()) {
            items.add(new ToolItem(11, R.drawable.ic_ringtone, R.string.ring,
                    R.drawable.home_item_mosaic_audio).setSelectable(false));
        }
        items.add(new ToolItem(1, R.drawable.ic_edit_audio, R.string.edit_audio,
                R.drawable.home_item_edit_audio));
        items.add(new ToolItem(2, R.drawable.ic_action_clip, R.string.clip_audio,
                R.drawable.home_item_make_room));
        items.add(new ToolItem(4, R.drawable.ic_join_audio, R.string.mosaic_audio,
                R.drawable.home_item_mosaic_audio));
        items.add(new ToolItem(20, R.drawable.ic_split, R.string.split,
                R.drawable.home_item_professional_edit).setBadgeRes(R.drawable.ic_pro));
        items.add(new ToolItem(13, R.drawable.ic_set_tone, R.string.set_tone,
                R.drawable.home_item_edit_audio));
        ToolItem voiceChange = new ToolItem(7, R.drawable.ic_voice_change, R.string.change_voice,
                R.drawable.home_item_mosaic_audio);
        // The pro badge on voice change follows the same isSplashDisabled check that case 7 of
        // onItemClick uses to route to ProfessionalActivity.
        if (AdConfigManager.getInstance().isSplashDisabled()) {
            voiceChange.setBadgeRes(R.drawable.ic_pro);
        }
        items.add(voiceChange);
        items.add(new ToolItem(8, R.drawable.ic_video_to_audio, R.string.video_to_audio,
                R.drawable.home_item_conver_video_audio).setStorageRequired(false));
        items.add(new ToolItem(3, R.drawable.ic_make_video, R.string.edit_video,
                R.drawable.home_item_make_video).setStorageRequired(false));
        items.add(new ToolItem(9, R.drawable.ic_set_volume, R.string.set_volume,
                R.drawable.home_item_edit_audio));
        items.add(new ToolItem(16, R.drawable.ic_voice_record, R.string.voice_record,
                R.drawable.home_item_voice_record).setToggleable(true));
        items.add(new ToolItem(14, R.drawable.ic_equalizer, R.string.equalizer,
                R.drawable.home_item_channel_audio));
        items.add(new ToolItem(5, R.drawable.ic_format_conversion, R.string.format_conver,
                R.drawable.home_item_make_room));
        items.add(new ToolItem(22, R.drawable.ic_tool_tts, R.string.text_to_sound,
                R.drawable.home_item_make_room).setToggleable(true).setBadgeRes(R.drawable.ic_pro));
        ToolItem removeVoice = new ToolItem(12, R.drawable.ic_weaken_voice, R.string.remove_voice,
                R.drawable.home_item_make_video);
        // The beta badge is set for every channel but one; case 12 of onItemClick shows its tip
        // dialog only when this badge is present.
        if (!"huawei".equals(App.instance.getChannel())) {
            removeVoice.badgeRes = R.drawable.ic_beta;
        }
        items.add(removeVoice);
        items.add(new ToolItem(21, R.drawable.ic_audio_reverse, R.string.audio_reverse,
                R.drawable.home_item_edit_audio).setToggleable(true));
        items.add(new ToolItem(10, R.drawable.ic_inster, R.string.insert_audio,
                R.drawable.home_item_conver_audio));
        items.add(new ToolItem(15, R.drawable.ic_compress, R.string.compress_audio,
                R.drawable.home_item_make_room));
        items.add(new ToolItem(6, R.drawable.ic_audio_channel, R.string.channel_conver,
                R.drawable.home_item_mosaic_audio));
        items.add(new ToolItem(17, R.drawable.ic_silence_voice, R.string.gen_silence_music,
                R.drawable.home_item_make_room));
        items.add(new ToolItem(19, R.drawable.ic_ringtone_contact, R.string.ringtone_contact,
                R.drawable.home_item_conver_video_audio));
        // Promotional entries appear only when the user is not ad-free and the reward flag is set,
        // and each only while its companion package is not installed.
        if (!AdSlot2.isAdFree() && AdConfigManager.getInstance().isRewardDisabled()) {
            if (!MediaUtils.isPackageInstalled("com.solvavan.superrecorder")) {
                items.add(new ToolItem(24, R.drawable.ic_ad_vr, R.string.sound_to_text,
                        R.drawable.home_item_conver_audio).setBadgeRes(R.drawable.ic_ad_badge));
            }
            if (!MediaUtils.isPackageInstalled("com.solvavan.screenshot")) {
                items.add(new ToolItem(23, R.drawable.ic_ad_sr, R.string.sr_name,
                        R.drawable.home_item_make_video).setBadgeRes(R.drawable.ic_ad_badge));
            }
        }

        // Apply the saved tool order; tools not listed in it are appended at the end
        String toolOrders = PreferenceStore.getInstance().getHomeToolMenuSort(null);
        // With no saved order the default list is used as built.
        if (toolOrders == null) {
            toolItems = items;
        } else {
            toolItems = new ArrayList<>(items.size());
            // Items are indexed by id so each saved id can be taken out once; a repeated id finds
            // nothing on its second lookup and is skipped.
            Map<Integer, ToolItem> temp = new HashMap<>();
            for (ToolItem i : items) {
                temp.put(i.id, i);
            }
            for (String order : toolOrders.split(",")) {
                // Each saved entry must parse as an integer. Ids of tools not built this time,
                // such as a promotional item after its package is installed, give null and are
                // dropped.
                ToolItem toolItem = temp.remove(Integer.parseInt(order));
                if (toolItem != null) {
                    toolItems.add(toolItem);
                }
            }
            // Tools missing from the saved order are appended in HashMap iteration order, not
            // default order. Example: default ids 18, 1, 2, 4 with saved "4,1,99" gives 4, 1, then
            // 18 and 2 in map order, and 99 is ignored.
            if (!temp.isEmpty()) {
                for (Map.Entry<Integer, ToolItem> entry : temp.entrySet()) {
                    toolItems.add(entry.getValue());
                }
            }
        }
    }

    @Override
    void setupViews(View container) {
        // The flags are set before the grid exists so the first tap sees them; the wider
        // video-and-audio set is tested first because holding it raises both flags.
        permissionHelper = new PermissionHelper(getActivity());
        if (permissionHelper.hasAllPermissions(PermissionHelper.getVideoAudioPermissions())) {
            markAllPermissionsGranted();
        } else if (permissionHelper.hasAllPermissions(PermissionHelper.getAudioPermissions())) {
            markReadPermissionGranted();
        }

        // toolItems must exist before the adapter is attached below, since getItemCount and
        // onBindViewHolder read it.
        buildToolItems();
        RecyclerView recyclerView = container.findViewById(R.id.recyclerView);
        // Three columns; with the span lookup below, position 0 fills a whole row and every other
        // item takes a third of one.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The first item spans the whole row
                return position == 0 ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(toolAdapter = new ToolAdapter());
        setupDragAndSwipe(recyclerView);
    }

    /**
     * Binds each ToolItem to the shared menu item layout. It reads toolItems directly, so any
     * change to the list needs a notify call before it shows.
     */
    class ToolAdapter extends RecyclerView.Adapter<ToolViewHolder> {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        @Override
        public void onBindViewHolder(final ToolViewHolder holder, int position) {
            ToolItem item = toolItems.get(position);
            holder.iconView.setImageResource(item.iconRes);
            // The title comes from the item's string resource through MediaUtils.getString.
            holder.titleView.setText(MediaUtils.getString(item.titleRes));
            holder.itemView.setBackgroundResource(item.backgroundRes);
            // INVISIBLE keeps the badge's space reserved in the layout, unlike GONE.
            if (item.badgeRes == 0) {
                holder.badgeView.setVisibility(View.INVISIBLE);
            } else {
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setImageResource(item.badgeRes);
            }
            // The new label shows only for toggleable items whose id PreferenceStore still reports
            // as a new feature; every other cell hides it.
            if (item.toggleable) {
                if (PreferenceStore.getInstance().isNewFeature(item.id))
                    holder.newView.setVisibility(View.VISIBLE);
                else holder.newView.setVisibility(View.INVISIBLE);
            } else holder.newView.setVisibility(View.INVISIBLE);
        }

        @Override
        public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with attachToRoot false leaves adding the view to the RecyclerView, while
            // still using the parent's layout params.
            return new ToolViewHolder(
                    inflater.inflate(R.layout.layout_main_menu_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return toolItems.size();
        }
    }

    @Override
    String getPageName() {
        return "Tools";
    }

    class ToolViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        ImageView badgeView;
        TextView titleView;
        TextView newView;

        ToolViewHolder(View itemView) {
            super(itemView);
            badgeView = itemView.findViewById(R.id.ic_badge);
            iconView = itemView.findViewById(v89.solvavan.supersound.R.id.icon);
            titleView = itemView.findViewById(R.id.tv_title);
            newView = itemView.findViewById(R.id.tv_new);
            // getAdapterPosition can return NO_POSITION while the list is changing; onItemClick
            // drops that case.
            itemView.setOnClickListener(v -> onItemClick(getAdapterPosition()));
        }
    }

    private void setupDragAndSwipe(RecyclerView recyclerView) {
        // Long-press drag reorders the grid; swiping stays off because no swipe flags are
        // returned.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Items that are not selectable return no flags, so they cannot be picked up at
                // all.
                if (!toolItems.get(viewHolder.getAdapterPosition()).selectable) {
                    return 0;
                }
                // Drag is allowed in all four directions, and swipe flags are 0, so onSwiped is never
                // given work to do.
                return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.DOWN |
                        ItemTouchHelper.RIGHT | ItemTouchHelper.UP, 0);

            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView,
                    @NonNull RecyclerView.ViewHolder viewHolder,
                    @NonNull RecyclerView.ViewHolder target) {
                final int fromPos = viewHolder.getAdapterPosition();
                final int toPos = target.getAdapterPosition();
                // A drop onto position 0 reports success without touching the list, so no item is
                // moved into the full-width first slot.
                if (toPos == 0) {
                    return true;
                }
                // Positions can be -1 during layout changes, so out-of-range moves are refused
                // instead of indexing the list.
                if (fromPos < 0 || toPos < 0 || fromPos >= toolItems.size() || toPos >= toolItems.size()) {
                    return false;
                }
                // remove then add shifts every item between the two positions by one. Example:
                // moving from 2 to 5 in [a,b,c,d,e,f] removes c giving [a,b,d,e,f], then inserts
                // it at 5 giving [a,b,d,e,f,c].
                toolItems.add(toPos, toolItems.remove(fromPos));
                // onMove runs for each cell the dragged item crosses, so notifying here keeps the
                // adapter in step with the list throughout the drag.
                toolAdapter.notifyItemMoved(fromPos, toPos);
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // The lift in scale and alpha applied here is undone in clearView when the drag
                // ends.
                if (ItemTouchHelper.ACTION_STATE_DRAG == actionState) {
                    if (viewHolder != null) {
                        viewHolder.itemView.setScaleX(1.06f);
                        viewHolder.itemView.setScaleY(1.06f);
                        viewHolder.itemView.setAlpha(0.95f);
                    }
                }
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView,
                    @NonNull RecyclerView.ViewHolder viewHolder) {
                // clearView runs once when the interaction ends, so the order is saved once per
                // drag, not on each step of onMove, and also after a long press that moved
                // nothing.
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setScaleX(1.0f);
                viewHolder.itemView.setScaleY(1.0f);
                viewHolder.itemView.setAlpha(1.0f);
                // Persist the new order as a comma-separated list of tool ids
                final StringBuilder sb = new StringBuilder();
                for (ToolItem item : toolItems) {
                    sb.append(item.id).append(",");
                }
                // Drops the trailing comma; the list always holds at least the professional-edit
                // item, so the builder is never empty here.
                sb.deleteCharAt(sb.length() - 1);
                PreferenceStore.getInstance().setHomeToolMenuSort(sb.toString());
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private void openContactRingtone() {
        startActivity(new Intent(getActivity(), ContactRingtoneActivity.class));
    }

    /**
     * Request code passed to the write-settings screen and matched in onActivityResult.
     */
    private static final int REQUEST_CHANGE_SETTINGS = 305;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // The result may arrive after the host activity is gone, in which case nothing is opened.
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        if (REQUEST_CHANGE_SETTINGS == requestCode) {
            // Settings access is checked again instead of trusting resultCode; the ringtone screen
            // opens only if writing is now allowed.
            if (MediaUtils.canWriteSettings(activity)) {
                openContactRingtone();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        if (permissionHelper == null) {
            return;
        }
        // 156 is the contact permission request made from case 19 of onItemClick and from the
        // retry below.
        if (156 == requestCode) {
            String[] contactPermissions = new String[]{
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS
            };
            if (permissionHelper.hasAllPermissions(contactPermissions)) {
                checkWriteSettings();
            } else {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // While contacts are still denied the user is asked again; confirming goes through
                // requestContactPermissionsIfNeeded, which may restart this same request.
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.contact_permission_message)
                        .setPositiveButton(R.string.sure, (d, w) -> requestContactPermissionsIfNeeded(contactPermissions, d, w))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
            return;
        }
        // Every other code, such as 55 or 57 from the tool gate, only refreshes the permission
        // flags; the tapped tool is not opened, so the user taps it again.
        if (permissionHelper.hasAllPermissions(PermissionHelper.getVideoAudioPermissions())) {
            markAllPermissionsGranted();
        } else if (permissionHelper.hasAllPermissions(PermissionHelper.getAudioPermissions())) {
            markReadPermissionGranted();
        }
    }

    private void requestContactPermissionsIfNeeded(String[] permissions, DialogInterface dialog, int which) {
        // The request with code 156 is repeated only when requestOrOpenSettings returns true.
        if (permissionHelper.requestOrOpenSettings(permissions)) {
            permissionHelper.requestPermissions(permissions, 156);
        }
    }

    /**
     * Second step of the contact-ringtone flow, reached once both contact permissions are held:
     * the screen opens at once if settings can be written, otherwise a dialog leads to the
     * write-settings request whose result returns to onActivityResult.
     */
    private void checkWriteSettings() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (MediaUtils.canWriteSettings(activity)) {
            openContactRingtone();
        } else {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.need_write_setting)
                    .setPositiveButton(R.string.sure, (d, w) -> openWriteSettings(activity, d, w))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Starts the write-settings request with REQUEST_CHANGE_SETTINGS, so its outcome is handled in
     * onActivityResult.
     */
    private static void openWriteSettings(Activity activity, DialogInterface d, int w) {
        MediaUtils.requestWriteSettings(activity, REQUEST_CHANGE_SETTINGS);
    }

    /**
     * Checks the permission set the tapped tool needs, then launches the screen for the item's id;
     * the integer passed to each start call selects a mode per tool.
     */
    private void onItemClick(int position) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        ToolItem item = toolItems.get(position);
        String[] permissions;
        int requestCode;
        boolean permissionGranted;
        // storageRequired picks the audio set and readPermissionGranted; otherwise the
        // video-and-audio set and writePermissionGranted are used.
        if (item.isStorageRequired()) {
            permissions = PermissionHelper.getAudioPermissions();
            requestCode = 55;
            permissionGranted = readPermissionGranted;
        } else {
            permissions = PermissionHelper.getVideoAudioPermissions();
            requestCode = 57;
            permissionGranted = this.writePermissionGranted;
        }
        // Without the permission the tap only shows a prompt; its confirm button requests the set,
        // and onRequestPermissionsResult then updates the flags.
        if (!permissionGranted) {
            new AlertDialog.Builder(activity)
                    .setMessage(getString(R.string.permission_to_function, getString(v89.solvavan.supersound.R.string.app_name)))
                    .setPositiveButton(R.string.turn_it_on, (d, w) -> requestPermissionsAfterDialog(permissions, requestCode, d, w))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return;
        }

        switch (item.id) {
            case 1:
                SelectAudioV2Activity.start(getActivity(), 1);
                break;
            case 2:
                SelectAudioV2Activity.start(getActivity(), 4);
                break;
            case 3:
                SelectVideoActivity.start(getActivity(), 15);
                break;
            case 4:
                SelectAudioV2Activity.start(getActivity(), 2);
                break;
            case 5:
                SelectAudioV2Activity.start(getActivity(), 3);
                break;
            case 6:
                SelectSimpleAudioActivity
                        .start(getActivity(), 1, false);
                break;
            case 7:
                // When splash is disabled and DonateManager is not enabled, the professional
                // screen opens instead of the tool, tagged with the feature name.
                if (AdConfigManager.getInstance().isSplashDisabled() && !DonateManager.isEnabled()) {
                    ProfessionalActivity.startFromContext(getActivity(), "ChangeVoice");
                } else {
                    SelectAudioV2Activity.start(getActivity(), 5);
                }
                break;
            case 8:
                SelectVideoActivity.start(getActivity(), 14);
                break;
            case 9:
                SelectAudioV2Activity.start(getActivity(), 6);
                break;
            case 10:
                SelectAudioV2Activity.start(getActivity(), 8);
                break;
            case 11:
                WebActivity
                        .start(getActivity(), getString(R.string.ring),
                                "https://iring.diyring.cc/friend/YOUR_PARTNER_ID", "首页功能列表");
                break;
            case 12:
                // The tip shows only while the k_t_w_voice preference is true, its default, and
                // only for items carrying the beta badge; otherwise the tool opens directly.
                if (PreferenceStore.getInstance().getBoolean("k_t_w_voice", true) &&
                        (item.badgeRes == R.drawable.ic_beta)) {
                    final View view = LayoutInflater.from(activity).inflate(R.layout.layout_no_longer_checbox, null, false);
                    final AppCompatCheckBox noLonger = view.findViewById(v89.solvavan.supersound.R.id.checkbox);
                    // The dismiss listener runs however the dialog closes, so a checked box is
                    // saved even on cancel; only the positive button opens the tool.
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.tip_title)
                            .setMessage(R.string.voice_remover_tip_msg)
                            .setView(view)
                            .setPositiveButton(R.string.sure, (d, w) -> onVoiceRemoverConfirm(d, w))
                            .setNegativeButton(R.string.cancel, null)
                            .setOnDismissListener(d -> saveNoLongerShowFlag(noLonger, d))
                            .show();
                } else {
                    SelectAudioV2Activity.start(getActivity(), 10);
                }
                break;
            case 13:
                SelectAudioV2Activity
                        .start(getActivity(), 11);
                break;
            case 14:
                SelectAudioV2Activity
                        .start(getActivity(), 12);
                break;
            case 15:
                SelectAudioV2Activity
                        .start(getActivity(), 13);
                break;
            case 16:
                startActivity(new Intent(getActivity(), VoiceRecorderActivity.class));
                break;
            case 17:
                startActivity(new Intent(getActivity(), SilenceAudioCreateActivity.class));
                break;
            case 18:
                startActivity(new Intent(getActivity(), TrackEditActivity.class));
                break;
            // Contact ringtone needs both contact permissions first, then write-settings access
            // through checkWriteSettings.
            case 19: {
                String[] contactPermissions = new String[]{
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS
                };
                if (permissionHelper.hasAllPermissions(contactPermissions)) {
                    checkWriteSettings();
                } else {
                    new AlertDialog.Builder(activity)
                            .setMessage(R.string.contact_permission_message)
                            .setPositiveButton(R.string.sure, (d, w) -> requestContactPermissions(contactPermissions, d, w))
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                }
                break;
            }
            case 20:
                SelectAudioV2Activity.start(getActivity(), 18);
                break;
            case 21:
                SelectAudioV2Activity.start(getActivity(), 19);
                break;
            case 22:
                // Same professional-screen routing as case 7, under the same two conditions.
                if (AdConfigManager.getInstance().isSplashDisabled() && !DonateManager.isEnabled()) {
                    ProfessionalActivity.startFromContext(getActivity(), "TextToSound");
                } else {
                    TTSActivity.start(getActivity(), 5);
                }
                break;
            case 23:
                openAppDownload("com.solvavan.screenshot");
                break;
            case 24:
                openAppDownload("com.solvavan.superrecorder");
                break;
        }
        // After the switch, a toggleable tool is marked seen and the grid redrawn to hide its new
        // label, whether the tool itself or the professional screen was opened.
        if (item.toggleable) {
            PreferenceStore.getInstance().markFeatureSeen(item.id);
            toolAdapter.notifyDataSetChanged();
        }
    }

    private void requestPermissionsAfterDialog(String[] permissions, int requestCode, DialogInterface dialog, int which) {
        permissionHelper.requestPermissions(permissions, requestCode);
    }

    private void openAppDownload(String pkg) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // MediaUtils.launchOrInstallApp receives the package name and the source tag home_tools.
        MediaUtils.launchOrInstallApp(activity, pkg, "home_tools");
    }

    private void requestContactPermissions(String[] permissions, DialogInterface d, int w) {
        permissionHelper.requestPermissions(permissions, 156);
    }

    /**
     * Only a checked box writes false; leaving it unchecked keeps the tip for the next tap.
     */
    private static void saveNoLongerShowFlag(AppCompatCheckBox noLonger, DialogInterface d) {
        if (noLonger.isChecked()) {
            PreferenceStore.getInstance().setBoolean("k_t_w_voice", false);
        }
    }

    private void onVoiceRemoverConfirm(DialogInterface d, int w) {
        SelectAudioV2Activity.start(getActivity(), 10);
    }

    private void markReadPermissionGranted() {
        readPermissionGranted = true;
    }

    /**
     * The combined set covers the audio set, so both flags are raised together.
     */
    private void markAllPermissionsGranted() {
        markReadPermissionGranted();
        writePermissionGranted = true;
    }

    @Override
    public int getTitleRes() {
        return R.string.edit;
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_tool;
    }
}
