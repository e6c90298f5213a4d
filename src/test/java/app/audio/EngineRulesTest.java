/*
 * Runs the audio engine rules against the host's real ffmpeg and ffprobe programs, using the
 * Robolectric app's cache directory for every generated file. Two tests put a small shell script
 * in front of ffmpeg through the "ffmpeg.path" system property, and the @After method clears it so
 * later tests use the ffmpeg found on the PATH. The tests cover five rules: the fallback from a
 * failing first run, the re-encode after a failed stream copy, the cancel rules, and the waveform
 * that WaveCache hands to a view.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solvavan.supersound.view.BaseWaveView;
import com.welnedor.ffmpeg.FFmpegCmd;
import com.welnedor.ffmpeg.FFmpegHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.media.WaveCache;

/** The rules the edit jobs rest on: the engine order and fallback, the retry, the waveform. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {
    /**
     * Robolectric's per-app cache directory; each test writes its inputs, outputs and scripts
     * here.
     */
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    @After
    public void useTheRealProgram() {
        // Without this, a script set by one test would stay in place as the ffmpeg of every later
        // test in the same JVM.
        System.clearProperty("ffmpeg.path");
    }

    /**
     * Makes a two-second sine tone whose container follows the file name's extension. The exit
     * code is asserted, so a missing ffmpeg fails here and not inside the code under test.
     */
    private File tone(String name) throws Exception {
        File file = new File(dir, name);
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=duration=2",
                file.getPath()).redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        return file;
    }

    @Test
    public void theSecondEngineRunsTheCommandWhenTheFirstFails() throws Exception {
        File in = tone("in.mp3");
        File out = new File(dir, "out.wav");
        // An ffmpeg that fails its first run (as the in-process library can) and works after.
        File calls = new File(dir, "calls");
        // The script passes "-version" straight to the real ffmpeg without counting it. Every
        // other run appends a line to "calls" and exits 1 when that file holds exactly one line.
        // So only the first real run fails and later runs exec the real ffmpeg.
        File program = new File(dir, "ffmpeg-once-failing");
        Files.write(program.toPath(), ("#!/bin/sh\n[ \"$1\" = -version ] && exec ffmpeg -version\n"
                + "echo run >> " + calls + "\n[ $(wc -l < " + calls + ") -eq 1 ] && exit 1\nexec ffmpeg \"$@\"\n")
                .getBytes(StandardCharsets.UTF_8));
        program.setExecutable(true);
        // FfmpegAudioEditor reads this property when it is built, so the property must be set
        // before the editor exists.
        System.setProperty("ffmpeg.path", program.getPath());

        FfmpegAudioEditor editor = new FfmpegAudioEditor(in.getPath());
        assertTrue(editor.extractAudio(in.getPath(), out.getPath(), 0, 0));
        // Two lines mean exactly one failed run and one successful run; version checks are not
        // counted.
        assertEquals(2, Files.readAllLines(calls.toPath()).size());
        // .mp3 is one of NativeEngine's formats, so it went first; FileAdapter finished the job.
        assertEquals("ffmpeg-android", editor.getEngineName());
        assertTrue(out.length() > 0);
    }

    @Test
    public void aFailedStreamCopyIsRetriedAsAnEncode() throws Exception {
        File in = tone("in.wav");
        File out = new File(dir, "copy.mp3");
        // PCM can't be copied into an MP3 file; without "-acodec copy" it is encoded instead.
        int ret = FFmpegHelper.singleton(RuntimeEnvironment.getApplication()).executeCmd(new String[]{
                "ffmpeg", "-i", in.getPath(), "-acodec", "copy", "-y", out.getPath()}, null);
        // Exit code 0 means the retry without "-acodec copy" succeeded.
        assertEquals(0, ret);
        // "csv=p=0" prints only the codec name of each stream, so the trimmed output is "mp3" when
        // the file was encoded rather than copied PCM.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_name",
                "-of", "csv=p=0", out.getPath()).start();
        assertEquals("mp3", new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
    }

    /** Runs ffmpeg -re (in real time) on a sine of the given length, by stream copy. */
    private static String[] sine(int seconds, File out) {
        // With "-re" the input is read at its native rate, so a 20-second sine keeps ffmpeg busy
        // for about 20 seconds. That leaves time for a cancel to land on a running process.
        return new String[]{"ffmpeg", "-re", "-f", "lavfi", "-i", "sine=duration=" + seconds,
                "-acodec", "copy", "-y", out.getPath()};
    }

    /**
     * Polls for up to 500 × 20 ms = 10 s and returns quietly on timeout. The assertions that
     * follow catch a file that never appears.
     */
    private static void awaitFile(File file) throws InterruptedException {
        for (int i = 0; i < 500 && !file.exists(); i++) Thread.sleep(20);
    }

    @Test
    public void aCancelledCommandIsNotRetried() throws Exception {
        FFmpegHelper helper = FFmpegHelper.singleton(RuntimeEnvironment.getApplication());
        File out = new File(dir, "cancelled.wav");
        // A one-element array lets the lambda hand back the return code.
        int[] ret = {0};
        Thread job = new Thread(() -> ret[0] = helper.executeCmd(sine(20, out), null));
        job.start();
        // Waiting for the output file means ffmpeg is running when cancel is called.
        awaitFile(out);
        helper.cancel();
        // A retry of the 20-second real-time run would still be alive after this 10-second bound.
        job.join(10_000);
        assertFalse("the run was not started again without -acodec copy", job.isAlive());
        assertTrue(ret[0] != 0);
    }

    @Test
    public void aJobCancelledLateLeavesTheNextJobItsResult() throws Exception {
        // This ffmpeg outlives a cancel: only the shell is stopped, and the old run ends when
        // ffmpeg does, while the next job already runs.
        File program = new File(dir, "ffmpeg-in-a-shell");
        // The shell runs ffmpeg as a child rather than by exec, so stopping the shell leaves that
        // ffmpeg running until its 2-second input ends.
        Files.write(program.toPath(), "#!/bin/sh\nffmpeg \"$@\"\n".getBytes(StandardCharsets.UTF_8));
        program.setExecutable(true);
        System.setProperty("ffmpeg.path", program.getPath());
        FFmpegHelper helper = FFmpegHelper.singleton(RuntimeEnvironment.getApplication());
        File first = new File(dir, "first.wav");
        FFmpegCmd old = new FFmpegCmd();
        old.setArrayCommand(sine(2, first));
        helper.runEngine(old, null);
        awaitFile(first);
        helper.cancel();
        // The pause and the main-looper idle let anything the cancel posted run before the next
        // job starts.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        List<Boolean> results = new ArrayList<>();
        FFmpegCmd next = new FFmpegCmd();
        // The 4-second next job outlasts the 2-second old run, so the old run finishes while the
        // next job is active.
        next.setArrayCommand(sine(4, new File(dir, "next.wav")));
        helper.runEngine(next, new FFmpegHelper.SimpleOnProgressChangedListener() {
            @Override
            public void onPostExecute(boolean cancel, boolean success) {
                results.add(success);
            }
        });
        // The main looper is idled between checks so listener callbacks posted to it can run. The
        // loop gives up after about 10 s.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Exactly one callback, reporting success. The old run's late end must not reach the next
        // job's listener or change its result.
        assertEquals(List.of(true), results);
    }

    /** Keeps what WaveCache hands to the view. */
    static class RecordingWaveView extends BaseWaveView {
        /**
         * Holds the last array passed to setData, including partial ones.
         */
        short[] samples;

        RecordingWaveView(Context context) {
            super(context);
        }

        @Override
        public void setData(short[] samples, int duration) {
            // The super call is kept so the view still records the duration that getDuration
            // reports.
            super.setData(samples, duration);
            this.samples = samples;
        }
    }

    @Test
    public void theWaveformOfAFileReachesItsView() throws Exception {
        File in = tone("wave.mp3");
        RecordingWaveView view = new RecordingWaveView(RuntimeEnvironment.getApplication());
        WaveCache.getInstance().loadWave(view, in.getPath(), true);
        // Partial waves arrive while the task reads (trailing zeros); wait for the whole one.
        for (int i = 0; i < 500 && (view.samples == null || view.samples[view.samples.length - 1] == 0); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("the wave arrived", view.samples);
        assertEquals(72, view.samples.length);
        // The duration is 2000 ms within 100 ms, matching the two-second tone.
        assertEquals(2000, view.getDuration(), 100);
        // One sample near the start and one near the end must both show a positive peak.
        for (short peak : List.of(view.samples[10], view.samples[60])) assertTrue(peak > 0);
    }
}
