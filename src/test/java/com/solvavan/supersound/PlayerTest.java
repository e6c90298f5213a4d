package com.solvavan.supersound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.solvavan.supersound.service.MusicPlayerService;
import com.solvavan.supersound.view.videoview.EasyExoPlayerView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.audio2.AudioLibrary;
import app.audio2.PlaybackManager;
import app.audio2.RingtoneList;
import app.media.FileUtils;
import app.media.MediaUtils;
import app.media.ui.AudioFragment;
import app.media.ui.MaterialAudioFragment;
import app.media.ui.StudioVideoFragment;
import app.model.AudioFile;
import v89.solvavan.supersound.R;

/**
 * The players: a My audio row in the music player with its notification, a video in the preview
 * (and a picker's preview handing its file to the tool), and a contact's ringtone played in the
 * list; then the rules the music player rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.FfprobeRetriever.class)
public class PlayerTest {

    /** The device's media players, in the order the app made them. */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /** MusicPlayerService as Android runs it: one instance while started. */
    private ServiceController<MusicPlayerService> service;
    private int startId;

    @Before
    public void freshProcess() throws Exception {
        new StudioTest().freshProcess();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        PlaybackManager.getInstance().setSpeed(1.0f);
        // The contacts list is one per process and loads once.
        for (String name : List.of("items", "defaultRingtoneTitle", "defaultRingtoneUri")) {
            Field field = RingtoneList.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(RingtoneList.getInstance(), null);
        }
    }

    @After
    public void serviceGone() {
        PlaybackManager.getInstance().stopService();
        runService();
    }

    @Test
    public void aMyAudioRowPlaysInTheMusicPlayerAndItsNotificationPausesAndResumes() throws Exception {
        File song = saved(Device.tone("song.mp3", 2), FileUtils.getMusicDir());
        File other = saved(Device.tone("other.mp3", 1), FileUtils.getMusicDir());
        StudioTest.place(List.of(song, other), List.of());
        MainActivity main = StudioTest.studio(1);
        RecyclerView list = StudioTest.page(main, AudioFragment.class);
        Device.await(() -> StudioTest.row(list, "song.mp3") != null && StudioTest.row(list, "other.mp3") != null);

        StudioTest.row(list, "song.mp3").performClick();
        ActivityController<MusicPlayActivity> screen = open(main, MusicPlayActivity.class);
        MusicPlayActivity player = screen.get();
        runService();
        // The file plays through the service, named on the screen and in the notification.
        assertEquals(ShadowMediaPlayer.State.STARTED, playing(song).getState());
        assertEquals("song.mp3", text(player, R.id.player_name));
        assertEquals("\nsong.mp3", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.ic_svg_pause, playButton(notification()).getIcon().getResId());
        // Its progress shows as it plays.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        int progress = ((SeekBar) player.findViewById(R.id.player_seek)).getProgress();
        assertTrue("" + progress, progress >= 500 && progress < 1000);
        assertEquals("00:00 / 00:01", text(player, R.id.player_time));

        // The notification's button pauses, then the same button resumes.
        playButton(notification()).actionIntent.send();
        runService();
        assertEquals(ShadowMediaPlayer.State.PAUSED, playing(song).getState());
        assertFalse(PlaybackManager.getInstance().isPlaying());
        assertEquals(R.drawable.ic_svg_start, playButton(notification()).getIcon().getResId());
        playButton(notification()).actionIntent.send();
        runService();
        assertEquals(ShadowMediaPlayer.State.STARTED, playing(song).getState());
        assertTrue(PlaybackManager.getInstance().isPlaying());

        // The screen's buttons: pause, the next file of the list, and a faster speed.
        player.findViewById(R.id.player_play).performClick();
        runService();
        assertEquals(ShadowMediaPlayer.State.PAUSED, playing(song).getState());
        player.findViewById(R.id.player_next).performClick();
        runService();
        assertEquals(ShadowMediaPlayer.State.STARTED, playing(other).getState());
        assertEquals("other.mp3", text(player, R.id.player_name));
        player.findViewById(R.id.player_speed).performClick();
        runService();
        assertEquals(1.5f, PlaybackManager.getInstance().getSpeed(), 0);
        assertEquals("1.5x", text(player, R.id.player_speed));

        // Leaving stops the service: the player is let go and the notification is gone.
        player.onBackPressed();
        screen.pause().stop().destroy();
        runService();
        assertNull(service);
        assertEquals(ShadowMediaPlayer.State.END, last().getState());
        assertNull(shadowOf(notifications()).getNotification(1));
        assertFalse(PlaybackManager.getInstance().isPlaying());
    }

    @Test
    public void aMyVideoRowOpensWithItsNameAndDurationAndPlaysPausesAndSeeks() throws Exception {
        File clip = saved(Device.video("clip.mp4", 2), FileUtils.getMoviesDir());
        StudioTest.place(List.of(), List.of(clip));
        MainActivity main = StudioTest.studio(2);
        RecyclerView list = StudioTest.page(main, StudioVideoFragment.class);
        Device.await(() -> StudioTest.row(list, "clip.mp4") != null);

        StudioTest.row(list, "clip.mp4").performClick();
        ActivityController<VideoPlayActivity> screen = open(main, VideoPlayActivity.class);
        VideoPlayActivity video = screen.get();
        EasyExoPlayerView view = video.findViewById(R.id.player_view);
        assertEquals("clip.mp4", text(video, R.id.player_name));
        assertEquals(View.GONE, video.findViewById(R.id.player_use).getVisibility());
        // ExoPlayer reads the file and starts it; its length shows.
        awaitPlayer(view::isPlaying);
        assertEquals(Device.durationMs(clip.getPath()), view.getDuration(), 50);
        assertTrue(text(video, R.id.player_time), text(video, R.id.player_time).endsWith(
                " / " + MediaUtils.formatDurationMmSs(Device.durationMs(clip.getPath()))));

        // Paused, the picture stays where it is; played again, it goes on.
        video.findViewById(R.id.player_play).performClick();
        awaitPlayer(() -> !view.isPlaying());
        runClock(200);
        long at = view.getCurrentPosition();
        runClock(500);
        assertEquals(at, view.getCurrentPosition());
        video.findViewById(R.id.player_play).performClick();
        awaitPlayer(view::isPlaying);

        // Dragging the seek bar moves the picture there; at the end, play starts it over.
        SeekBar seek = video.findViewById(R.id.player_seek);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seek);
        seek.setProgress(1500);
        drag.onStopTrackingTouch(seek);
        awaitPlayer(() -> view.getCurrentPosition() >= 1500);
        // Once the sound has ended, ExoPlayer's own clock runs on until the picture ends too, so the
        // end may be passed by a clock step when the picture lags.
        awaitPlayer(() -> view.getCurrentPosition() >= view.getDuration());
        awaitPlayer(() -> !view.isPlaying());
        video.findViewById(R.id.player_play).performClick();
        awaitPlayer(view::isPlaying);
        assertTrue(view.getCurrentPosition() < 1000);
        screen.pause().stop().destroy();
    }

    @Test
    public void aPickersPreviewHandsTheFileToItsTool() throws Exception {
        File tone = Device.tone("tone.mp3", 2);
        Device.place(List.of(tone), List.of());
        Activity picker = Device.openTool("Volume");
        PickerTest.clickRow(Device.refreshedList(picker, "tone"), "tone");

        Intent preview = shadowOf(picker).getNextStartedActivity();
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, preview).setup();
        VideoPlayActivity screen = controller.get();
        EasyExoPlayerView view = screen.findViewById(R.id.player_view);
        assertEquals("tone.mp3", text(screen, R.id.player_name));
        awaitPlayer(view::isPlaying);

        // "Use" closes the preview; the picker runs its tool on the file.
        screen.findViewById(R.id.player_use).performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        shadowOf(picker).receiveResult(preview, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Intent volume = shadowOf(picker).getNextStartedActivity();
        assertEquals(VolumeActivity.class.getName(), volume.getComponent().getClassName());
        assertEquals(tone.getAbsolutePath(), volume.getStringExtra("path"));
    }

    @Test
    public void aContactsRingtonePlaysOnATapAndStopsOnTheNext() throws Exception {
        File song = Device.tone("song.mp3", 2);
        File bell = Device.tone("bell.mp3", 1);
        Device.place(List.of(song), List.of());
        Robolectric.setupContentProvider(LibraryRingtoneTest.AudioMediaProvider.class, MediaStore.AUTHORITY);
        AudioLibrary.getInstance().notifyEmpty();
        ShadowLooper.idleMainLooper();
        Device.await(() -> AudioLibrary.getInstance().isLoaded() && !AudioLibrary.getInstance().isScanning());
        Uri ringtone = Uri.fromFile(bell);
        LibraryRingtoneTest.ContactsProvider.rows.clear();
        LibraryRingtoneTest.ContactsProvider.rows.add(new Object[]{"7", "Bob", null, ringtone.toString(), 0});
        Robolectric.setupContentProvider(LibraryRingtoneTest.ContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);

        // Material tab, the file's menu: Set as ringtone, for a contact.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView library = materialList(main);
        Device.await(() -> PickerTest.row(library, "song.mp3") != null);
        PickerTest.row(library, "song.mp3").findViewById(R.id.ic_more).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.home_item_ring).performClick();
        ShadowLooper.idleMainLooper();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(3, null, choices), 3, 3);
        ShadowLooper.idleMainLooper();

        RecyclerView contacts = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        Device.await(() -> PickerTest.row(contacts, "Bob") != null);
        ImageView play = PickerTest.row(contacts, "Bob").findViewById(R.id.ic_play);
        play.performClick();
        Device.await(() -> !players.isEmpty() && last().getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), ringtone), last().getDataSource());
        assertEquals(R.drawable.ic_player_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        play.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.PAUSED, last().getState());
        assertEquals(R.drawable.ic_player_play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    // ---------------------------------------------------------------- the rules

    @Test
    public void nextAndPreviousWrapAroundTheListAndAFinishedTrackGoesOn() {
        Device.place(List.of(), List.of());
        List<AudioFile> list = List.of(file("a.mp3"), file("b.mp3"), file("c.mp3"));
        PlaybackManager manager = PlaybackManager.getInstance();
        manager.setPlayMode(0);
        manager.setPlaylist(list, 2, true);
        runService();
        assertEquals("c.mp3", source());
        // Past the last file comes the first, and back from the first the last.
        manager.playNext();
        runService();
        assertEquals("a.mp3", source());
        manager.playPrevious();
        runService();
        assertEquals("c.mp3", source());
        manager.playPrevious();
        runService();
        assertEquals("b.mp3", source());
        // A track that plays to its end is followed by the next one; in mode 1 it plays again.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        runService();
        assertEquals("c.mp3", source());
        manager.setPlayMode(1);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        runService();
        assertEquals("c.mp3", source());
        assertEquals(6, players.size());
        manager.setPlayMode(0);
    }

    @Test
    public void aPauseHoldsTheTrackAndAResumeGoesOnOrAfterAStopStartsItAgain() {
        Device.place(List.of(), List.of());
        List<AudioFile> list = List.of(file("a.mp3"), file("b.mp3"));
        PlaybackManager manager = PlaybackManager.getInstance();
        // Paused while the file is still being opened (a tenth of a second), it is ready but does
        // not start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 100));
        manager.setPlaylist(list, 0, true);
        manager.pause();
        runService();
        assertEquals(ShadowMediaPlayer.State.PREPARING, last().getState());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.PREPARED, last().getState());
        assertFalse(manager.isPlaying());
        manager.resume();
        runService();
        assertEquals(ShadowMediaPlayer.State.STARTED, last().getState());
        assertTrue(manager.isPlaying());

        // A pause keeps the place: the resume goes on from it in the same player.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        manager.pause();
        runService();
        assertEquals(ShadowMediaPlayer.State.PAUSED, last().getState());
        int at = last().getCurrentPositionRaw();
        assertEquals(300, at);
        manager.seekTo(600);
        runService();
        manager.resume();
        runService();
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, last().getState());
        assertEquals(600, last().getCurrentPositionRaw());

        // After a stop nothing plays; resume then starts the same file again from its start.
        MusicPlayerService.stop(RuntimeEnvironment.getApplication());
        runService();
        assertNull(service);
        assertFalse(manager.isPlaying());
        manager.resume();
        runService();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(2, players.size());
        assertEquals("a.mp3", source());
        assertEquals(ShadowMediaPlayer.State.STARTED, last().getState());
        assertEquals(0, last().getCurrentPositionRaw());
    }

    // ---------------------------------------------------------------- the device and the user

    /**
     * Runs MusicPlayerService as Android would: the starts the app sent reach one instance in
     * order (created on the first), and a stop, by the app or by itself, destroys it.
     */
    private void runService() {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 50; round++) {
            boolean acted = false;
            for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; acted = true) {
                if (service == null) {
                    service = Robolectric.buildService(MusicPlayerService.class, start).create();
                }
                service.withIntent(start).startCommand(0, ++startId);
            }
            ShadowLooper.idleMainLooper();
            boolean stopped = shadowOf(app).getNextStoppedService() != null;
            if (service != null && (stopped || shadowOf(service.get()).isStoppedBySelf())) {
                service.destroy();
                service = null;
                acted = true;
            }
            if (!acted) return;
        }
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The music notification on screen. */
    private static Notification notification() {
        Notification notification = shadowOf(notifications()).getNotification(1);
        assertNotNull(notification);
        return notification;
    }

    /** The notification's middle button: pause while playing, play while paused. */
    private static Notification.Action playButton(Notification notification) {
        return notification.actions[1];
    }

    private ShadowMediaPlayer last() {
        return players.get(players.size() - 1);
    }

    /** The last player the app made, which must have opened the file. */
    private ShadowMediaPlayer playing(File file) {
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), last().getDataSource());
        return last();
    }

    /** The name of the file the last player opened. */
    private String source() {
        for (String name : List.of("a.mp3", "b.mp3", "c.mp3")) {
            if (DataSource.toDataSource(new File(Device.mediaDir(), name).getAbsolutePath()).equals(last().getDataSource())) {
                return name;
            }
        }
        return null;
    }

    private static AudioFile file(String name) {
        AudioFile file = new AudioFile();
        file.setPath(new File(Device.mediaDir(), name).getAbsolutePath());
        file.setName(name);
        return file;
    }

    /**
     * Lets ExoPlayer's clock run, a little at a time, until the condition holds. Its playback
     * thread works in real time, so the limit is a minute of it (10 ms a step), not a clock span.
     */
    private static void awaitPlayer(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 6000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets ExoPlayer's clock run for this long. */
    private static void runClock(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the screen that the activity started, as the system would, keeping its controller. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** Moves a made file into the app's folder, where the app keeps what it saves. */
    private static File saved(File made, File folder) throws Exception {
        File file = new File(folder, made.getName());
        Files.move(made.toPath(), file.toPath());
        return file;
    }

    /** Taps the Material tab; its first page is the local library. */
    private static RecyclerView materialList(MainActivity main) throws InterruptedException {
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        return StudioTest.pageList(main.getSupportFragmentManager().findFragmentByTag("tab1"), MaterialAudioFragment.class);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
