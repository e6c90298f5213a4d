/*
 * Plays a multi-track mix in sync against a wall-clock timeline. Position is
 * System.currentTimeMillis minus a start time and the accumulated pause time. A main-thread ticker
 * compares it with the duration every 100 ms and either finishes or tells each of five
 * TrackPlayers where the playhead is. prepare() turns each MixTrack's items into ClipInfo entries
 * timed in ms. Each TrackPlayer drives one MediaPlayer and loads a new source when the playhead
 * enters a new clip. Callbacks report start, pause and completion, and a progress listener gets
 * the position on each tick.
 */
package com.solvavan.supersound.view.mix;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.download.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MixPlayer implements EventBus.Callback {

    /**
     * paused and running differ: running is false until startPlayback and again after a finish or
     * reset, and seek() shifts the live clock only while running.
     */
    private boolean paused = true;
    private long startTime, pauseStartTime, totalPaused;
    private long duration;
    /**
     * Holds the negative of a seek made before playback starts; startPlayback adds it to startTime
     * so playback begins at that offset.
     */
    private long seekOffset;
    private boolean running;
    private PlaybackCallback callback;
    private ProgressListener progressListener;
    private ArrayList<TrackPlayer> tracks;
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // The tick is reposted before any work; on the finish path reset() removes this
            // pending post, which ends the loop.
            handler.postDelayed(ticker, 100L);
            long pos = getPosition();
            if (pos >= duration) {
                onFinish();
            } else {
                seekTracks(pos, false);
                if (progressListener != null)
                    progressListener.onProgress(pos, duration);
            }
        }
    };
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MixPlayer() {
        initTracks();
    }

    private void pauseTracks() {
        for (TrackPlayer player : tracks) {
            player.pausePlayer();
        }
    }

    private void initTracks() {
        tracks = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            tracks.add(new TrackPlayer());
        }
    }

    private void seekTracks(long pos, boolean startPlay) {
        for (int i = 0; i < tracks.size(); i++) {
            TrackPlayer player = tracks.get(i);
            player.update(pos, startPlay);
        }
    }

    long getPosition() {
        // While paused, the clock freezes at pauseStartTime. When playing with startTime 10000,
        // totalPaused 2000 and now 15000, the position is 3000.
        return isPaused()
                ? (pauseStartTime - startTime - totalPaused)
                : (System.currentTimeMillis() - startTime - totalPaused);
    }

    public boolean isPaused() {
        return paused;
    }

    void onFinish() {
        reset();
        running = false;
        if (callback != null)
            callback.onComplete();

        if (progressListener != null)
            progressListener.onProgress(0, duration);
    }

    public void pause() {
        if (paused)
            return;
        pauseTracks();
        paused = true;
        handler.removeCallbacks(ticker);
        pauseStartTime = System.currentTimeMillis();
        if (callback != null)
            callback.onPause();
    }

    public void release() {
        handler.removeCallbacks(ticker);
        for (TrackPlayer player : tracks) {
            player.releasePlayer();
        }
    }

    public void reset() {
        pauseTracks();
        paused = true;
        running = false;
        handler.removeCallbacks(ticker);
        pauseStartTime = 0;
        totalPaused = 0;
        startTime = 0;
        seekOffset = 0;
    }

    public void start() {
        // A startTime of 0 marks a fresh start after construction or reset; otherwise this resumes
        // and adds the length of the pause to totalPaused.
        if (startTime == 0) {
            startPlayback();
        } else {
            paused = false;
            handler.post(ticker);
            if (pauseStartTime != 0L) {
                totalPaused += System.currentTimeMillis() - pauseStartTime;
                pauseStartTime = 0L;
            }
            if (callback != null)
                callback.onStart();
        }
    }

    public void seek(long timeMs) {
        if (running) {
            // Shifts startTime so that getPosition returns timeMs: at position 3000, seeking to
            // 5000 moves startTime 2000 ms earlier, so the next getPosition call already reads
            // 5000.
            startTime = startTime - timeMs + getPosition();
            seekTracks(getPosition(), true);
        } else
            seekOffset = -timeMs;
    }

    public void prepare(ArrayList<MixTrack> tracks, int duration, int width, int leftInset) {
        // Read before loading so playback can continue from the same place on the new layout.
        int position = (int) getPosition();
        this.duration = duration;

        for (int i = 0; i < Math.min(this.tracks.size(), tracks.size()); i++) {
            this.tracks.get(i).load(tracks.get(i), duration, width, leftInset);
        }
        for (int i = tracks.size(); i < this.tracks.size(); i++) {
            this.tracks.get(i).clips.clear();
        }

        // If the new duration is not longer than the current position, everything is reset to zero
        // and paused; otherwise playback pauses and the tracks are seeked to the old position.
        if (position >= duration) {
            reset();
            if (callback != null) callback.onPause();
        } else {
            pause();
            seekTracks(position, true);
        }
    }

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void startPlayback() {
        pauseStartTime = 0L;
        totalPaused = 0L;
        startTime = System.currentTimeMillis() + seekOffset;
        seekOffset = 0L;
        paused = false;
        running = true;
        handler.post(ticker);
        if (callback != null)
            callback.onStart();
    }

    @Override
    public void onMessage(int id, int param1, int param2, Object param3) {

    }

    private static class ClipInfo {
        private String path;
        private int prevEnd;
        private int startMs;
        private int delayMs;
        private int clipStart;
        private int clipEnd;
        private float volume;
        private int fadeInMs;
        private int fadeOutMs;

        /**
         * The clip's audio starts on the track at prevEnd + delayMs, and before that point this
         * returns clipStart. For example, prevEnd 0, delayMs 8000 and clipStart 500 at trackMs
         * 10000 give 2500.
         */
        int toSourcePosition(int trackMs) {
            int delayed = trackMs - prevEnd - delayMs;
            return clipStart + (delayed > 0 ? delayed : 0);
        }

        /**
         * The fade-in is linear: volume 1, fadeInMs 2000 and offset 500 give 0.25. The fade-out
         * uses clipEnd minus the argument and is clamped at zero.
         */
        float volumeAt(int sourcePos) {
            int offset = sourcePos;
            if (offset < fadeInMs)
                return volume * offset / fadeInMs;
            int remaining = clipEnd - sourcePos;
            if (remaining < fadeOutMs)
                return Math.max(volume * remaining / fadeOutMs, 0f);
            return volume;
        }

    }

    private class TrackPlayer {
        private boolean prepared;
        /**
         * Index in clips of the source loaded into player; -1 makes the next update load a source.
         */
        private int currentIndex = -1;
        private final MediaPlayer player = new MediaPlayer();
        private final ArrayList<ClipInfo> clips = new ArrayList<>();

        private void onPrepared(float volume, int pos, boolean autoPlay, MediaPlayer mp) {
            prepared = true;
            this.player.setVolume(volume, volume);
            // isPaused is checked again because the mix may have paused while prepareAsync was
            // running.
            seekPlayer(pos, autoPlay && !isPaused());
        }

        /**
         * startMs holds each clip's right edge on the track in ms, so this finds the first clip
         * not yet finished at trackMs; -1 means the playhead is past all clips.
         */
        int findClipIndex(long trackMs) {
            for (int i = 0; i < clips.size(); i++) {
                ClipInfo clipInfo = clips.get(i);
                if (trackMs < clipInfo.startMs)
                    return i;
            }
            return -1;
        }

        void pausePlayer() {
            if (prepared && player.isPlaying())
                player.pause();
        }

        void releasePlayer() {
            prepared = false;
            player.release();
        }

        void play(String path, float volume, int startPos, boolean autoPlay) {
            // A missing path or file silences the player, and the previous source stays loaded.
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                try {
                    if (prepared && player.isPlaying())
                        player.stop();

                    prepared = false;
                    player.reset();
                    player.setDataSource(path);
                    player.setOnPreparedListener(mp -> onPrepared(volume, startPos, autoPlay, mp));
                    // Runs asynchronously, and prepared stays false until onPrepared, so seeks
                    // made before then are skipped.
                    player.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                pausePlayer();
                prepared = false;
            }
        }

        void seekPlayer(int pos, boolean autoPlay) {
            if (prepared) {
                player.seekTo(pos);
                if (autoPlay) {
                    player.start();
                } else if (player.isPlaying()) {
                    player.pause();
                }
            }
        }

        void update(long trackMs, boolean seek) {
            int index = findClipIndex(trackMs);
            if (index == -1) {
                pausePlayer();
                return;
            }

            ClipInfo clipInfo = clips.get(index);
            int sourcePos = clipInfo.toSourcePosition((int) trackMs);
            float volume = clipInfo.volumeAt(sourcePos - clipInfo.clipStart);
            // Playback starts only once the playhead is past the clip's leading silence, that is,
            // once sourcePos exceeds clipStart.
            boolean autoPlay = !isPaused() && sourcePos > clipInfo.clipStart;
            if (currentIndex == index) {
                if (!prepared)
                    return;

                // On normal ticks a running player is left alone; it is repositioned only on an
                // explicit seek or when it is not playing.
                if ((seek || !player.isPlaying()) && sourcePos > clipInfo.clipStart)
                    seekPlayer(sourcePos, autoPlay);

                // Inside the silence before the clip, the player is held paused.
                if (sourcePos == clipInfo.clipStart)
                    pausePlayer();

                // The volume is set on every tick so the fades follow the playhead.
                player.setVolume(volume, volume);
            } else {
                currentIndex = index;
                play(clipInfo.path, volume, sourcePos, autoPlay);
            }
        }

        void load(MixTrack track, int duration, int width, int leftInset) {
            if (prepared && player.isPlaying())
                player.pause();

            currentIndex = -1;
            clips.clear();
            int prevEnd = 0;
            for (MixItem item : track.getItems()) {
                ClipInfo clip = new ClipInfo();
                clip.path = item.getPath();
                clip.volume = item.getVolume();
                clip.fadeInMs = (int) (item.getFadeInSec() * 1000);
                clip.fadeOutMs = (int) (item.getFadeOutSec() * 1000);
                clip.clipStart = item.getStartMs();
                clip.clipEnd = item.getEndMs();
                clip.prevEnd = prevEnd;
                // Maps the item's right edge from pixels to ms across the timeline width: left
                // 150, leftInset 50, item width 100, width 1000 and duration 60000 give 12000.
                clip.startMs = (int) ((float) (item.left - leftInset + item.width) / width * duration);
                prevEnd = clip.startMs;
                // The silence on the track before this clip's audio is the right edge minus the
                // previous right edge minus clipEnd; with 12000, 0 and 4000 that is 8000.
                clip.delayMs = clip.startMs - clip.prevEnd - clip.clipEnd;
                clips.add(clip);
            }
        }
    }

    interface PlaybackCallback {
        void onStart();

        void onPause();

        void onComplete();
    }

    interface ProgressListener {
        void onProgress(long pos, long duration);
    }
}
