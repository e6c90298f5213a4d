package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.audio2.AudioProcessor;
import app.dialog.SeekBarDialog;
import app.media.FileUtils;

import com.solvavan.supersound.view.TextSeekBar;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import v89.solvavan.supersound.R;

/**
 * Pitch and speed (tool type 11): a speed and a pitch factor, each set in a SeekBarDialog from
 * 0.5x to 2x, applied together to the working copy.
 */
public class ToneActivity extends SingleEditActivity {
    /** Steps of the sliders: step s is the factor (10 + s) / 20, so 0..30 is 0.5x..2x. */
    private static final int STEPS = 30;
    private static final int NORMAL = 10;

    private final SeekBarDialog speedDialog = new SeekBarDialog();
    private final SeekBarDialog pitchDialog = new SeekBarDialog();
    private AlertDialog toneDialog;
    private TextView speedText;
    private TextView pitchText;
    private int speedStep = NORMAL;
    private int pitchStep = NORMAL;

    public static void open(Activity activity, String path) {
        Intent intent = new Intent(activity, ToneActivity.class);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }

    @Override
    int getTitleRes() {
        return R.string.set_tone;
    }

    @Override
    void showTool() {
        if (toneDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_tone, null);
            speedText = view.findViewById(R.id.tv_speed);
            pitchText = view.findViewById(R.id.tv_pitch);
            speedDialog.setMax(STEPS).setListener(this::onSpeedChanged);
            pitchDialog.setMax(STEPS).setListener(this::onPitchChanged);
            speedText.setOnClickListener(v -> speedDialog.setProgress(speedStep).show(this));
            pitchText.setOnClickListener(v -> pitchDialog.setProgress(pitchStep).show(this));
            toneDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                    .setTitle(R.string.set_tone)
                    .setView(view)
                    .setPositiveButton(R.string.sure, (d, w) -> apply(factor(speedStep), factor(pitchStep)))
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }
        // Each edit starts from the current state, so the factors start at 1x again.
        speedStep = NORMAL;
        pitchStep = NORMAL;
        showValues();
        showDialog(toneDialog);
    }

    private String onSpeedChanged(TextSeekBar bar, int progress, boolean fromUser) {
        speedStep = progress;
        showValues();
        return label(progress);
    }

    private String onPitchChanged(TextSeekBar bar, int progress, boolean fromUser) {
        pitchStep = progress;
        showValues();
        return label(progress);
    }

    private void showValues() {
        speedText.setText(getString(R.string.tone_speed, label(speedStep)));
        pitchText.setText(getString(R.string.tone_pitch, label(pitchStep)));
    }

    private static float factor(int step) {
        return (NORMAL + step) / 20f;
    }

    private static String label(int step) {
        return String.format(Locale.US, "%.2fx", factor(step));
    }

    private void apply(float speed, float pitch) {
        runEdit(getString(R.string.set_tone), (processor, input, output) ->
                changeTone(processor, input, output, pitch, speed));
    }

    /** Writes the WAV input with its pitch times pitch, then its tempo times speed. */
    static String changeTone(AudioProcessor processor, String input, String output, float pitch, float speed) {
        if (pitch == 1f) {
            return processor.changeSpeed(input, output, speed, 0, 0);
        }
        String pitched = speed == 1f ? output : FileUtils.createTempPath(".wav");
        String result = shiftPitch(processor, input, pitched, pitch);
        if (result == null || speed == 1f) {
            return result;
        }
        result = processor.changeSpeed(pitched, output, speed, 0, 0);
        FileUtils.delete(new File(pitched));
        return result;
    }

    /**
     * Pitch times factor at the same length: a copy whose header declares the rate times factor
     * (same samples, so pitch and speed both rise) is slowed by 1/factor back to the source's rate.
     */
    private static String shiftPitch(AudioProcessor processor, String input, String output, float factor) {
        String copy = FileUtils.createTempPath(".wav");
        int rate = 0;
        if (FileUtils.copyFile(input, copy, false, true, false)) {
            try (RandomAccessFile wav = new RandomAccessFile(copy, "rw")) {
                rate = declareRate(wav, factor);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // changeSpeed passes its last argument on as the output sample rate (-ar).
        String result = rate > 0 ? processor.changeSpeed(copy, output, 1 / factor, 0, rate) : null;
        FileUtils.delete(new File(copy));
        return result;
    }

    /** Multiplies the rate in the WAV's fmt chunk by factor; the old rate, or 0 without one. */
    private static int declareRate(RandomAccessFile wav, float factor) throws IOException {
        byte[] head = new byte[8];
        wav.seek(12);
        while (wav.getFilePointer() + head.length <= wav.length()) {
            wav.readFully(head);
            long data = wav.getFilePointer();
            int size = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
            if ("fmt ".equals(new String(head, 0, 4, StandardCharsets.US_ASCII))) {
                byte[] fmt = new byte[16];
                wav.readFully(fmt);
                ByteBuffer fields = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                int rate = fields.getInt(4);
                int newRate = Math.round(rate * factor);
                fields.putInt(4, newRate);
                fields.putInt(8, newRate * fields.getShort(12));
                wav.seek(data);
                wav.write(fmt);
                return rate;
            }
            // Chunks are padded to an even length.
            wav.seek(data + (size & 0xFFFFFFFFL) + (size & 1));
        }
        return 0;
    }
}
