/*
 * Picks a time as minutes, seconds and tenths of a second with three NumberPickers, reusing one
 * lazily built AlertDialog. Each showWithRange call resets the allowed range and picker limits and
 * preloads a position. Confirm converts the pickers to milliseconds, clamps the value into the
 * range and passes it with the maximum to the listener. showWithRange must run before confirm can
 * happen, since it builds the dialog and pickers.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import v89.solvavan.supersound.R;

public class TimePickerDialog extends TrackedDialog {
    private OnTimeSetListener listener;
    private NumberPicker minutePicker;
    private NumberPicker secondPicker;
    private NumberPicker dotSecondPicker;
    private AlertDialog dialog;
    private long maxDuration = -1;
    private long minDuration = 0;

    private void onConfirm(DialogInterface dialog, int which) {
        if (listener != null) {
            // For example, 2 min, 5 s and 3 tenths give 120000 + 5000 + 300 = 125300 ms.
            long duration =  minutePicker.getValue() * 60_000L
                    + secondPicker.getValue() * 1000L + dotSecondPicker.getValue() * 100L;
            // Out-of-range values are clamped: a value above max becomes max, and one below min
            // becomes min.
            if (duration > maxDuration) {
                duration = maxDuration;
            } else if (duration < minDuration) {
                duration = minDuration;
            }
            listener.onTimeSet(duration, maxDuration);
        }
    }

    private void onDismissed(DialogInterface dialog) {
        trackDismiss();
    }

    private void onShown(DialogInterface dialog) {
        trackShow();
    }

    private void onMinuteChanged(NumberPicker picker, int oldVal, int newVal) {
        long otherMinute = newVal * 60_000L;
        // Caps seconds for the chosen minute: with a max of 125300 ms, minute 2 leaves (125300 -
        // 120000) / 1000 = 5, minute 1 gives 65, which is capped to 59, and a negative result
        // becomes 0.
        int maxSecond = (int) ((maxDuration - otherMinute) / 1000);
        if (maxSecond > 59) {
            maxSecond = 59;
        } else {
            maxSecond = Math.max(maxSecond, 0);
        }
        secondPicker.setMaxValue(maxSecond);
    }

    @Override
    protected String getTag() {
        return "TimePickerDialog";
    }

    public AlertDialog show(Activity activity, long perform, long duration) {
        return showWithRange(activity, perform, 0, duration);
    }

    public AlertDialog showWithRange(Activity activity, long perform, long min, long max) {
        if (dialog == null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_timepicker, null);
            dialog = new AlertDialog.Builder(activity)
                    .setView(view)
                    .setPositiveButton(R.string.sure, this::onConfirm)
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            dialog.setOnDismissListener(this::onDismissed);
            dialog.setOnShowListener(this::onShown);
            minutePicker = view.findViewById(R.id.np_minute);
            secondPicker = view.findViewById(R.id.np_second);
            dotSecondPicker = view.findViewById(R.id.np_dot_second);
            minutePicker.setOnValueChangedListener(this::onMinuteChanged);
        }

        this.minDuration = min;
        this.maxDuration = max;
        // Whole minutes in max decide the picker limits: 45000 ms gives 0 minutes, then 45 seconds
        // and tenths up to 9; 800 ms gives 0 seconds and tenths up to 8.
        int maxIntValue = (int) (max / 60_000L);
        minutePicker.setMaxValue(Math.max(maxIntValue, 0));

        if (maxIntValue == 0) {
            maxIntValue = (int) (max /1000);
            secondPicker.setMaxValue(Math.max(maxIntValue, 0));

            if (maxIntValue == 0) {
                maxIntValue = (int) (max / 100);
                dotSecondPicker.setMaxValue(Math.max(maxIntValue, 0));
            } else {
                dotSecondPicker.setMaxValue(9);
            }
        } else {
            secondPicker.setMaxValue(59);
            dotSecondPicker.setMaxValue(9);
        }

        // Splits the start position: 125300 ms becomes 2 minutes, 5 seconds and 3 tenths.
        int minute = (int) (perform / 60_000L);
        int second = (int) ((perform % 60_000L) / 1000);
        int dotSecond = (int) ((perform % 1000L) / 100);


        minutePicker.setValue(minute);
        secondPicker.setValue(second);
        dotSecondPicker.setValue(dotSecond);

        return dialog;
    }

    public void setListener(OnTimeSetListener listener) {
        this.listener = listener;
    }

    public interface OnTimeSetListener {
        void onTimeSet(long start, long end);
    }
}
