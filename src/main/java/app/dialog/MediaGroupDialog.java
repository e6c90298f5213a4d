/*
 * Presents a fixed list of audio groups in a bottom sheet that is built once in the constructor.
 * The dialog registers itself as the adapter's click listener. A tapped row therefore closes the
 * sheet first and then goes to the caller's listener with the same parent, view and position. The
 * close icon also only hides the sheet. Show and dismiss events are reported to the tracking base
 * class.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.solvavan.supersound.view.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import app.adapter.AudioGroupAdapter;
import app.adapter.ItemClickAdapter;

import app.listener.ItemClickListener;

import app.model.AudioGroup;

import v89.solvavan.supersound.R;

public class MediaGroupDialog extends TrackedDialog implements ItemClickListener {

    private final BottomSheetDialog dialog;
    private final ItemClickListener listener;


    public MediaGroupDialog(Activity context, ArrayList<AudioGroup> items,
                            ItemClickListener clickListener) {
        listener = clickListener;
        final View contentView = LayoutInflater.from(context)
                .inflate(R.layout.layout_bottom_sheet_dialog, null);
        contentView.findViewById(R.id.ic_close).setOnClickListener(v -> onCloseClicked(v));

        RecyclerView groupRecyclerView = contentView.findViewById(R.id.recyclerView);
        // The view is found by the layout's shared id and then given its own id for the rest of
        // its life.
        groupRecyclerView.setId(R.id.groupRecyclerView);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(context);
        groupRecyclerView.setLayoutManager(layoutManager);
        ItemClickAdapter adapter = new AudioGroupAdapter(context, items);
        // The dialog itself receives the adapter's clicks, so it can dismiss the sheet before it
        // forwards them.
        adapter.setClickListener(this);
        groupRecyclerView.setAdapter(adapter);
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(contentView);
        dialog.setDismissWithAnimation(true);
        dialog.setOnDismissListener(dlg -> onDismiss(dlg));
        dialog.setOnShowListener(dlg -> onShow(dlg));
        // After `setContentView` the content view's parent is the sheet's container, and the
        // rounded background goes on that container. Any exception is only printed, so the dialog
        // is still built.
        try {
            ViewParent parent = contentView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).setBackgroundResource(R.drawable.bottom_sheet_bg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCloseClicked(View v) {
        hide();
    }

    private void onDismiss(DialogInterface dialog) {
        trackDismiss();
    }

    private void onShow(DialogInterface dialog) {
        trackShow();
    }

    @Override
    protected String getTag() {
        return "Select-MediaGroupDialog";
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, int position) {
        // The sheet is dismissed before the caller is told, so the caller's listener may open
        // another dialog without this one staying on screen.
        hide();
        if (listener != null) {
            listener.onItemClick(parent, view, position);
        }
    }

    /**
     * Dismisses only when the sheet is showing, so a second call, or a call before `show`, does
     * nothing.
     */
    public void hide() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Each call shows the same sheet and adapter, so the items are the ones given to the
     * constructor.
     */
    public void show() {
        dialog.show();
    }
}
