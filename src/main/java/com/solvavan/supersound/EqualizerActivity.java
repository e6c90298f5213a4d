package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import v89.solvavan.supersound.R;

/**
 * Equalizer for one audio file (tool type 12): a gain in dB for each band, applied to the whole
 * file as one edit.
 */
public class EqualizerActivity extends SingleEditActivity {

    /** The bands' frequency ranges in Hz, low to high. */
    static final int[][] BANDS = {{20, 150}, {150, 600}, {600, 2000}, {2000, 6000}, {6000, 16000}};
    /** The gain range of a band, -MAX_GAIN to +MAX_GAIN dB; a seek bar's middle is 0 dB. */
    static final int MAX_GAIN = 12;

    private SeekBar[] gainBars;

    /** duration is the file's length in ms. */
    public static void open(Activity activity, String path, long duration) {
        Intent intent = new Intent(activity, EqualizerActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("duration", duration);
        activity.startActivity(intent);
    }

    @Override
    int getTitleRes() {
        return R.string.equalizer;
    }

    /** The first call, at start, lays out the bands; later ones apply their gains. */
    @Override
    void showTool() {
        if (gainBars == null) {
            showBands();
        } else {
            equalize();
        }
    }

    private void showBands() {
        ViewGroup panel = findViewById(R.id.tool_panel);
        LayoutInflater inflater = LayoutInflater.from(this);
        gainBars = new SeekBar[BANDS.length];
        for (int i = 0; i < BANDS.length; i++) {
            View row = inflater.inflate(R.layout.layout_equalizer_band, panel, false);
            TextView range = row.findViewById(R.id.eq_band_range);
            range.setText(getString(R.string.eq_band_range, BANDS[i][0], BANDS[i][1]));
            TextView gain = row.findViewById(R.id.eq_band_gain);
            SeekBar bar = row.findViewById(R.id.eq_band_seek);
            bar.setMax(2 * MAX_GAIN);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    gain.setText(getString(R.string.eq_band_gain, progress - MAX_GAIN));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bar.setProgress(MAX_GAIN);
            gainBars[i] = bar;
            panel.addView(row);
        }
    }

    private void equalize() {
        int[] gains = new int[gainBars.length];
        for (int i = 0; i < gains.length; i++) {
            gains[i] = gainBars[i].getProgress() - MAX_GAIN;
        }
        // The working copy is a WAV, so no bitrate is given.
        runEdit(getString(R.string.equalizer), (processor, input, output) ->
                processor.adjustVolumeByPoints(input, output, BANDS, gains, 0));
    }
}
