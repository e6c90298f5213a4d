/*
 * Shows or removes the recording notification on command. showNotification and hideNotification
 * start this service with the extra "ak" set to 1 or 2, and do nothing when notifications are
 * disabled. On 1, onStartCommand puts the service in the foreground with a notification that opens
 * the recorder screen; on 2, it cancels that notification and stops the service. Binding is not
 * supported.
 */
package com.solvavan.recorder.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import androidx.annotation.Nullable;

import app.media.NotificationHelper;

public class VoiceRecordService extends Service {
    private NotificationHelper helper;

    private Intent buildViewIntent() {
        // The tap intent views the in-app recorder URI; FLAG_ACTIVITY_NEW_TASK is needed to start
        // an activity from a service context.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("inapp://super.ae/recorder"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void showNotification(Context context) {
        if (NotificationHelper.areNotificationsEnabled(context)) {
            Intent intent = new Intent(context, VoiceRecordService.class);
            intent.putExtra("ak", 1);
            context.startService(intent);
        }

    }

    public static void hideNotification(Context context) {
        if (NotificationHelper.areNotificationsEnabled(context)) {
            Intent intent = new Intent(context, VoiceRecordService.class);
            intent.putExtra("ak", 2);
            context.startService(intent);
        }
    }

    private void dismissNotification() {
        // The helper is created lazily here too, because a hide can be the first command a fresh
        // service instance receives.
        if (helper == null) {
            helper = new NotificationHelper();
        }
        helper.cancel("channel_edit", 3);
        stopSelf();
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        if (intent != null) {
            // The default of 0 means an intent without the extra does nothing.
            int action = intent.getIntExtra("ak", 0);
            if (action == 1) {
                if (helper == null) {
                    helper = new NotificationHelper();
                }
                helper.startRecordForeground(this, true, buildViewIntent());
            } else if (action == 2) {
                dismissNotification();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
