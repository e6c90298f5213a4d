package com.solvavan.supersound.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.content.ContextCompat;

import java.io.IOException;

import app.audio2.PlaybackManager;
import app.media.NotificationHelper;

/**
 * Plays one file at a time with MediaPlayer for PlaybackManager, which owns the playlist, the
 * index and the mode. Commands arrive as the int extra "music_action_key": the statics below send
 * 1 play a file, 2 resume, 4 seek, 5 pause, 6 stop, 10 speed; the music notification sends 2 play,
 * 5 pause, 7 previous, 8 next, 9 close and 3 when it is dismissed. Results go back through
 * PlaybackManager: handlePlayerPrepared, start, dispatchProgress, onServicePaused, onCompletion,
 * stop, and onStopped when a resume or seek finds no player.
 */
public class MusicPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String KEY_ACTION = "music_action_key";
    private static final String KEY_PATH = "music_path";
    private static final String KEY_NAME = "music_name";
    private static final String KEY_POSITION = "music_position";

    private static final int ACTION_PLAY_FILE = 1;
    private static final int ACTION_RESUME = 2;
    private static final int ACTION_DISMISS = 3;
    private static final int ACTION_SEEK = 4;
    private static final int ACTION_PAUSE = 5;
    private static final int ACTION_STOP = 6;
    private static final int ACTION_PREVIOUS = 7;
    private static final int ACTION_NEXT = 8;
    private static final int ACTION_CLOSE = 9;
    private static final int ACTION_SPEED = 10;

    private static final long PROGRESS_INTERVAL_MS = 500;

    /**
     * True from the first command sent until onDestroy. Commands that only act on a running
     * player (pause, stop, speed) are not sent while it is false, so they never start the
     * service just to do nothing.
     */
    private static boolean running;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared) {
                PlaybackManager.getInstance().dispatchProgress(player.getCurrentPosition(), player.getDuration());
                if (player.isPlaying()) {
                    handler.postDelayed(this, PROGRESS_INTERVAL_MS);
                }
            }
        }
    };

    private NotificationHelper notificationHelper;
    private MediaSessionCompat mediaSession;

    private MediaPlayer player;
    private boolean prepared;
    // Cleared by a pause that arrives while the file is still preparing.
    private boolean playWhenReady;
    private String title;
    private String artist;
    private Bitmap cover;

    public static void play(Context context, String path, String name) {
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.putExtra(KEY_ACTION, ACTION_PLAY_FILE);
        intent.putExtra(KEY_PATH, path);
        intent.putExtra(KEY_NAME, name);
        // The service posts its notification as soon as it handles this command. A service that
        // is already up (the next track after a completion, the notification's buttons) gets a
        // plain start: a new foreground start may be refused while the app is in the background.
        if (running) {
            context.startService(intent);
        } else {
            running = true;
            ContextCompat.startForegroundService(context, intent);
        }
    }

    public static void pause(Context context) {
        sendIfRunning(context, ACTION_PAUSE);
    }

    public static void resume(Context context) {
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.putExtra(KEY_ACTION, ACTION_RESUME);
        running = true;
        context.startService(intent);
    }

    public static void seekTo(Context context, int position) {
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.putExtra(KEY_ACTION, ACTION_SEEK);
        intent.putExtra(KEY_POSITION, position);
        running = true;
        context.startService(intent);
    }

    public static void stop(Context context) {
        sendIfRunning(context, ACTION_STOP);
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, MusicPlayerService.class));
    }

    /**
     * The service reads the new value from PlaybackManager.getSpeed(); a service that is not
     * running picks it up when the next file starts.
     */
    public static void updateSpeed(Context context) {
        sendIfRunning(context, ACTION_SPEED);
    }

    private static void sendIfRunning(Context context, int action) {
        if (!running) {
            return;
        }
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.putExtra(KEY_ACTION, action);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients only start the service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        notificationHelper = new NotificationHelper();
        mediaSession = new MediaSessionCompat(this, "MusicPlayerService");
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                resumePlayer();
            }

            @Override
            public void onPause() {
                pausePlayer();
            }

            @Override
            public void onSkipToNext() {
                PlaybackManager.getInstance().playNext();
            }

            @Override
            public void onSkipToPrevious() {
                PlaybackManager.getInstance().playPrevious();
            }

            @Override
            public void onSeekTo(long pos) {
                seekPlayer((int) pos);
            }

            @Override
            public void onStop() {
                close();
            }
        });
        mediaSession.setActive(true);
        PlaybackManager.getInstance().onReady();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            switch (intent.getIntExtra(KEY_ACTION, 0)) {
                case ACTION_PLAY_FILE:
                    playFile(intent.getStringExtra(KEY_PATH), intent.getStringExtra(KEY_NAME));
                    break;
                case ACTION_RESUME:
                    resumePlayer();
                    break;
                case ACTION_SEEK:
                    seekPlayer(intent.getIntExtra(KEY_POSITION, 0));
                    break;
                case ACTION_PAUSE:
                    pausePlayer();
                    break;
                case ACTION_PREVIOUS:
                    PlaybackManager.getInstance().playPrevious();
                    break;
                case ACTION_NEXT:
                    PlaybackManager.getInstance().playNext();
                    break;
                case ACTION_SPEED:
                    applySpeed();
                    break;
                case ACTION_STOP:
                case ACTION_CLOSE:
                case ACTION_DISMISS:
                    close();
                    break;
            }
        }
        // Without a command to replay, a restarted service would only sit idle.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        boolean hadPlayer = player != null;
        releasePlayer();
        mediaSession.setActive(false);
        mediaSession.release();
        if (hadPlayer) {
            PlaybackManager.getInstance().stop();
        }
        super.onDestroy();
    }

    private void playFile(String path, String name) {
        releasePlayer();
        title = name;
        readTags(path);
        playWhenReady = true;
        // Foreground before the slow part, within the time startForegroundService allows.
        showNotification(true);

        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            failPlayback();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        PlaybackManager.getInstance().handlePlayerPrepared(mp, cover);
        if (playWhenReady) {
            startPlayer();
        } else {
            PlaybackManager.getInstance().onServicePaused(mp.getDuration());
            showNotification(false);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTask);
        PlaybackManager.getInstance().dispatchProgress(mp.getDuration(), mp.getDuration());
        // PlaybackManager repeats or advances, which comes back here as a new file to play.
        PlaybackManager.getInstance().onCompletion(mp);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        failPlayback();
        // Handled: MediaPlayer must not report a completion, which would advance the playlist.
        return true;
    }

    /**
     * Drops the player and tells PlaybackManager playback stopped. The notification stays, paused,
     * so its play button retries the track (PlaybackManager restarts it through onStopped).
     */
    private void failPlayback() {
        releasePlayer();
        PlaybackManager.getInstance().stop();
        showNotification(false);
    }

    private void startPlayer() {
        player.start();
        applySpeed();
        PlaybackManager.getInstance().start();
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
        showNotification(true);
    }

    private void resumePlayer() {
        if (player == null) {
            // Nothing loaded (first start, or after close or an error): PlaybackManager decides
            // what to play.
            PlaybackManager.getInstance().onStopped();
        } else if (!prepared) {
            playWhenReady = true;
        } else if (!player.isPlaying()) {
            startPlayer();
        }
    }

    private void pausePlayer() {
        if (player == null) {
            return;
        }
        if (!prepared) {
            playWhenReady = false;
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        }
        handler.removeCallbacks(progressTask);
        PlaybackManager.getInstance().onServicePaused(player.getDuration());
        showNotification(false);
    }

    private void seekPlayer(int position) {
        if (player == null) {
            PlaybackManager.getInstance().onStopped();
        } else if (prepared) {
            player.seekTo(position);
            PlaybackManager.getInstance().dispatchProgress(position, player.getDuration());
            updateSessionState();
        }
    }

    /**
     * MediaPlayer starts playing when given a non-zero speed, so the speed is only set on a
     * playing player; startPlayer sets it again on every start.
     */
    private void applySpeed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || player == null || !prepared
                || !player.isPlaying()) {
            return;
        }
        try {
            // Fields left unset (pitch) keep their current values.
            player.setPlaybackParams(new PlaybackParams()
                    .setSpeed(PlaybackManager.getInstance().getSpeed()));
        } catch (IllegalStateException | IllegalArgumentException e) {
            // The device's decoder does not support this speed; playback goes on at the old one.
        }
    }

    private void close() {
        releasePlayer();
        PlaybackManager.getInstance().stop();
        stopForeground(true);
        stopSelf();
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    /**
     * Artist and embedded cover art for the notification and for handlePlayerPrepared. A file
     * without tags leaves both empty.
     */
    private void readTags(String path) {
        artist = null;
        cover = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            byte[] picture = retriever.getEmbeddedPicture();
            if (picture != null) {
                cover = BitmapFactory.decodeByteArray(picture, 0, picture.length);
            }
        } catch (RuntimeException e) {
            // Unreadable tags: playback still tries the file.
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                // Nothing left to free.
            }
        }
    }

    private void showNotification(boolean isPlaying) {
        updateSessionState();
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        notificationHelper.startMusicForeground(this, title, artist == null ? "" : artist, cover,
                isPlaying, open, mediaSession);
    }

    private void updateSessionState() {
        boolean playing = player != null && prepared && player.isPlaying();
        long position = player != null && prepared ? player.getCurrentPosition() : 0;
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SEEK_TO
                        | PlaybackStateCompat.ACTION_STOP)
                .setState(playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED,
                        position, playing ? PlaybackManager.getInstance().getSpeed() : 0f)
                .build());
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, player != null && prepared ? player.getDuration() : -1)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, cover)
                .build());
    }
}
