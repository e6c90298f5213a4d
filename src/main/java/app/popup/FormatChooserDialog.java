package app.popup;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import app.dialog.TrackedDialog;

import v89.solvavan.supersound.R;

/**
 * Single-choice list dialog over a FormatOptions. Without a positive button a tap on an item is the
 * choice and closes the dialog; with one (and an optional view above the list, such as a name
 * field) the tap only marks the item and the positive button reports it.
 */
public class FormatChooserDialog extends TrackedDialog {
    private final Activity activity;
    private final FormatOptions options;
    private final View headerView;
    private final int positiveRes;
    private ChoiceListener listener;
    private int checked;

    public FormatChooserDialog(Activity activity, FormatOptions options) {
        this(activity, options, null, null, 0);
    }

    public FormatChooserDialog(Activity activity, FormatOptions options, ChoiceListener listener,
                               View headerView, int positiveRes) {
        this.activity = activity;
        this.options = options;
        this.listener = listener;
        this.headerView = headerView;
        this.positiveRes = positiveRes;
    }

    public FormatChooserDialog setOnChoiceListener(ChoiceListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        checked = options.getSelected();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(options.getTitle())
                .setSingleChoiceItems(options.getItems(), checked, this::onItemClick);
        if (headerView != null) {
            // A view reused from an earlier show must leave its old parent first.
            if (headerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            builder.setView(headerView);
        }
        if (positiveRes != 0) {
            builder.setPositiveButton(positiveRes, (dialog, which) -> choose(checked))
                    .setNegativeButton(R.string.cancel, null);
        }
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(d -> trackShow());
        dialog.setOnDismissListener(d -> trackDismiss());
        dialog.show();
    }

    private void onItemClick(DialogInterface dialog, int which) {
        checked = which;
        if (positiveRes == 0) {
            dialog.dismiss();
            choose(which);
        }
    }

    private void choose(int which) {
        options.setSelected(which);
        if (listener != null) {
            listener.onChoice(new ChoiceResult(which, options.getValue()));
        }
    }

    @Override
    protected String getTag() {
        return options.getTag();
    }

    public interface ChoiceListener {
        void onChoice(ChoiceResult result);
    }
}
