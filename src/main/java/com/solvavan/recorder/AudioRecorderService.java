/*
 * Relays commands from start intents to the shared RecorderManager singleton and keeps the
 * recorder notification in step with recorder events. The service subscribes itself as a recorder
 * listener, and its onStarted and onPaused callbacks refresh the notification. A saved file, the
 * unsubscribe action or destruction removes the listener again. The notification refreshes only
 * after the subscribe action has run, because the callbacks reach the service only while it is
 * registered.
 */
package com.solvavan.recorder;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import listener.RecorderListener;
import recording.RecorderManager;

import java.io.File;

/**
 * Started service driven by the int extra "action_key": 1 shows the notification and subscribes, 2
 * toggles recording, 3 finishes the recording, 4 unsubscribes and leaves the foreground. A missing
 * extra reads as 0 and, like any unknown value, does nothing.
 */
public class AudioRecorderService extends Service implements RecorderListener {

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients can only start this service, never bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final int action = intent.getIntExtra("action_key", 0);
            switch (action) {
                case 1:
                    RecorderManager.getInstance().showNotification(this);
                    RecorderManager.getInstance().addListener(this);
                    break;
                case 2:
                    RecorderManager.getInstance().toggleRecording();
                    break;
                case 3:
                    RecorderManager.getInstance().finishRecording();
                    break;
                case 4:
                    RecorderManager.getInstance().removeListener(this);
                    stopForeground(true);
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Removing the listener here too stops the singleton from keeping a reference to a
        // destroyed service when neither action 4 nor a save ran first.
        RecorderManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onError(int type, String msg) {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onPaused() {
        RecorderManager.getInstance().updateNotification(this);
    }

    @Override
    public void onProgress(short amplitude, long elapsedMillis, long fileSize) {

    }

    @Override
    public void onStarted() {
        RecorderManager.getInstance().updateNotification(this);
    }

    @Override
    public void onSaved(File file, long size, long duration) {
        // A saved file ends the session just as action 4 does: the service stops listening and
        // leaves the foreground, and passing true also removes its notification.
        RecorderManager.getInstance().removeListener(this);
        stopForeground(true);
    }
}
