/*
 * Lists contacts from the `RingtoneList` singleton so that an audio file can be set as one
 * contact's ringtone. The first `show` subscribes this dialog to the list with the activity as
 * lifecycle owner, starts loading, and builds an adapter over the shared item list. Data changes
 * then only refresh the adapter. Tapping a row dismisses the dialog and sets the ringtone for that
 * row's item. The result is then posted to the main thread, where a toast appears and, on success,
 * the activity is recreated.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio2.RingtoneList;
import app.media.MediaUtils;
import app.ringtone.list.AudioListAdapter;
import app.ringtone.list.ListItem;

import com.solvavan.supersound.App;

import app.ui.ActivityUtils;

import app.download.EventBus;

import java.util.ArrayList;

import v89.solvavan.supersound.R;

public class SelectContactDialog extends TrackedDialog implements Observer<ArrayList<ListItem>> {

    private RingtoneList ringtoneManager;
    private AlertDialog dialog;
    private AudioListAdapter adapter;


    /**
     * The activity is recreated only if it is not destroyed. The toast appears in either case.
     */
    private static void applyRingtoneResult(boolean success, final AppCompatActivity activity) {
        if (success) {
            if (!activity.isDestroyed()) {
                ActivityUtils.recreate(activity);
            }
            MediaUtils.showToastRes(R.string.set_ring_success);
        } else {
            MediaUtils.showToastRes(R.string.set_ring_fail);
        }
    }

    private void setRingtone(String path, int filetype, final AppCompatActivity activity, ViewGroup parent, View view, int position) {
        // Dismissing first runs `onDismiss`, which detaches the observer and stops preview
        // playback before the ringtone is written.
        dialog.dismiss();
        // This call runs on the calling thread and returns its result directly. The result is then
        // posted to the main handler.
        boolean isSuccess = RingtoneList.getInstance()
                .setRingtone(App.getContext(), path, filetype, adapter.getItem(position));
        EventBus.getMainHandler().post(() -> applyRingtoneResult(isSuccess, activity));

    }

    private void onContactDismiss(DialogInterface dialog) {
        // Stops this dialog receiving list updates once it is no longer visible.
        ringtoneManager.removeObserver(this);
        adapter.stopPlayback();
    }

    private void onDismiss(DialogInterface dialog) {
        onContactDismiss(dialog);
        trackDismiss();
    }

    private void onShow(DialogInterface dialog) {
        trackShow();
    }

    @Override
    protected String getTag() {
        return "SelectContactDialog";
    }

    @Override
    public void onChanged(ArrayList<ListItem> listItems) {
        // The adapter holds the same list object that `getItems` returned, so a notify is enough
        // to show the new data.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void show(final AppCompatActivity activity, final String path, final int filetype) {

        if (dialog == null) {
            ringtoneManager = RingtoneList.getInstance();
            // The activity is the lifecycle owner for this subscription.
            ringtoneManager.observe(activity, this);
            ringtoneManager.load();

            adapter = new AudioListAdapter(activity, ringtoneManager.getItems(), 1);
            adapter.setClickListener((parent, view, position) ->
                    setRingtone(path, filetype, activity, parent, view, position));
            RecyclerView recyclerView = new RecyclerView(activity);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(adapter);
            int padding = MediaUtils.dpToPxInt(8f);
            recyclerView.setPadding(padding, padding, padding, padding);
            // The builder's dismiss listener is replaced on the next statement. `onDismiss` still
            // calls `onContactDismiss`, so the cleanup is kept.
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.ringtone_contact)
                    .setView(recyclerView)
                    .setOnDismissListener(dlg -> onContactDismiss(dlg))
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            dialog.setOnDismissListener(dlg -> onDismiss(dlg));
            dialog.setOnShowListener(dlg -> onShow(dlg));
        }
        dialog.show();
    }
}
