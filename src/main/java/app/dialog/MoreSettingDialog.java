/*
 * Presents three radio groups for channel count, sampling rate and bit rate. The checked buttons
 * are restored from a caller-supplied int array, and each new choice is written back into it
 * immediately at indices 1, 2 and 3. The chosen values are kept in fields and reported to the
 * listener only when the positive button is pressed; cancelling leaves the array already updated.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import v89.solvavan.supersound.R;

public class MoreSettingDialog extends TrackedDialog {
    private final AlertDialog dialog;
    /**
     * The array is shared with the caller, not copied, and index 0 is not touched here.
     */
    private final int[] selection;
    private OnMoreSettingListener listener;

    private int channels;
    private int sampleRate;
    private int bitRate;

    public MoreSettingDialog(Activity activity, int[] selection) {
        this.selection = selection;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_more_setting, null);

        RadioGroup channelRadio = view.findViewById(R.id.channelRadioGroup);
        RadioGroup samplingRadio = view.findViewById(R.id.samplingRadioGroup);
        RadioGroup bitRateRadio = view.findViewById(R.id.bitRateRadioGroup);
        // Listeners are attached before the initial check calls so that those calls fire them and
        // fill channels, sampleRate and bitRate with the restored choice.
        channelRadio.setOnCheckedChangeListener(this::onChannelChanged);
        samplingRadio.setOnCheckedChangeListener(this::onSampleRateChanged);
        bitRateRadio.setOnCheckedChangeListener(this::onBitRateChanged);

        // The stored index is used as the child position in its group; an index outside the group
        // gives null, and the defaults mono, 44100 Hz and 128 Kbps are checked instead.
        View child = channelRadio.getChildAt(selection[1]);
        channelRadio.check(null  == child ? R.id.radio_mono : child.getId());
        child = samplingRadio.getChildAt(selection[2]);
        samplingRadio.check(null  == child ? R.id.radio_44100 : child.getId());
        child = bitRateRadio.getChildAt(selection[3]);
        bitRateRadio.check(null  == child ? R.id.radio_128 : child.getId());

        dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, this::onConfirm)
                .create();
        dialog.setOnDismissListener(this::onDismissed);
        dialog.setOnShowListener(this::onShown);
    }

    private void onChannelChanged(RadioGroup radioGroup, int id) {
        if (id == R.id.radio_mono) {
            this.channels = 1;
            // Mono stores 0 and stereo stores 1; the constructor reads these back as child
            // positions.
            selection[1] = 0;
        } else if (id == R.id.radio_stereo) {
            this.channels = 2;
            selection[1] = 1;
        }
    }

    private void onSampleRateChanged(RadioGroup radioGroup, int id) {
        switch (id) {
            // Indices run opposite to the rate, from 48000 Hz at 0 up to 8000 Hz at 6. An id not
            // listed leaves both the field and the array unchanged.
            case R.id.radio_8000:
                sampleRate = 8000;
                selection[2] = 6; break;
            case R.id.radio_11025:
                sampleRate = 11025;
                selection[2] = 5; break;
            case R.id.radio_16000:
                sampleRate = 16000;
                selection[2] = 4; break;
            case R.id.radio_22050:
                sampleRate = 22050;
                selection[2] = 3; break;
            case R.id.radio_32000:
                sampleRate = 32000;
                selection[2] = 2; break;
            case R.id.radio_44100:
                sampleRate = 44100;
                selection[2] = 1; break;
            case R.id.radio_48000:
                sampleRate = 48000;
                selection[2] = 0; break;
        }
    }

    private void onBitRateChanged(RadioGroup radioGroup, int id) {
        switch (id) {
            // Indices follow the same reverse order, from 320 Kbps at 0 down to 64 Kbps at 5.
            case R.id.radio_64:
                bitRate = 64;
                selection[3] = 5; break;
            case R.id.radio_96:
                bitRate = 96;
                selection[3] = 4; break;
            case R.id.radio_128:
                bitRate = 128;
                selection[3] = 3; break;
            case R.id.radio_192:
                bitRate = 192;
                selection[3] = 2; break;
            case R.id.radio_256:
                bitRate = 256;
                selection[3] = 1; break;
            case R.id.radio_320:
                bitRate = 320;
                selection[3] = 0; break;
        }
    }

    private void onConfirm(DialogInterface dialog, int which) {
        if (listener != null) {
            // Reports the values last set by the radio listeners, which the initial checks have
            // already filled.
            listener.onMoreSettingChanged(channels, sampleRate, bitRate);
        }
    }

    private void onDismissed(DialogInterface dialog) {
        trackDismiss();
    }

    private void onShown(DialogInterface dialog) {
        trackShow();
    }

    @Override
    protected String getTag() {
        return "MoreSettingDialog";
    }

    public void setListener(OnMoreSettingListener listener) {
        this.listener = listener;
    }

    public void show() {
        // The same dialog instance is reused across shows, so previous radio choices remain.
        dialog.show();
    }

    public interface OnMoreSettingListener {
        void onMoreSettingChanged(int channels, int sampleRate, int bitRate);
    }
}
