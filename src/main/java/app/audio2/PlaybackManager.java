/*
 * Holds one shared playlist, current index, play mode and speed, and turns user actions into
 * MusicPlayerService calls on the App instance. It also passes player events on to every
 * registered PlaybackListener. Navigation methods adjust playIndex and then go through
 * playCurrent. That method starts the service with the track's path and name and reports
 * onTrackChanged. The playing and stopped flags decide whether resume and seekTo restart the
 * current track or forward to the running service.
 */
package app.audio2;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.solvavan.supersound.App;
import com.solvavan.supersound.service.MusicPlayerService;

import java.util.ArrayList;
import java.util.List;

import kotlin.random.Random;
import app.model.AudioFile;
import app.media.NotificationHelper;

public class PlaybackManager implements MediaPlayer.OnCompletionListener {

    private PlaybackManager() {
    }

    public static PlaybackManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder idiom creates the single instance on the first getInstance call, and JVM class
     * initialisation guarantees it is built exactly once.
     */
    private static class InstanceHolder {
        private static final PlaybackManager instance = new PlaybackManager();
    }

    /**
     * The list reference is stored as given, and removeTrack compares it by identity with
     * MediaManager's audio list.
     */
    private List<AudioFile> playlist;

    private boolean playing;
    /**
     * Set by stop and by removeTrack on a paused deleted track, and cleared only in playCurrent,
     * so resume and seekTo restart playback through playCurrent while it is true.
     */
    private boolean stopped;
    /**
     * Set in playCurrent and cleared by stop and setPlaylist; removeTrack compares a removed
     * track's path against it.
     */
    private String currentPath;
    private int playIndex;
    // 0 and 1 step through the list in order (1 repeats the track on completion), other values pick at random
    private int playMode = 0;
    private float speed = 1.0f;

    private int audioSessionId;

    private final List<PlaybackListener> listeners = new ArrayList<>();

    public void addListener(PlaybackListener l) {
        listeners.add(l);
    }

    public void removeListener(PlaybackListener l) {
        listeners.remove(l);
    }

    /**
     * While playing with a valid index, this only re-announces the current track without
     * restarting it. An out-of-range index is reset to 0 before replaying, and when not playing
     * the current track is started.
     */
    public void onStopped() {
        if (playing) {
            if (playIndex >= 0 && playIndex < playlist.size()) {
                AudioFile data = playlist.get(playIndex);
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onTrackChanged(data);
                }
                return;
            }
            playIndex = 0;
        }
        playCurrent();
    }

    public void onReady() {
    }

    public void onServicePaused(int duration) {
        playing = false;
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPaused();
        }
    }

    /**
     * The session id is cached here so getAudioSessionId can return it later.
     */
    public void handlePlayerPrepared(MediaPlayer mp, Bitmap cover) {
        audioSessionId = mp.getAudioSessionId();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onTrackPrepared(mp, cover);
        }
    }

    public void dispatchProgress(int currPos, int duration) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPlayProgress(currPos, duration);
        }
    }

    public int getAudioSessionId() {
        return audioSessionId;
    }

    public void start() {
        playing = true;
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onStart();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Listeners hear about completion before the stopped check, so they are told even when no
        // further track will start.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onCompleted();
        }
        if (stopped) {
            return;
        }
        if (playMode == 1) {
            playCurrent();
        } else {
            playNext();
        }
    }

    public void stop() {
        playing = false;
        stopped = true;
        currentPath = null;
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onStopped();
        }
    }

    /**
     * A path match with the current track is handled as deletion of the playing song. If still
     * playing, playCurrent starts whatever now sits at playIndex. If paused, the track at
     * playIndex is announced as paused and marked stopped, so the next resume starts it.
     */
    public void removeTrack(AudioFile data) {
        if (stopped || playlist == null || playlist.isEmpty() || data == null) {
            return;
        }
        String path = data.getPath();
        if (playIndex < 0 || playIndex >= playlist.size()) {
            playIndex = 0;
        }
        if (path.equals(currentPath)) { // 当前播放歌曲被删除了
            if (isPlaying()) {
                playCurrent();
            } else {
                data = getCurrentTrack();
                if (data == null) {
                    handleEmptyPlaylist();
                } else {
                    stopped = true;
                    for (int i = 0; i < listeners.size(); i++) {
                        PlaybackListener l = listeners.get(i);
                        l.onTrackChanged(data);
                        l.onPaused();
                    }
                }
            }
            return;
        }
        int index = playlist.indexOf(data);
        // The index shift applies only when the active playlist is MediaManager's own list object.
        // For example, with playIndex 5 and the removed item at index 2, playIndex becomes 4.
        if (playlist == MediaManager.getInstance().getAudios()) {
            if (index < playIndex) {
                playIndex--;
            }
        }
    }

    public void pause() {
        MusicPlayerService.pause(App.instance);
    }

    public void resume() {
        if (stopped) {
            playCurrent();
        } else {
            MusicPlayerService.resume(App.instance);
        }
    }

    public void seekTo(int position) {
        if (stopped) {
            playCurrent();
        } else {
            MusicPlayerService.seekTo(App.instance, position);
        }
    }

    /**
     * In order modes with 3 tracks and playIndex 2, the index becomes 3, fails the range check and
     * wraps to 0.
     */
    public void playNext() {
        if (playlist == null || playlist.isEmpty()) {
            handleEmptyPlaylist();
            return;
        }
        if (playMode == 0 || playMode == 1) {
            playIndex++;
        } else {
            pickRandomIndex();
        }
        if (playIndex < 0 || playIndex >= playlist.size()) {
            playIndex = 0;
        }
        playCurrent();
    }

    /**
     * In order modes, stepping back from index 0 gives -1, which wraps to the last index (size -
     * 1).
     */
    public void playPrevious() {
        if (playlist == null || playlist.isEmpty()) {
            handleEmptyPlaylist();
            return;
        }
        if (playMode == 0 || playMode == 1) {
            playIndex--;
        } else {
            pickRandomIndex();
        }
        if (playIndex < 0 || playIndex >= playlist.size()) {
            playIndex = playlist.size() - 1;
        }
        playCurrent();
    }

    public void setPlayMode(int mode) {
        playMode = mode;
    }

    public void setPlaylist(List<AudioFile> playlist, int index, boolean play) {
        // diff is false only for the same list object with the same index. In that case playback
        // is not restarted, and currentPath is still cleared.
        boolean diff = !(this.playlist != null && this.playlist == playlist && index == playIndex);
        this.playlist = playlist;
        currentPath = null;
        if (index >= 0 && diff) {
            playIndex = index;
            if (playing || play) {
                playCurrent();
            }
        }
        // A negative index argument leaves the old playIndex, which is clamped to 0 here.
        if (playIndex < 0) {
            playIndex = 0;
        }
    }

    public void setSpeed(float speed) {
        // Exact float equality skips the service update when the speed is unchanged.
        if (this.speed == speed) {
            return;
        }
        this.speed = speed;
        MusicPlayerService.updateSpeed(App.instance);
    }

    public boolean isServiceAlive(Context context) {
        return NotificationHelper.areNotificationsEnabled(context);
    }

    public void handleEmptyPlaylist() {
        MusicPlayerService.stop(App.instance);
    }

    private AudioFile getCurrentTrack() {
        if (playlist != null && !playlist.isEmpty()) {
            // This resets only -1 or indexes past the end to 0, and it changes playIndex as a side
            // effect.
            if (playIndex == -1 || playIndex >= playlist.size()) {
                playIndex = 0;
            }
            return playlist.get(playIndex);
        }
        return null;
    }

    public void stopService() {
        MusicPlayerService.stopService(App.instance);
    }

    private void pickRandomIndex() {
        if (playlist == null || playlist.isEmpty()) {
            playIndex = 0;
        } else {
            // Picks uniformly in [0, size), so the same track can be picked again.
            playIndex = Random.Default.nextInt(playlist.size());
        }
    }

    private void playCurrent() {
        // stopped is cleared even when the playlist turns out empty and the service is stopped
        // instead.
        stopped = false;
        AudioFile audioFile = getCurrentTrack();
        if (audioFile == null) {
            handleEmptyPlaylist();
        } else {
            currentPath = audioFile.getPath();
            MusicPlayerService.play(App.instance, audioFile.getPath(), audioFile.getName());
            playing = true;
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onTrackChanged(audioFile);
            }
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getPlayMode() {
        return playMode;
    }

    public float getSpeed() {
        return speed;
    }

    public interface PlaybackListener {
        void onTrackPrepared(MediaPlayer mp, Bitmap cover);

        void onCompleted();

        void onPaused();

        void onStopped();

        void onStart();

        /**
         * dispatchProgress passes the current position and duration in these two parameters.
         */
        void onPlayProgress(int playIndex, int total);

        void onTrackChanged(AudioFile data);
    }
}
