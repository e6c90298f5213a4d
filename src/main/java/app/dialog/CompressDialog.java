/*
 * Builds the compress-audio dialog: an optional name field with a fixed suffix, a five-step
 * quality slider, and a row of channel, sampling-rate and bit-rate summaries that open a
 * MoreSettingDialog. Its values array is loaded from SoundSettings and shared by reference with
 * that dialog, which writes indices 1 to 3 while slot 0 holds the slider position. Confirming
 * either dialog calls the listener and saves all four slots back to SoundSettings.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.media.SoundSettings;

import com.solvavan.supersound.view.TextSeekBar;
import com.solvavan.supersound.widget.EditTextView;

import v89.solvavan.supersound.R;

public class CompressDialog extends TrackedDialog implements View.OnClickListener {
    private final AlertDialog dialog;
    private final EditTextView nameInput;
    private final TextView suffixText;
    private final TextView bitRateText;
    private final TextView samplingText;
    private final TextView channelText;
    private final Activity activity;
    private OnCompressConfirmListener listener;
    private MoreSettingDialog moreDialog;

    private float ratio;
    /**
     * Channel, sampling and bit rate stay -1 until the user confirms MoreSettingDialog, so the
     * plain confirm button reports -1 for all three.
     */
    private int channel = -1;
    private int sampling = -1;
    private int bitRate = -1;

    private final SoundSettings settings = new SoundSettings();
    private final int[] values = settings.getAudioCompressInfo();

    public CompressDialog(Activity activity, String name, String suffix) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_compress, null);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.compress_audio)
                .setView(view)
                .setPositiveButton(R.string.sure, this::onConfirm)
                .setNegativeButton(R.string.cancel, null)
                .create();

        nameInput = view.findViewById(R.id.dialog_rename_edit);
        nameInput.setDefaultMaxLengthLimit();

        suffixText = view.findViewById(R.id.tv_suffix);

        // With a null name, both the input and the suffix are hidden and nothing is set in them;
        // confirm then reports whatever text they already hold.
        if (null == name) {
            nameInput.setVisibility(View.GONE);
            suffixText.setVisibility(View.GONE);
        } else {
            nameInput.setText(name);
            nameInput.selectAll();
            suffixText.setText(suffix);
        }

        channelText = view.findViewById(R.id.tv_channel);
        bitRateText = view.findViewById(R.id.tv_bitrate);
        samplingText = view.findViewById(R.id.tv_sampling);

        TextSeekBar seekBar = view.findViewById(R.id.seekBar);
        // There are five quality steps, 0 to 4, and the starting step is restored from saved slot
        // 0.
        seekBar.setMax(4);
        seekBar.setProgress(values[0]);
        seekBar.setOnTextSeekBarChangeListener(this::onQualityChanged);

        view.findViewById(R.id.tv_more).setOnClickListener(this);
        view.findViewById(R.id.ll_group_0).setOnClickListener(this);
        view.findViewById(R.id.ll_group_1).setOnClickListener(this);
        view.findViewById(R.id.ll_group_2).setOnClickListener(this);
        dialog.setOnDismissListener(this::onDismissed);
        dialog.setOnShowListener(this::onShown);
    }

    private void confirm() {
        if (listener != null) {
            listener.onCompressConfirm(nameInput.getText().toString(),
                    suffixText.getText().toString(), ratio, channel, sampling, bitRate);
        }
        // Saving happens whether or not a listener is set.
        settings.setAudioCompressInfo(values[0], values[1], values[2], values[3]);
    }

    private void onConfirm(DialogInterface dialog, int which) {
        confirm();
    }

    private String onQualityChanged(TextSeekBar seekBar, int progress, boolean fromUser) {
        values[0] = progress;
        // Maps the step to a ratio and a label: step 0 gives 0.5 and "50%", and step 4 gives 0.9
        // and "90%".
        ratio = (progress / 10f + 0.5f);
        return (progress + 5) + "0%";
    }

    private void onDismissed(DialogInterface dialog) {
        trackDismiss();
    }

    private void onShown(DialogInterface dialog) {
        trackShow();
    }

    private void onMoreSettingChanged(int channel, int sampleRate, int bitRate) {
        this.channel = channel;
        this.sampling = sampleRate;
        this.bitRate = bitRate;
        channelText.setText(channel == 1 ?  R.string.mono : R.string.stereo);
        bitRateText.setText(bitRate + " Kbps");
        samplingText.setText(sampleRate + " Hz");
        // Choosing advanced settings zeroes the ratio, reports the settings at once through
        // confirm and closes this dialog too, so the user does not press confirm here again.
        ratio = 0;
        confirm();
        dialog.dismiss();
    }

    @Override
    protected String getTag() {
        return "CompressDialog";
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // The more-settings dialog is built on the first click and then reused, so it keeps its
        // radio choices; all four clickable views open it.
        if (null == moreDialog) {
            moreDialog = new MoreSettingDialog(activity, values);
            moreDialog.setListener(this::onMoreSettingChanged);
        }
        moreDialog.show();
    }

    public void setListener(OnCompressConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnCompressConfirmListener {
        void onCompressConfirm(String name, String suffix, float ratio, int channel, int sampling, int bitRate);
    }
}
