/*
 * Runs one recording screen on top of the shared RecorderManager. The record button checks the
 * microphone permission and may prompt about notifications before it toggles recording and starts
 * a session of battery, call-state, screen-on and wake-lock watchers. Recorder callbacks update
 * the button image, amplitude view, duration text and the dimming of the settings. Save and
 * discard both go through stopRecordingUi; the discarded flag, set beforehand, tells onSaved
 * whether to delete the file or deliver it. unregisterReceiver undoes what startRecordingSession
 * set up and is called on stop, error and destroy.
 */
package com.solvavan.recorder;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.ads.AdConfigManager;
import app.ads2.SimpleAdSlot;
import app.audio2.AudioLibrary;
import app.audio2.EventReporter;
import app.audio2.GuideHelper;
import app.audio2.MediaManager;

import com.solvavan.recorder.view.AmplitudeView;
import com.solvavan.supersound.App;
import com.solvavan.supersound.BaseActivity;
import com.solvavan.supersound.ShareActivity;

import config.AudioConfigDialog;

import app.dialog.MessageDialogBuilder;
import app.dialog.ResultCallback;

import app.download.TaskExecutor;

import java.io.File;

import listener.RecorderListener;

import recording.RecorderManager;

import app.media.FileUtils;
import app.media.MediaUtils;
import app.media.NotificationHelper;
import app.media.PermissionHelper;
import app.media.PowerHelper;
import app.media.PreferenceStore;
import app.media.ShareHelper;

import v89.solvavan.supersound.R;

public class VoiceRecorderActivity extends BaseActivity implements View.OnClickListener, RecorderListener {
    private RecorderManager recorder;
    private ValueAnimator pulseAnimator;
    private PermissionHelper permissionHelper;
    private PowerHelper sessionHelper;
    private AlertDialog saveDialog;
    private GuideHelper configTip;
    private TextView durationView;
    private TextView bitRateView;
    private TextView sampleRateView;
    private TextView mimeTypeView;
    private ImageView saveButton;
    private ImageView giveUpButton;
    private ImageView recordButton;
    private AmplitudeView amplitudeView;
    private MenuItem settingItem;
    /**
     * Taken from the launching intent's require_result extra; when true, onSaved hands the caller
     * a readable content Uri instead of opening the share screen.
     */
    private boolean requireResult;
    /**
     * Last battery level the receiver handled, so a broadcast repeating the same level is ignored.
     */
    private int batteryLevel;
    /**
     * Set by startRecordingNow when it toggles a recorder that is not active, and cleared when a
     * fresh recording begins; while it is set, the battery handler does not toggle recording.
     */
    private boolean interrupted;
    /**
     * Set once the user confirms a discard, so the next onSaved deletes the file instead of
     * delivering it; cleared there and when a new recording starts.
     */
    private boolean discarded;
    private BroadcastReceiver batteryReceiver;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    /**
     * Marks that the permission request came from the record button, so a later grant goes on to
     * start recording; it is cleared once used.
     */
    private boolean pendingPermission;

    @Override
    public void onBackPressed() {
        exitWithConfirm();
    }

    private void exitWithConfirm() {
        // finish runs at once when nothing is recording; otherwise it runs only after the user
        // confirms the discard.
        confirmDiscard(this::finish);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        if (id == R.id.btn_recorder) {
            // While recording, the button only toggles the recorder; starting a first recording
            // requires RECORD_AUDIO.
            if (recorder.isRecording()) {
                recorder.toggleRecording();
            } else if (permissionHelper.hasAllPermissions(permissions)) {
                checkNotificationAndStart();
            } else {
                // Set before the rationale dialog, so onRequestPermissionsResult knows to continue
                // into checkNotificationAndStart once permission is granted.
                pendingPermission = true;
                new AlertDialog.Builder(this)
                        .setMessage(R.string.permission_to_recorder)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.sure, (dialog, which) ->
                                requestRecordPermission(permissions, dialog, which))
                        .setCancelable(false)
                        .show();
            }
        } else if (id == R.id.tv_more) {
            EventReporter.getInstance().logRecommendApp("录音", "录音页");
            // Gives the store's installer package only for a Google Play build; other builds pass
            // null.
            String installer = App.instance.isGooglePlay() ? "com.android.vending" : null;
            MediaUtils.openInStore(this, "com.example.superrecorder", installer, "record");
        } else if (id == R.id.btn_save) {
            // The progress dialog is shown first and stopRecordingUi then ends the recording;
            // onSaved hides the dialog once the file is reported.
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setView(view)
                    .setNegativeButton(R.string.cancel, this::dismissSaveDialog)
                    .setCancelable(false);
            saveDialog = builder.create();
            showDialog(saveDialog);
            stopRecordingUi();
        } else if (id == R.id.btn_give_up) {
            // With a null callback the confirmed discard stops the recording but leaves the screen
            // open.
            confirmDiscard(null);
        } else if (id == R.id.tv_bitRate || id == R.id.tv_sampleRate || id == R.id.tv_mimeType) {
            showConfigDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);

        durationView = findViewById(R.id.tv_duration);
        bitRateView = findViewById(R.id.tv_bitRate);
        sampleRateView = findViewById(R.id.tv_sampleRate);
        mimeTypeView = findViewById(R.id.tv_mimeType);
        saveButton = findViewById(R.id.btn_save);
        giveUpButton = findViewById(R.id.btn_give_up);
        recordButton = findViewById(R.id.btn_recorder);
        amplitudeView = findViewById(R.id.amplitudeView);
        saveButton.setOnClickListener(this);
        giveUpButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        bitRateView.setOnClickListener(this);
        sampleRateView.setOnClickListener(this);
        mimeTypeView.setOnClickListener(this);

        // The more link gets a click handler only when ads are allowed for that package; otherwise
        // it is removed from the layout.
        if (AdConfigManager.getInstance().isAdAllowed("com.example.superrecorder")) {
            findViewById(R.id.tv_more).setOnClickListener(this);
        } else {
            findViewById(R.id.tv_more).setVisibility(View.GONE);
        }
        // Save and give-up stay unclickable until onStarted enables them.
        saveButton.setClickable(false);
        giveUpButton.setClickable(false);

        amplitudeView.setMaxLevel((short) 160);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.voice_record);
        toolbar.setNavigationOnClickListener(this::onNavigateUp);

        recorder = RecorderManager.getInstance();
        // Registered before handleIntent, so a recording started automatically from the intent
        // already reports its callbacks to this screen.
        recorder.addListener(this);
        permissionHelper = new PermissionHelper(this);

        handleIntent(getIntent());
        EventReporter.getInstance().logEditAction("录音", null);

        // The stored array is ordered sample rate, bit rate, channels, mime type, which is the
        // order showAudioConfig takes.
        int[] params = PreferenceStore.getInstance().getRecorderParams();
        showAudioConfig(params[0], params[1], params[2], params[3]);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            boolean autoRecorder = intent.getBooleanExtra("autoRecorder", false);
            // Auto-start simulates a click on the record button, so it goes through the same
            // permission and notification checks as a tap; it is skipped if recording is already
            // running.
            if (autoRecorder && !recorder.isRecording()) {
                onClick(recordButton);
            }
            requireResult = intent.getBooleanExtra("require_result", false);
        }

        // When the recorder is idle but a recording path is still stored, a tip is shown whose
        // positive action requests exemption from battery optimizations.
        if (!recorder.isRecording() && PreferenceStore.getInstance().getRecordingAudioPath() != null) {
            new MessageDialogBuilder(this, R.string.tip_interrupt_battery_limit)
                    .setPositiveRes(R.string.open)
                    .setNegativeRes(0)
                    .setCallback(new ResultCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean result) {
                            PowerHelper.requestIgnoreBatteryOptimizations(VoiceRecorderActivity.this);
                        }

                        @Override
                        public void onCancel() {

                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch of the existing screen reruns the same intent handling, so it can auto-start
        // recording and update requireResult.
        handleIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.recording, menu);
        // Kept so onStarted and resetUi can disable and re-enable the settings entry.
        settingItem = menu.getItem(0);
        // Posted to the button's queue, so the guide tip runs after menu creation returns rather
        // than during it.
        recordButton.post(this::showSettingTip);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_setting) {
            showConfigDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recorder, stops any pulse animation, then drops the call listener, battery
        // receiver, screen-on flag and wake lock.
        recorder.release();
        if (pulseAnimator != null) {
            pulseAnimator.end();
        }
        unregisterReceiver();
    }

    @Override
    public void onProgress(short amplitude, long elapsedMillis, long fileSize) {
        amplitudeView.addLevel(amplitude);
        durationView.setText(MediaUtils.formatDurationHms(elapsedMillis));
        // telephonyManager is set only when READ_PHONE_STATE is missing, so in that case the call
        // state is checked on every progress update.
        if (telephonyManager != null) {
            int state = telephonyManager.getCallState();
            handleCallState(state);
        }
    }

    @Override
    public void onStarted() {
        amplitudeView.startTicking();
        // Ends the pulse left running by a previous pause before the button switches to the pause
        // image.
        if (pulseAnimator != null) {
            pulseAnimator.end();
        }
        recordButton.setImageResource(R.drawable.ic_pause);
        // Settings are locked and dimmed while recording; showConfigDialog also refuses while
        // recording. The menu does not exist yet when autoRecorder starts from onCreate.
        if (settingItem != null) {
            settingItem.setEnabled(false);
        }
        saveButton.setClickable(true);
        giveUpButton.setClickable(true);
        saveButton.setVisibility(View.VISIBLE);
        giveUpButton.setVisibility(View.VISIBLE);
        bitRateView.setAlpha(0.5f);
        sampleRateView.setAlpha(0.5f);
        mimeTypeView.setAlpha(0.5f);
    }

    @Override
    public void onPaused() {
        amplitudeView.pauseTicking();
        // The animator is built once and reused: it runs 0 to 1 over 1000 ms, repeats without end,
        // and feeds the record button's alpha through applyAnimatedAlpha.
        if (pulseAnimator == null) {
            pulseAnimator = new ValueAnimator();
            pulseAnimator.setFloatValues(0, 1);
            pulseAnimator.setDuration(1000);
            pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
            pulseAnimator.addUpdateListener(this::applyAnimatedAlpha);
        }
        pulseAnimator.start();
        recordButton.setImageResource(R.drawable.shape_start);
    }

    @Override
    public void onError(int type, String msg) {
        // Resets the controls, removes the session watchers and logs the failure on a background
        // executor.
        resetUi();
        unregisterReceiver();
        TaskExecutor.getInstance().execute(this::showSampleRateTip);
    }

    private void showSampleRateTip() {
        int[] params = PreferenceStore.getInstance().getRecorderParams();
        // Sample rates above 48000 always log the extension for type 3, whatever mime type is
        // stored; for example 96000 logs type 3, while 44100 with stored type 1 logs type 1.
        int mimeType = params[0] <= 48000 ? params[3] : 3;
        String format = recorder.getFormatExtension(mimeType);
        EventReporter.getInstance().logVoiceRecord(format, false);
    }

    @Override
    public void onStopped() {
        // Reuses onPaused for the amplitude pause and button image, then ends the pulse onPaused
        // just started and disables the button until resetUi re-enables it.
        onPaused();
        recordButton.setEnabled(false);
        if (pulseAnimator != null) {
            pulseAnimator.end();
        }
    }

    @Override
    public void onSaved(File file, long size, long duration) {
        hideDialog(saveDialog);
        resetUi();
        // A discard arrives here as a normal save: the flag is cleared and the file deleted, and
        // the screen stays open.
        if (discarded) {
            discarded = false;
            FileUtils.delete(file);
            return;
        }
        String path = file.getAbsolutePath();
        // Both branches finish the screen. With require_result the caller gets a content Uri it
        // may read; otherwise the file is added to the libraries and shared.
        if (requireResult) {
            Intent intent = new Intent();
            // The Uri comes from ShareHelper and the read-permission flag lets the caller open it.
            Uri uri = ShareHelper.toShareUri(this, file);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            setResult(RESULT_OK, intent);
        } else {
            AudioLibrary.getInstance().addFile(path);
            MediaManager.getInstance().addAudio(path);
            ShareActivity.start(this, path, "audio/*");
        }
        EventReporter.getInstance().logVoiceRecord(path, true);
        finish();
    }

    /**
     * Undoes the locks that onStarted applies; hiding save and give-up is left to stopRecordingUi.
     */
    private void resetUi() {
        recordButton.setEnabled(true);
        amplitudeView.stopTicking();
        durationView.setText(MediaUtils.formatDurationHms(0));
        if (settingItem != null) {
            settingItem.setEnabled(true);
        }
        bitRateView.setAlpha(1f);
        sampleRateView.setAlpha(1f);
        mimeTypeView.setAlpha(1f);
    }

    private void showAudioConfig(int sampleRate, int bitRate, int channels, int mimeType) {
        // Outside debug builds, 128000 and 96000 Hz are replaced by 44100 and written back, so a
        // stored 96000 both shows and stays saved as 44100; any other rate passes through
        // unchanged.
        if ((sampleRate == 128000 || sampleRate == 96000) && !App.instance.isDebugBuild()) {
            sampleRate = 44100;
            PreferenceStore.getInstance().setRecorderParams(sampleRate, bitRate, channels, mimeType);
        }
        String format = recorder.getFormatExtension(mimeType);
        String bitRateStr = bitRate + " Kbps";
        String sampleRateStr = sampleRate + " Hz";
        bitRateView.setText(bitRateStr);
        mimeTypeView.setText(format);
        sampleRateView.setText(sampleRateStr);
    }

    private void showConfigDialog() {
        // Does nothing while recording, matching the dimmed labels and the disabled menu item.
        if (!recorder.isRecording()) {
            int[] params = PreferenceStore.getInstance().getRecorderParams();
            new AudioConfigDialog(this, params[0], params[1], params[2], params[3])
                    .setOnConfirmListener(this::applyAudioConfig)
                    .show();
        }
    }

    /**
     * The dialog reports channels first, while the store takes sample rate, bit rate, channels,
     * mime type, so the arguments must be reordered here.
     */
    private void applyAudioConfig(int channels, int sampleRate, int bitRate, int mimeType) {
        PreferenceStore.getInstance().setRecorderParams(sampleRate, bitRate, channels, mimeType);
        showAudioConfig(sampleRate, bitRate, channels, mimeType);
    }

    private void checkNotificationAndStart() {
        // The prompt appears only when notifications are off and the tip is still enabled;
        // otherwise recording starts at once.
        if (!NotificationHelper.areNotificationsEnabled(this) &&
                PreferenceStore.getInstance().needShowRdNotifyTip()) {
            MessageDialogBuilder builder = new MessageDialogBuilder(this, R.string.notification_turn_on_tip);
            builder.setCancelable(false)
                    .setShowNotRemind(true)
                    .setNegativeRes(R.string.cancel)
                    .setPositiveRes(R.string.open)
                    .setCallback(new ResultCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean isChecked) {
                            // The positive path opens notification settings and does not start
                            // recording; only cancel starts it.
                            NotificationHelper.openNotificationSettings(VoiceRecorderActivity.this);
                            // Ticking the do-not-remind box turns the tip off for later starts.
                            if (isChecked) {
                                PreferenceStore.getInstance().disableRdNotifyTip();
                            }
                        }

                        @Override
                        public void onCancel() {
                            startRecordingNow();
                        }
                    });
            showDialog(builder.create());
        } else {
            startRecordingNow();
        }
    }

    private void startRecordingNow() {
        new SimpleAdSlot("ae_result").show(this, null, null);
        // A recorder that is not active at this point marks the toggle below as an interruption
        // for the battery handler.
        if (!recorder.isRecordingActive()) {
            interrupted = true;
        }
        // The state is read before toggling because toggleRecording changes it; only a fresh
        // start, one that was not already recording, sets up the session and calls beginRecording.
        boolean isRecording = recorder.isRecording();
        recorder.toggleRecording();
        if (!isRecording) {
            // A new recording starts with both flags cleared, so a stale discard cannot delete its
            // file.
            discarded = false;
            interrupted = false;
            startRecordingSession();
            recorder.beginRecording(this);
        }
    }

    private void confirmDiscard(Runnable callback) {
        // While recording, the positive button discards and then runs the callback, and cancel
        // only dismisses; when idle the callback runs directly, or nothing happens if it is null.
        if (recorder.isRecording()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.want_to_discard_recording)
                    .setNegativeButton(R.string.cancel, VoiceRecorderActivity::dismissDialog)
                    .setPositiveButton(R.string.sure, (d, w) -> discardRecording(callback, d, w))
                    .show();
        } else if (callback != null) {
            callback.run();
        }
    }

    private void startRecordingSession() {
        // Call watching is set up only when the recorder reports monitoring; the battery receiver,
        // screen-on flag and wake lock are set up in every case.
        if (recorder.isMonitoring()) {
            TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telManager != null) {
                // With the permission, a listener pauses on a ringing call, but only while
                // recording is active and monitoring is still on.
                if (permissionHelper.hasAllPermissions(new String[]{Manifest.permission.READ_PHONE_STATE})) {
                    PhoneStateListener listener = new PhoneStateListener() {
                        @Override
                        public void onCallStateChanged(int state, String number) {
                            if (recorder.isRecordingActive() && recorder.isMonitoring()) {
                                handleCallState(state);
                            }
                            super.onCallStateChanged(state, number);
                        }
                    };
                    telManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
                    // Kept so unregisterReceiver can detach the listener with LISTEN_NONE.
                    phoneStateListener = listener;
                } else {
                    // Without the phone state permission the call state is polled on each progress update
                    telephonyManager = telManager;
                }
            }
        }

        IntentFilter filter = new IntentFilter();
        // unregisterReceiver nulls the receiver, so each session normally creates and registers a
        // fresh one.
        createBatteryReceiver();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, filter);
        // The screen stays on only when the preference is set; unregisterReceiver clears the flag
        // in either case.
        if (PreferenceStore.getInstance().isLockScreenEnabled()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (sessionHelper == null) {
            sessionHelper = new PowerHelper();
        }
        // The wake lock is held until unregisterReceiver releases it.
        sessionHelper.acquireWakeLock(this);
    }

    /**
     * This public method overloads Context.unregisterReceiver; the one-argument call inside it
     * goes to the framework method. The phone listener and battery receiver are nulled after
     * removal, so a second call skips them.
     */
    public void unregisterReceiver() {
        telephonyManager = null;
        if (phoneStateListener != null) {
            TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telManager != null) {
                telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            phoneStateListener = null;
        }
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (sessionHelper != null) {
            sessionHelper.releaseWakeLock();
        }
    }

    private void createBatteryReceiver() {
        if (batteryReceiver == null) {
            batteryReceiver = new BroadcastReceiver() {

                // Toggles recording at the configured battery threshold and stops it when the battery is nearly empty
                private void handleBatteryLevel(int level) {
                    if (recorder.isRecordingActive() && !interrupted && recorder.isEnabled() &&
                            level <= recorder.getPercent()) {
                        recorder.toggleRecording();
                    }
                    // At 1 percent or less the recording is stopped and finished, whatever state
                    // the toggle above left it in.
                    if (level <= 1) {
                        stopRecordingUi();
                    }
                }

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }
                    String action = intent.getAction();
                    if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                        // A missing level reads as 0, which equals the initial batteryLevel, so
                        // such a broadcast is ignored; broadcasts of 50, 50 and 49 handle only 50
                        // and then 49.
                        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                        if (level == batteryLevel) {
                            return;
                        }
                        batteryLevel = level;
                        // Handled on the UI thread because stopRecordingUi changes views.
                        runOnUiThread(() -> handleBatteryLevel(level));
                    }
                }
            };
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        // Static so it can serve as a cancel listener without capturing the activity.
        dialog.dismiss();
    }

    private void discardRecording(Runnable callback, DialogInterface dialog, int which) {
        dialog.dismiss();
        // Set before stopping, so the flag is already true when onSaved reports the file.
        discarded = true;
        stopRecordingUi();
        if (callback != null) {
            callback.run();
        }
    }

    private void requestRecordPermission(String[] permarray, DialogInterface dialog, int which) {
        // The request code 2020 is what onRequestPermissionsResult matches.
        permissionHelper.requestPermissions(permarray, 2020);
    }

    private void dismissSaveDialog(DialogInterface dialog, int which) {
        // Only closes the dialog; the recording was already stopped when the dialog was shown.
        saveDialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(reqCode, permissions, grantResults);
        if (reqCode == 2020) {
            String[] permarray = new String[]{Manifest.permission.RECORD_AUDIO};
            if (permissionHelper.hasAllPermissions(permarray)) {
                // A grant continues into starting only when the request came from the record
                // button.
                if (pendingPermission) {
                    pendingPermission = false;
                    checkNotificationAndStart();
                }
            } else {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.permission_to_recorder)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.sure, (dialog, which) ->
                                requestPermissionAgain(permarray, dialog, which))
                        .setCancelable(false)
                        .show();
            }
        }
    }

    private void requestPermissionAgain(String[] permarray, DialogInterface dialog, int which) {
        // Requests again only when requestOrOpenSettings returns true.
        if (permissionHelper.requestOrOpenSettings(permarray)) {
            permissionHelper.requestPermissions(permarray, 2020);
        }
    }

    private void onNavigateUp(View v) {
        // The toolbar's up arrow takes the same confirm-then-finish path as the back button.
        exitWithConfirm();
    }

    private void stopRecordingUi() {
        // Stops and then finishes the recording, removes the session watchers and hides save and
        // give-up until the next onStarted.
        recorder.stopRecording(this);
        recorder.finishRecording();
        unregisterReceiver();
        saveButton.setClickable(false);
        giveUpButton.setClickable(false);
        saveButton.setVisibility(View.INVISIBLE);
        giveUpButton.setVisibility(View.INVISIBLE);
    }

    private void handleCallState(int state) {
        // Only a ringing call pauses recording; nothing here resumes it when the call ends.
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            recorder.pauseRecording();
        }
    }

    private void showSettingTip() {
        // Created once per activity, so the tip is added only on the first menu creation.
        if (configTip == null) {
            configTip = new GuideHelper(this);
            configTip.addItem("record_config", R.id.action_setting,
                    R.string.tap_record_config, 0).showForView(getWindow().getDecorView());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (recorder != null) {
            // Every stop of this screen calls beginRecording with the activity, whatever the
            // recorder state.
            recorder.beginRecording(this);
        }
    }

    private void applyAnimatedAlpha(ValueAnimator animation) {
        // The animator's 0 to 1 values are used directly as the button's alpha.
        recordButton.setAlpha((Float) animation.getAnimatedValue());
    }

}
