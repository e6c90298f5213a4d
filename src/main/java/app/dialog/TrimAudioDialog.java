/*
 * Lets the user pick a trim range on a waveform while the selected range plays in a loop.
 * `createDialog` must run first: it stores the initial range in `startMillis` and `endMillis`,
 * wires the time-picker callbacks and loads the waveform. Showing the dialog prepares the player
 * asynchronously and starts a 100 ms ticker. The ticker jumps back to `startMillis` whenever
 * playback reaches `endMillis`, and picker edits move both bounds. Dismissing stops the ticker and
 * releases the player. Confirming reports start and length in milliseconds.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.media.WaveCache;

import com.solvavan.supersound.view.BaseWaveView;
import com.solvavan.supersound.view.SuTimePicker;

import java.io.File;
import java.io.IOException;

import v89.solvavan.supersound.R;

public class TrimAudioDialog extends TrackedDialog {

    private final WaveCache waveLoader;
    /**
     * Created once in the constructor and released on dismiss; it is not created again anywhere
     * here.
     */
    private final MediaPlayer player;
    private TrimListener listener;
    /**
     * The no-argument Handler is bound to the looper of the constructing thread, and the ticker
     * runs there.
     */
    private final Handler handler = new Handler();
    private SuTimePicker timePicker;
    private boolean prepared;
    private AlertDialog dialog;
    // Loops playback inside the selected range and keeps the picker's position in sync.
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (prepared) {
                final long pos = player.getCurrentPosition();
                // Checked every 100 ms, so playback can run up to about 100 ms past the end before
                // it jumps back.
                if (pos >= endMillis) {
                    restartFromStart();
                }
                if (timePicker != null) {
                    timePicker.setPlayPosition(pos);
                }
            }
            // Reposts itself even while the player is not prepared. Only `removeCallbacks` in
            // `onDismiss` ends the loop.
            handler.postDelayed(this, 100);
        }
    };

    private int startMillis;
    private int endMillis;

    public TrimAudioDialog(WaveCache waveLoader) {
        this.waveLoader = waveLoader;
        player = new MediaPlayer();
    }

    public TrimAudioDialog setListener(TrimListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected String getTag() {
        return "TrimAudioDialog";
    }

    public AlertDialog createDialog(Activity activity, String path, int
            totalDuration, int max,
                                    int beginTime, int trimLength, int unit) {
        this.startMillis = beginTime;
        // The end is stored as an absolute time: a begin of 2000 and a length of 5000 give an end
        // of 7000.
        this.endMillis = beginTime + trimLength;
        View contentView = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_audio_clip, null, false);
        timePicker = contentView.findViewById(R.id.timePicker);
        timePicker.setData(null, unit);
        // The range is applied only once the picker reports that it is ready.
        timePicker.runWhenReady(() -> setRange(totalDuration, max, beginTime, trimLength));
        timePicker.setOnSeekChangeListener((pos, fromUser) -> onSeek(pos, fromUser));
        timePicker.setPickerTimeListener((index, start, end, showStart, fromUser) ->
                onPickerTime(index, start, end, showStart, fromUser));
        timePicker.setOnTimeClickListener((index, start, duration, fromUser) ->
                showTimeDialog(activity, totalDuration, max, index, start, duration, fromUser));
        BaseWaveView waveView = contentView.findViewById(R.id.ic_wav);
        waveLoader.loadWave(waveView, path, false);

        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.clip_audio)
                .setView(contentView)
                .setPositiveButton(R.string.sure, (dlg, which) -> onPositive(dlg, which))
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Playback starts from the creation-time `beginTime`, not from later picker edits.
        dialog.setOnShowListener(dlg -> onShow(path, beginTime, dlg));
        dialog.setOnDismissListener(dlg -> onDismiss(dlg));
        return dialog;
    }

    private void showTimeDialog(Activity activity, final int totalDuration, final int max,
                                int index,
                                float start, float duration, boolean fromUser) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.setListener((st, et) -> updateTime(fromUser, st, et));
        // The picker gives the start in seconds, which is turned into milliseconds, with 0 to max
        // as the allowed range.
        dialog.showWithRange(activity, (long) (start * 1000), 0, max).show();
    }

    private void updateTime(boolean fromUser, long st, long et) {
        timePicker.setCurrentTime(0, st, fromUser);
    }

    /**
     * The picker reports seconds as floats. Only user edits move the loop bounds and seek the
     * player.
     */
    private void onPickerTime(int index, float start, float end, boolean showStart, boolean fromUser) {
        if (fromUser) {
            startMillis = (int) (start * 1000);
            endMillis = (int) (end * 1000);
            // The seek goes to the start, or to 3 s before the end, clamped at 0. For example, an
            // end of 7.5 s seeks to 4500 ms, and an end of 2.0 s gives −1000, which becomes 0.
            int seekpos = showStart ? startMillis : (int) ((end - 3) * 1000);
            player.seekTo(Math.max(0, seekpos));
        }
    }

    private void onSeek(int pos, boolean fromUser) {
        // Only seeks that the user did not make move the player, and only once it is prepared.
        if (prepared && !fromUser) {
            player.seekTo(pos);
        }
    }

    private void setRange(int totalDuration, int max, int beginTime, int trimLength) {
        timePicker.setLimitRang(totalDuration, max);
        timePicker.setCurrentTime(-1, beginTime + trimLength, false);
        timePicker.setCurrentTime(-1, beginTime, true);
        timePicker.requestFocus();
    }

    private void onPositive(DialogInterface dialog, int which) {
        if (listener != null) {
            // Seconds are turned into milliseconds: a start of 1.5 s and an end of 6.25 s report
            // 1500 and a length of 4750.
            int startT = (int) (timePicker.getStartTime() * 1000);
            int trimLength = (int) ((timePicker.getEndTime() - timePicker.getStartTime()) * 1000);
            listener.onConfirm(startT, trimLength);
        }
    }

    private void onShow(String path, int startT, DialogInterface dialog) {
        // Preparation is asynchronous. The ticker is posted at once but does nothing until
        // `onPrepared` sets `prepared`.
        preparePlayer(path, startT);
        handler.post(progressTicker);
        trackShow();
    }

    private void onDismiss(DialogInterface dialog) {
        // The ticker is removed first, so it cannot call the player after `release`.
        handler.removeCallbacks(progressTicker);
        // A player that never finished preparing is released without being stopped.
        if (prepared) {
            if (player.isPlaying()) {
                player.stop();
            }
        }
        prepared = false;
        player.release();
        trackDismiss();
    }

    private void onCompletion(MediaPlayer mp) {
        restartFromStart();
    }

    private void onPrepared(int startT, MediaPlayer mp) {
        prepared = true;
        player.seekTo(startT);
        player.start();
    }

    /**
     * Used both when the track completes and when the ticker passes `endMillis`. It does nothing
     * until the player is prepared.
     */
    private void restartFromStart() {
        if (prepared) {
            player.seekTo(startMillis);
            if (!player.isPlaying()) {
                player.start();
            }
        }
    }

    void preparePlayer(String path, int startT) {
        // An empty or missing path returns without preparing. The dialog then works without audio
        // and the ticker stays idle.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        try {
            prepared = false;
            player.reset();
            player.setDataSource(path);
            player.setOnCompletionListener(mp -> onCompletion(mp));
            player.setOnPreparedListener(mp -> onPrepared(startT, mp));
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface TrimListener {
        void onConfirm(int startT, int trimLength);
    }
}
