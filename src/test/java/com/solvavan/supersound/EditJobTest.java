/*
 * Checks each tool on the Tools tab from the user's first tap to the saved file, running under
 * Robolectric with the ffprobe-backed metadata shadow. Each test makes real media with ffmpeg
 * through Device. It registers the files in the fake MediaStore with Device.place and opens the
 * tool's picker. It waits for the rescanned list, then picks rows and answers the dialogs. The
 * next started activity's intent is the job's result, and its files are checked with ffprobe and
 * volumedetect. Device.place must run before the picker opens, because the rescan queries the
 * static lists it fills.
 */
package com.solvavan.supersound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;


import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.audio2.AudioLibrary;
import app.audio2.MediaManager;
import app.media.FileUtils;
import com.solvavan.supersound.view.TextSeekBar;
import v89.solvavan.supersound.R;

/**
 * The edit jobs, each started from its tool on the Tools tab: the picker, the pick, the job on the
 * file through the audio engines and ffmpeg, and the result screen with the saved file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.FfprobeRetriever.class)
public class EditJobTest {

    /**
     * Two taps on one tool row before the next layout must start only one picker. The first
     * started activity is the audio picker and the queue then holds nothing more.
     */
    @Test
    public void reverseWritesTheReversedAudioIntoTheMusicFolder() throws Exception {
        File tone = Device.tone("tone.mp3", 3);
        Device.place(List.of(tone), List.of());
        // A quick second tap on the tool, before its list is laid out again, is let go.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The row is looked up once, so both clicks hit the same view before any relayout.
        View tool = PickerTest.row(main.findViewById(R.id.recyclerView), "Reverse audio");
        tool.performClick();
        tool.performClick();
        assertEquals(SelectAudioV2Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
        // openTool builds a fresh main screen, so the ignored second tap leaves nothing to carry
        // over.
        Activity picker = Device.openTool("Reverse audio");
        // Reverse starts as soon as a row is tapped; no selection or join step is needed.
        PickerTest.clickRow(Device.refreshedList(picker, "tone"), "tone");

        // awaitResult idles the main looper up to 1500 times, 20 ms apart (about 30 s). shown also
        // asserts the result screen is ShareActivity and each listed file is non-empty.
        List<String> saved = Device.shown(Device.awaitResult(picker));
        assertEquals(1, saved.size());
        String out = saved.get(0);
        assertTrue(out, out.startsWith(FileUtils.getMusicDir().getAbsolutePath()) && out.endsWith(".mp3"));
        // The reversed audio must keep the source length, 3000 ms within 150 ms.
        assertEquals(3000, Device.durationMs(out), 150);
        // The saved file is in the library that the pickers list and in the app's own audio list.
        assertTrue(AudioLibrary.getInstance().getFolder(0).getItems().stream().anyMatch(f -> f.getPath().equals(out)));
        // Both lists must contain the exact path.
        assertTrue(MediaManager.getInstance().getAudios().stream().anyMatch(f -> f.getPath().equals(out)));
    }

    @Test
    public void formatConversionSavesUnderTheNameAndFormatChosen() throws Exception {
        File tone = Device.tone("song.mp3", 3);
        Device.place(List.of(tone), List.of());
        Activity picker = Device.openTool("Convert format");
        // selectAndGo ticks each row's counter box and then taps the join menu item, which opens
        // the name dialog.
        Device.selectAndGo(picker, Device.refreshedList(picker, "song"), "song");
        // The name dialog offers the other formats, wav first, and a numbered name in the music folder.
        Device.confirm();

        String out = Device.shown(Device.awaitResult(picker)).get(0);
        // The expected name is the source's base name with "_1" in the music folder, with wav as
        // the format accepted by default.
        assertEquals(new File(FileUtils.getMusicDir(), "song_1.wav").getAbsolutePath(), out);
        // codec_name starts with "pcm" for any WAV sample format, so the check does not tie the
        // test to one.
        assertTrue(Device.probe(out).get("codec_name").startsWith("pcm"));
        assertEquals(3000, Device.durationMs(out), 150);
    }

    @Test
    public void vocalRemovalKeepsTheFormatAndLength() throws Exception {
        File song = Device.tone("vocals.mp3", 3);
        Device.place(List.of(song), List.of());
        Activity picker = Device.openTool("Remove vocals");
        PickerTest.clickRow(Device.refreshedList(picker, "vocals"), "vocals");

        String out = Device.shown(Device.awaitResult(picker)).get(0);
        assertEquals("mp3", Device.probe(out).get("codec_name"));
        assertEquals(3000, Device.durationMs(out), 150);
    }

    @Test
    public void compressionEncodesWithTheChosenSettings() throws Exception {
        // The source is stereo, 48000 Hz and 320k. Each chosen setting (mono, 22050 Hz, 64 kbps)
        // therefore differs from it, and the result can only match if the settings were applied.
        File tone = Device.ffmpeg("-f", "lavfi", "-i", "sine=duration=3", "-ac", "2", "-ar", "48000",
                "-b:a", "320k", new File(Device.mediaDir(), "big.mp3").getAbsolutePath());
        Device.place(List.of(tone), List.of());
        Activity picker = Device.openTool("Compress audio");
        Device.selectAndGo(picker, Device.refreshedList(picker, "big"), "big");
        // "More" settings: mono, 22050 Hz, 64 kbps; confirming them also confirms the compression.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_more).performClick();
        // Tapping "More" opened a second dialog, which is now the latest one.
        Dialog more = ShadowDialog.getLatestDialog();
        ((RadioGroup) more.findViewById(R.id.channelRadioGroup)).check(R.id.radio_mono);
        ((RadioGroup) more.findViewById(R.id.samplingRadioGroup)).check(R.id.radio_22050);
        ((RadioGroup) more.findViewById(R.id.bitRateRadioGroup)).check(R.id.radio_64);
        // confirm taps the positive button of the latest dialog, here the "More" one.
        Device.confirm();

        String out = Device.shown(Device.awaitResult(picker)).get(0);
        Map<String, String> info = Device.probe(out);
        assertEquals("mp3", info.get("codec_name"));
        assertEquals("1", info.get("channels"));
        assertEquals("22050", info.get("sample_rate"));
        // The accepted bit rate is 60000 to 68000.
        assertEquals(64000, Integer.parseInt(info.get("bit_rate")), 4000);
        assertEquals(3000, Device.durationMs(out), 150);
    }

    @Test
    public void volumeChangesSeveralFilesAtOnce() throws Exception {
        // The two lengths differ (2 s and 3 s), so the order of the saved files can be checked
        // against the order they were picked.
        File one = Device.tone("one.mp3", 2);
        File two = Device.tone("two.mp3", 3);
        Device.place(List.of(one, two), List.of());
        Activity picker = Device.openTool("Volume");
        Device.selectAndGo(picker, Device.refreshedList(picker, "one", "two"), "one", "two");
        // Several files share one factor, chosen in the volume dialog.
        TextSeekBar gain = ShadowDialog.getLatestDialog().findViewById(R.id.seekBar);
        // Progress is read in hundredths, so 200 is a factor of 2. Doubling the amplitude adds
        // about 6 dB, and the check at the end asks for more than 1 dB.
        gain.setProgress(200);   // a factor of 2
        Device.confirm();

        // The result lists one output per picked file, in pick order.
        List<String> saved = Device.shown(Device.awaitResult(picker));
        assertEquals(2, saved.size());
        assertEquals(2000, Device.durationMs(saved.get(0)), 150);
        assertEquals(3000, Device.durationMs(saved.get(1)), 150);
        assertTrue(Device.meanVolume(saved.get(0)) > Device.meanVolume(one.getPath()) + 1);
    }

    @Test
    public void audioIsTakenFromSeveralVideos() throws Exception {
        File first = Device.video("first.mp4", 2);
        File second = Device.video("second.mp4", 3);
        // Both files go in the video list; the provider answers video URIs from it and audio URIs
        // from the audio list.
        Device.place(List.of(), List.of(first, second));
        Activity picker = Device.openTool("Video to audio");
        Device.selectAndGo(picker, Device.refreshedList(picker, "first", "second"), "first", "second");
        // A single confirm covers both files.
        Device.confirm();

        List<String> saved = Device.shown(Device.awaitResult(picker));
        assertEquals(2, saved.size());
        for (String out : saved) {
            // probe stores each stream's codec_type as a key with the value "yes", so a missing
            // "video" key means no picture stream.
            assertEquals("yes", Device.probe(out).get("audio"));
            assertEquals(null, Device.probe(out).get("video"));
        }
        // Lengths are allowed 200 ms here, wider than the audio-only tests.
        assertEquals(2000, Device.durationMs(saved.get(0)), 200);
        assertEquals(3000, Device.durationMs(saved.get(1)), 200);
    }

    @Test
    public void videoEditingPutsTheEditedSoundBackIntoTheVideo() throws Exception {
        File clip = Device.video("clip.mp4", 3);
        Device.place(List.of(), List.of(clip));
        Activity picker = Device.openTool("Edit video");
        // Tapping the clip starts the split at once.
        PickerTest.clickRow(Device.refreshedList(picker, "clip"), "clip");

        // The picture and the sound go to the editor apart.
        Intent edit = Device.awaitResult(picker);
        // This job's next screen is the editor, not the result screen, so shown cannot be used on
        // it.
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // "video_path" must hold the picture with no sound, and "path" the sound alone as AAC.
        Map<String, String> picture = Device.probe(edit.getStringExtra("video_path"));
        assertEquals("yes", picture.get("video"));
        assertEquals(null, picture.get("audio"));
        assertEquals("aac", Device.probe(edit.getStringExtra("path")).get("codec_name"));

        // The editor is built from the intent by hand.
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        // btn_apply gets text once the editor has its working copy; EditorTest waits on the same
        // sign.
        Device.await(() -> ((android.widget.Button) editor.findViewById(R.id.btn_apply)).getText().length() > 0);
        editor.onOptionsItemSelected(Device.menuItem(editor, R.id.action_volume));
        ((TextSeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBar)).setProgress(50);
        Device.confirm();
        // Save is enabled only once the volume edit has produced a new state.
        Device.await(() -> Device.menuItem(editor, R.id.action_save).isEnabled());
        shadowOf(editor).clickMenuItem(R.id.action_save);

        // The merged video's result screen is started by the editor, so that activity is polled.
        Intent result = Device.awaitResult(editor);
        assertEquals("video/*", result.getStringExtra("mime"));
        String video = Device.shown(result).get(0);
        assertTrue(video, video.startsWith(FileUtils.getMoviesDir().getPath()) && video.endsWith(".mp4"));
        Map<String, String> merged = Device.probe(video);
        assertEquals("yes", merged.get("video"));
        assertEquals("yes", merged.get("audio"));
        assertEquals(3000, Device.durationMs(video), 200);
        assertEquals(Device.meanVolume(clip.getPath()) - 6, Device.meanVolume(video), 1);
    }

    @Test
    public void cancelStopsTheJobAndKeepsNoOutput() throws Exception {
        // Five minutes of FLAC makes the job long enough to still be running when it is cancelled.
        File song = Device.ffmpeg("-f", "lavfi", "-i", "sine=duration=300", "-ac", "2",
                new File(Device.mediaDir(), "long.flac").getAbsolutePath());
        Device.place(List.of(song), List.of());
        Activity picker = Device.openTool("Remove vocals");
        PickerTest.clickRow(Device.refreshedList(picker, "long"), "long");
        // FLAC goes through a temporary MP3 first; the vocal-free MP3 is then written here.
        File out = new File(FileUtils.getMusicDir(), "long_1.mp3");
        // The loop polls up to 3000 times, 10 ms apart, for the second step's output to appear.
        for (int i = 0; i < 3000 && !out.exists(); i++) Thread.sleep(10);
        assertTrue("the second step started", out.exists());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs the cancel. The one-second sleep and second idle let the background step
        // stop and post its cleanup before the file is checked.
        ShadowLooper.idleMainLooper();
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        // A cancelled job must leave no partial output.
        assertFalse(out.exists());
        assertNull("no result screen", shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void theResultScreenSharesASavedFile() throws Exception {
        // No picker is involved: the result screen is started directly on a 1 s file.
        File saved = Device.tone("saved.mp3", 1);
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShareActivity.start(host, saved.getPath(), "audio/*");
        // The intent the host started is used to build ShareActivity.
        Activity screen = Robolectric.buildActivity(ShareActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.share_send).performClick();

        // The chooser is read from the application's started activities.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared as a FileProvider content URI whose last segment is the file name,
        // not as a file path.
        assertEquals("com.solvavan.supersound.fileprovider", stream.getAuthority());
        assertEquals(saved.getName(), stream.getLastPathSegment());
        // The receiver can only open the URI with the read grant flag.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
