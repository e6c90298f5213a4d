/*
 * Shows a dialog of four spinners set to the caller's current recorder settings and, on confirm,
 * hands the chosen values to OnConfirmListener. show builds the labels from the fixed tables,
 * setUp binds each spinner and selects its start entry, and indexOf finds where a current value
 * sits. Spinner positions are read back as indexes into the same tables, so labels and tables must
 * keep one order.
 */
package config;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.solvavan.supersound.App;

import v89.solvavan.supersound.R;

/**
 * The recorder's settings: sample rate, bit rate (kbps), channels and output format (the format
 * index RecorderManager uses: 0 aac, 1 m4a, 2 mp3, 3 wav). 96 and 128 kHz are offered only in
 * debug builds, as the recorder screen allows them only there.
 */
public class AudioConfigDialog {

    /** Told the chosen values when the user confirms. */
    public interface OnConfirmListener {
        void onConfirm(int channels, int sampleRate, int bitRate, int mimeType);
    }

    /**
     * The two highest rates must stay last, since release builds cut the list from the end.
     */
    private static final int[] SAMPLE_RATES = {8000, 16000, 22050, 32000, 44100, 48000, 96000, 128000};
    private static final int[] BIT_RATES = {64, 96, 128, 192, 256, 320};
    private static final int[] CHANNELS = {1, 2};
    private static final String[] FORMATS = {"aac", "m4a", "mp3", "wav"};

    private final Activity activity;
    private final int sampleRate;
    private final int bitRate;
    private final int channels;
    private final int mimeType;
    private OnConfirmListener listener;

    public AudioConfigDialog(Activity activity, int sampleRate, int bitRate, int channels,
                             int mimeType) {
        this.activity = activity;
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
        this.channels = channels;
        this.mimeType = mimeType;
    }

    public AudioConfigDialog setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_audio_config, null);
        // Cutting from the end keeps every spinner position a valid index into SAMPLE_RATES.
        int rateCount = App.instance.isDebugBuild() ? SAMPLE_RATES.length : SAMPLE_RATES.length - 2;
        String[] rates = new String[rateCount];
        for (int i = 0; i < rateCount; i++) {
            rates[i] = SAMPLE_RATES[i] + " Hz";
        }
        String[] bits = new String[BIT_RATES.length];
        for (int i = 0; i < BIT_RATES.length; i++) {
            bits[i] = BIT_RATES[i] + " Kbps";
        }
        // The labels follow CHANNELS order, mono for 1 then stereo for 2, so a position maps to
        // its channel count.
        String[] channelNames = {activity.getString(R.string.recorder_mono),
                activity.getString(R.string.recorder_stereo)};

        // indexOf searches only the offered rates, so a stored 96000 in a release build starts at
        // position 0, 8000 Hz.
        Spinner rateSpinner = setUp(view, R.id.spinner_sample_rate, rates, indexOf(SAMPLE_RATES, sampleRate, rateCount));
        Spinner bitSpinner = setUp(view, R.id.spinner_bit_rate, bits, indexOf(BIT_RATES, bitRate, BIT_RATES.length));
        Spinner channelSpinner = setUp(view, R.id.spinner_channels, channelNames, indexOf(CHANNELS, channels, CHANNELS.length));
        // The format is its own position; an out-of-range value such as -1 or 4 starts on wav, the
        // last entry.
        Spinner formatSpinner = setUp(view, R.id.spinner_format, FORMATS,
                mimeType >= 0 && mimeType < FORMATS.length ? mimeType : FORMATS.length - 1);

        new AlertDialog.Builder(activity)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, (d, w) -> {
                    // Without a listener, confirming only closes the dialog.
                    if (listener != null) {
                        // The positions are read when the button is pressed, and the format goes
                        // out as its position, the index used elsewhere.
                        listener.onConfirm(CHANNELS[channelSpinner.getSelectedItemPosition()],
                                SAMPLE_RATES[rateSpinner.getSelectedItemPosition()],
                                BIT_RATES[bitSpinner.getSelectedItemPosition()],
                                formatSpinner.getSelectedItemPosition());
                    }
                })
                .show();
    }

    /**
     * selected must lie within items; the adapter shows the labels, and the caller reads back only
     * the position.
     */
    private Spinner setUp(View root, int id, String[] items, int selected) {
        Spinner spinner = root.findViewById(id);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(selected);
        return spinner;
    }

    /** Position of value among the first count entries, or the first entry when absent. */
    private static int indexOf(int[] values, int value, int count) {
        for (int i = 0; i < count; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        // A value not among the entries counted gives 0, so the spinner opens on its first entry.
        return 0;
    }
}
