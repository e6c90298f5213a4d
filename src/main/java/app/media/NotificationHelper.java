/*
 * Builds and posts the app's foreground-service notifications: music playback with media controls,
 * audio editing progress, and voice recording. The constructor registers three silent,
 * non-vibrating channels on Android O and later; each builder targets one of them and is posted
 * through startForeground under a fixed id (1 music, 3 recording, 4 editing). lastUpdateTimes
 * keeps the time each id was first built so rebuilt notifications keep their original timestamp,
 * and cancel forgets it so the next one gets a fresh time. Static helpers check whether
 * notifications are enabled and open the system's per-app notification settings with request code
 * 160.
 */
package app.media;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.SparseLongArray;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.solvavan.recorder.AudioRecorderService;
import com.solvavan.supersound.App;
import com.solvavan.supersound.service.MusicPlayerService;

import java.util.ArrayList;
import java.util.List;

import v89.solvavan.supersound.R;

public class NotificationHelper {

    private final NotificationManager notificationManager;
    /**
     * Maps a notification id to the time in milliseconds first given to setWhen; an entry stays
     * until cancel deletes it.
     */
    private SparseLongArray lastUpdateTimes;

    private final String musicChannelName = MediaUtils.getString(R.string.music);
    private final String musicChannelDesc = MediaUtils.getString(R.string.play_music);

    public NotificationHelper() {
        notificationManager = (NotificationManager) App.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; on older versions the channel ids passed to the
        // builders are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> channels = new ArrayList<>(3);
            NotificationChannel channelMusic = new NotificationChannel("channel_music",
                    musicChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            channelMusic.setDescription(musicChannelDesc);
            channelMusic.enableVibration(false);
            // A null sound makes the channel silent; vibration is also off on every channel
            // created here.
            channelMusic.setSound(null, Notification.AUDIO_ATTRIBUTES_DEFAULT);

            NotificationChannel channelEdit = new NotificationChannel("channel_edit", MediaUtils.getString(R.string.edit), NotificationManager.IMPORTANCE_DEFAULT);
            channelEdit.setDescription(MediaUtils.getString(R.string.edit_audio));
            channelEdit.enableVibration(false);
            channelEdit.setSound(null, Notification.AUDIO_ATTRIBUTES_DEFAULT);

            NotificationChannel channelSilent = new NotificationChannel("channel_silent", MediaUtils.getString(R.string.voice_record), NotificationManager.IMPORTANCE_DEFAULT);
            channelSilent.setDescription(MediaUtils.getString(R.string.voice_record));
            channelSilent.enableVibration(false);
            channelSilent.setSound(null, Notification.AUDIO_ATTRIBUTES_DEFAULT);

            channels.add(channelMusic);
            channels.add(channelEdit);
            channels.add(channelSilent);
            notificationManager.createNotificationChannels(channels);
        }
        // Created last, after the channels, and used by the edit and music builders.
        lastUpdateTimes = new SparseLongArray();
    }

    public static boolean areNotificationsEnabled(Context context) {
        if (context == null) return false;

        // Uses the compat wrapper so the check works on every API level; a null context counts as
        // disabled.
        NotificationManagerCompat notification = NotificationManagerCompat.from(context);
        return notification.areNotificationsEnabled();
    }

    /**
     * The key is also the request code, so each action gets its own PendingIntent; intents that
     * differ only in extras would otherwise be matched and share one.
     */
    private PendingIntent createMusicPendingIntent(int key) {
        Intent intent = new Intent(App.instance, MusicPlayerService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The service receives the action through the "music_action_key" extra.
        intent.putExtra("music_action_key", key);
        return PendingIntent.getService(App.instance, key, intent, MediaUtils.getPendingIntentFlags(true));
    }

    /**
     * Same scheme as the music intents, but aimed at the recorder service and the "action_key"
     * extra.
     */
    private PendingIntent createRecorderPendingIntent(int key) {
        Intent intent = new Intent(App.getContext(), AudioRecorderService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("action_key", key);
        return PendingIntent.getService(App.getContext(), key, intent, MediaUtils.getPendingIntentFlags(true));
    }

    private Notification buildEditNotification(Context context, Intent intent,
                                               boolean isProcessing, boolean success) {
        Intent i;
        // A null intent is replaced by an empty one so a PendingIntent can still be made.
        if (intent == null) {
            i = new Intent();
        } else {
            i = intent;
        }
        PendingIntent pendingIntent;
        // From Android O the tap starts a foreground service; earlier versions use a plain service
        // start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            pendingIntent = PendingIntent.getForegroundService(App.getContext(), 4, i, MediaUtils.getPendingIntentFlags(false));
        else
            pendingIntent = PendingIntent.getService(App.getContext(), 4, i, MediaUtils.getPendingIntentFlags(false));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_edit")
                .setSmallIcon(R.drawable.icon_small_notify)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        // -1 means no time stored yet for id 4; the first build stores now, and later rebuilds
        // reuse it until cancel removes it.
        long lastTime = lastUpdateTimes.get(4, -1);
        if (lastTime < 0) {
            lastTime = System.currentTimeMillis();
            lastUpdateTimes.put(4, lastTime);
        }
        builder.setWhen(lastTime).setOngoing(true);
        // Text is chosen in order: processing while still running, otherwise the success or
        // failure message.
        int content = isProcessing ?
                R.string.processing : success ?
                R.string.notification_task_success : R.string.notification_task_fail;
        builder.setAutoCancel(false)
                .setShowWhen(true).setOnlyAlertOnce(true)
                .setVibrate(new long[]{500, 1000, 500})
                .setContentIntent(pendingIntent)
                .setContentTitle(MediaUtils.getString(v89.solvavan.supersound.R.string.app_name))
                .setContentText(MediaUtils.getString(content));
        return builder.build();
    }

    private Notification buildRecordNotification(Context context, boolean isRecording, Intent intent) {
        Intent i;
        if (intent == null) {
            i = new Intent();
        } else {
            i = intent;
        }
        // Tapping the recording notification opens an activity with request code 3.
        PendingIntent pendingIntent = PendingIntent.getActivity(App.getContext(), 3, i, MediaUtils.getPendingIntentFlags(false));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_silent")
                .setSmallIcon(R.drawable.icon_small_notify)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));

        // The recording notification shows no time and does not use lastUpdateTimes.
        builder.setShowWhen(false).setOnlyAlertOnce(true).setOngoing(true);
        builder.setAutoCancel(false).setShowWhen(false)
                .setSound(null)
                .setVibrate(null)
                .setContentIntent(pendingIntent)
                .setContentTitle(MediaUtils.getString(v89.solvavan.supersound.R.string.app_name))
                .setContentText(MediaUtils.getString(isRecording ? R.string.audio_recording : R.string.record_paused))
                .setDeleteIntent(createRecorderPendingIntent(4));
        return builder.build();
    }

    private Notification buildMusicNotification(Context context, Intent intent, MediaSessionCompat mediaSession,
                                                String title, String author, Bitmap icon, boolean isPlaying) {
        Intent i;
        if (intent == null) {
            i = new Intent();
        } else {
            i = intent;
        }
        // Request code 1 for the tap intent that opens an activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(App.instance, 1, i, MediaUtils.getPendingIntentFlags(true));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_music").setSmallIcon(R.drawable.stat_notify_msg)
                .setLargeIcon(icon == null ? BitmapFactory.decodeResource(context.getResources(), R.drawable.sp_logo) : icon);

        // Same fixed-time scheme as the edit notification, under id 1.
        long lastTime = lastUpdateTimes.get(1, -1);
        if (lastTime < 0) {
            lastTime = System.currentTimeMillis();
            lastUpdateTimes.put(1, lastTime);
        }
        builder.setWhen(lastTime).setOnlyAlertOnce(true).setOngoing(true);
        builder.setAutoCancel(false).setShowWhen(false)
                .setSound(null)
                .setVibrate(null)
                .setContentIntent(pendingIntent)
                .setContentTitle("\n" + title)
                .setContentText(author)
                .addAction(R.drawable.ic_svg_prev, "", createMusicPendingIntent(7))
                .addAction(isPlaying ? R.drawable.ic_svg_pause : R.drawable.ic_svg_start, "",
                        isPlaying ? createMusicPendingIntent(5) : createMusicPendingIntent(2))
                .addAction(R.drawable.ic_svg_next, "", createMusicPendingIntent(8))
                .addAction(R.drawable.ic_svg_close, "", createMusicPendingIntent(9))
                .setDeleteIntent(createMusicPendingIntent(3));

        // mediaSession must not be null, since its token is read here.
        MediaStyle mediaStyle = new MediaStyle();
        mediaStyle.setMediaSession(mediaSession.getSessionToken())
                .setShowCancelButton(true)
                .setCancelButtonIntent(createMusicPendingIntent(9));
        // The compact view shows actions 0 to 2, so close appears only in the expanded view or as
        // the cancel button.
        mediaStyle.setShowActionsInCompactView(0, 1, 2);
        builder.setStyle(mediaStyle).setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        return builder.build();
    }

    public static boolean isSettingsResult(int requestCode) {
        // 160 is the request code openNotificationSettings uses with startActivityForResult.
        return requestCode == 160;
    }

    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");

        intent.putExtra(":settings:show_fragment", "com.android.settings.notification.AppNotificationSettings");

        // Older settings screens read "app_package"; from O the package goes in the platform's
        // APP_PACKAGE extra, and the uid is added in both cases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        // Only an Activity can receive a result back; other contexts need FLAG_ACTIVITY_NEW_TASK
        // to start an activity and get no result.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 160);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void cancel(String tag, int id) {
        // Dropping the stored time lets the next notification under this id take a fresh
        // timestamp.
        lastUpdateTimes.delete(id);
        notificationManager.cancel(tag, id);
    }

    public void startEditForeground(Service service, Intent intent,
                                    boolean isProcessing, boolean success) {
        // Editing notifications always use id 4, matching the id the edit builder keeps in
        // lastUpdateTimes.
        service.startForeground(4, buildEditNotification(App.getContext(), intent, isProcessing, success));
    }

    public void startMusicForeground(Service service, String musicName,
                                     String musicAuthor, Bitmap icon,
                                     boolean isPlaying, Intent intent, MediaSessionCompat mediaSession) {
        service.startForeground(1, buildMusicNotification(service, intent, mediaSession,
                musicName, musicAuthor, icon, isPlaying));
    }

    public void startRecordForeground(Service service, boolean isRecording, Intent intent) {
        service.startForeground(3, buildRecordNotification(service, isRecording, intent));
    }
}
