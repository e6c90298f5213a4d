/*
 * Starts an AppServer on a fresh temp directory before each test and publishes its base URL as the
 * server.service system property. It then drives the feedback screens with Robolectric and checks
 * both what the screens show and what the server wrote to its data directory. The tests move from
 * screen to screen by reading the intent a screen started and building the next activity from it.
 * Support answers are pushed through an HTTP reply request. await alternates real sleeps with
 * main-looper idling, and polls are brought on by advancing the main looper's clock by 14, 15 or 1
 * s.
 */
package com.welnedor.feedbacklib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.solvavan.supersound.MainActivity;
import com.welnedor.feedbacklib.activity.ConversationActivity;
import com.welnedor.feedbacklib.activity.FeedbackActivity;
import com.welnedor.feedbacklib.activity.MessageActivity;
import com.welnedor.feedbacklib.activity.PreviewPictureActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.model.FeedbackRecord;
import app.sdk.AdSdk;
import appserver.AppServer;
import v89.solvavan.supersound.R;

/**
 * The feedback screens against the app service stand-in (stubs/appserver), started as a user
 * starts them (launcher, Settings tab, "comments to us" row): a feedback with a picture is sent,
 * listed, opened, appended to and answered; pictures page in the preview. Then the rules: a too
 * short text is refused before sending, the history and the messages are asked again every 15 s,
 * and a thread is marked until it is opened and again when the support side answers.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * One server per test, started in startServer and stopped in stopServer.
     */
    private AppServer server;
    /**
     * Temp root the server stores into; the tests read threads and images under feedback/ inside
     * it, and stopServer deletes it.
     */
    private File dataDir;

    @Before
    public void startServer() throws Exception {
        dataDir = Files.createTempDirectory("feedback-server").toFile();
        // The tests take the address from baseUrl and not from the 0 passed here.
        server = AppServer.start(0, dataDir);
        // Set before any screen is built in a test and cleared after it, so no test sees a
        // previous test's address.
        System.setProperty("server.service", server.baseUrl());
    }

    @After
    public void stopServer() throws Exception {
        // Cleared before stopping, so the property never names a server that has stopped.
        System.clearProperty("server.service");
        server.stop();
        try (Stream<Path> files = Files.walk(dataDir.toPath())) {
            // Reverse order visits a directory's contents before the directory itself, because
            // File.delete removes a directory only once it is empty.
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    // ---- the jobs ----

    @Test
    public void feedbackWithAPictureIsListedOpenedAppendedToAndAnswered() throws Exception {
        // Category labels; the radio button with id 2 is the second category, names[1].
        String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.feedback_category);
        File picture = picture("form.png", "64x48");

        FeedbackActivity form = openForm();
        RadioGroup categories = form.findViewById(R.id.rg_category);
        // Radio ids start at 1 for the first category, so check(2) picks the second one.
        categories.check(2);
        ((EditText) form.findViewById(R.id.et_content)).setText("The fade-out ends too early");
        ((EditText) form.findViewById(R.id.et_contact)).setText("user@example.com");
        pick(form, picture);
        // One thumbnail appears in the form after one pick.
        assertEquals(1, ((LinearLayout) form.findViewById(R.id.ll_pictures)).getChildCount());
        form.findViewById(R.id.btn_submit).performClick();
        // Submitting opens the thread's screen and finishes the form; the started intent carries
        // the new record.
        Intent opened = awaitStarted(form);
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(form.isFinishing());
        FeedbackRecord record = opened.getParcelableExtra("conversation");
        String feedId = record.getFeedId();
        // A time in seconds would be about a thousandth of the current time in milliseconds and
        // would fail the 60 000 ms tolerance.
        assertEquals("the record's time is in milliseconds", System.currentTimeMillis(), record.getUpdateTime(), 60_000);
        Properties saved = new Properties();
        // The server keeps each thread as a properties file named by its feed id.
        try (InputStream in = new FileInputStream(new File(dataDir, "feedback/threads/" + feedId + ".properties"))) {
            saved.load(in);
        }
        assertEquals("user@example.com", saved.getProperty("info.contact"));
        File[] kept = new File(dataDir, "feedback/images").listFiles();
        assertEquals("the server keeps the picture", 1, kept.length);
        // The bytes are equal, so the picture reached the server unchanged.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(kept[0].toPath()));

        // The history lists the thread; it opens with the text and the picture.
        ActivityController<ConversationActivity> history = openHistory();
        RecyclerView threads = history.get().findViewById(R.id.recyclerView);
        // One row appears once the history has loaded the single thread.
        await(() -> threads.getChildCount() == 1);
        View row = threads.getChildAt(0);
        // The row shows the category chosen by check(2) and the sent text.
        assertEquals(names[1], text(row, R.id.tv_category));
        assertEquals("The fade-out ends too early", text(row, R.id.tv_content));
        row.performClick();
        MessageActivity thread = open(history.get());
        assertEquals(names[1], thread.getTitle().toString());
        RecyclerView messages = thread.findViewById(R.id.recyclerView);
        // The picture message is listed before the text; shown returns an empty list until every
        // row is laid out.
        await(() -> shown(messages).equals(List.of("[picture]", "The fade-out ends too early")));
        ImageView image = row(messages, 0).findViewById(R.id.iv_image);
        // The picture row's image must actually load, not just be visible.
        await(() -> image.getDrawable() != null);

        // An appended text and picture are delivered; the support side's reply comes with the next poll.
        ((EditText) thread.findViewById(R.id.et_content)).setText("Also with mp3 files");
        thread.findViewById(R.id.btn_submit).performClick();
        // The text is sent by the button and the picture by the pick, so each ends up as its own
        // row after the existing two.
        pick(thread, picture("second.png", "32x32"));
        // No user row may still show a send state, so both messages were delivered and not only
        // listed.
        await(() -> shown(messages).equals(List.of("[picture]", "The fade-out ends too early",
                "Also with mp3 files", "[picture]")) && !sending(messages));
        reply(feedId, "Fixed in the next version");
        // Advancing the clock by 15 s brings the next poll, which fetches the reply.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        await(() -> shown(messages).size() == 5
                && "Fixed in the next version".equals(text(row(messages, 4), R.id.tv_content)));
        // The support side's row layout has no tv_status at all, so findViewById gives null.
        assertNull("the support side's row has no send state", row(messages, 4).findViewById(R.id.tv_status));
        // The history row shows the newest message of the thread.
        await(() -> "Fixed in the next version".equals(text(threads.getChildAt(0), R.id.tv_content)));
        // One image comes from the form and one from the picture appended in the thread.
        assertEquals(2, new File(dataDir, "feedback/images").listFiles().length);
    }

    @Test
    public void picturesOfTheFormAndOfAMessagePageInThePreviewAndATapClosesIt() throws Exception {
        FeedbackActivity form = openForm();
        pick(form, picture("one.png", "64x48"));
        pick(form, picture("two.png", "48x64"));
        LinearLayout pictures = form.findViewById(R.id.ll_pictures);
        // Tapping the second thumbnail opens the preview on that picture.
        pictures.getChildAt(1).performClick();
        PreviewPictureActivity preview = open(form);
        RecyclerView pages = preview.findViewById(R.id.recyclerView);
        assertEquals(2, pages.getAdapter().getItemCount());
        // The preview starts on the tapped page, index 1.
        await(() -> firstShown(pages) == 1);
        ImageView second = (ImageView) pages.getLayoutManager().findViewByPosition(1);
        // two.png is 48x64, so a drawable taller than it is wide shows that the second picture is
        // on page 1.
        await(() -> second.getDrawable() != null && second.getDrawable().getIntrinsicHeight() > second.getDrawable().getIntrinsicWidth());
        // row scrolls to page 0; one.png is 64x48, so that page must be wider than it is tall.
        ImageView first = (ImageView) row(pages, 0);
        await(() -> firstShown(pages) == 0);
        await(() -> first.getDrawable() != null && first.getDrawable().getIntrinsicWidth() > first.getDrawable().getIntrinsicHeight());
        first.performClick();
        // A tap on a page finishes the preview.
        assertTrue(preview.isFinishing());

        // A picture in the conversation opens from the server.
        ((EditText) form.findViewById(R.id.et_content)).setText("Two pictures of the problem");
        form.findViewById(R.id.btn_submit).performClick();
        // The form holds both pictures, so the thread gets three messages: the text and two
        // pictures.
        MessageActivity thread = Robolectric.buildActivity(MessageActivity.class, awaitStarted(form)).setup().get();
        RecyclerView messages = thread.findViewById(R.id.recyclerView);
        await(() -> shown(messages).size() == 3);
        // Row 1 is a picture row; the page below being taller than wide matches the 48x64 picture.
        row(messages, 1).findViewById(R.id.iv_image).performClick();
        PreviewPictureActivity remote = open(thread);
        String url = remote.getIntent().getStringArrayListExtra("image_path").get(0);
        // The preview is given a URL on the server, not the local file.
        assertTrue(url, url.startsWith(server.baseUrl() + "/"));
        ImageView page = (ImageView) row(remote.findViewById(R.id.recyclerView), 0);
        await(() -> page.getDrawable() != null && page.getDrawable().getIntrinsicHeight() > page.getDrawable().getIntrinsicWidth());
        page.performClick();
        assertTrue(remote.isFinishing());
    }

    // ---- the rules ----

    @Test
    public void aTooShortTextIsRefusedBeforeSending() {
        FeedbackActivity form = openForm();
        String[] names = form.getResources().getStringArray(R.array.feedback_category);
        RadioGroup categories = form.findViewById(R.id.rg_category);
        // There is one radio button per category name, and the first is labelled names[0].
        assertEquals(names.length, categories.getChildCount());
        assertEquals(names[0], ((RadioButton) categories.getChildAt(0)).getText().toString());
        assertEquals("the first category (id 1) is chosen", 1, categories.getCheckedRadioButtonId());

        int min = AdSdk.getInstance().getMinContentLength();
        // min > 1 keeps min - 1 at least 1, so the refused text is not empty; with min 10 it would
        // be nine x characters.
        assertTrue(min > 1);
        EditText content = form.findViewById(R.id.et_content);
        content.setText("x".repeat(min - 1));
        form.findViewById(R.id.btn_submit).performClick();
        // Idling lets the toast show.
        ShadowLooper.idleMainLooper();

        // The toast's format string is filled in with min.
        assertEquals(String.format(form.getString(R.string.feedback_content_limit), min),
                ShadowToast.getTextOfLatestToast());
        Dialog progress = ShadowDialog.getLatestDialog();
        // Either no dialog was ever shown or the latest one is closed, so no sending started.
        assertTrue("nothing was sent: no progress dialog", progress == null || !progress.isShowing());
        assertFalse(form.isFinishing());
        assertNull(shadowOf(form).getNextStartedActivity());
        // No thread file was written.
        assertEquals("the server got nothing", 0, new File(dataDir, "feedback/threads").list().length);
    }

    @Test
    public void historyAndMessagesAreAskedAgainEvery15Seconds() throws Exception {
        MessageActivity thread = submit("Export stops at 99 percent").get();
        RecyclerView messages = thread.findViewById(R.id.recyclerView);
        await(() -> shown(messages).equals(List.of("Export stops at 99 percent")));
        ConversationActivity history = openHistory().get();
        RecyclerView threads = history.findViewById(R.id.recyclerView);
        await(() -> threads.getChildCount() == 1);

        reply(feedId(thread), "Which phone do you use?");
        // 14 s is one second short of the poll.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        // Ten rounds of a real 20 ms sleep and an idle give any request started by then time to
        // return; the lists must still be unchanged.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, shown(messages).size());
        assertEquals("Export stops at 99 percent", text(threads.getChildAt(0), R.id.tv_content));

        // The 15th second brings the poll to both screens.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await(() -> shown(messages).size() == 2);
        await(() -> "Which phone do you use?".equals(text(threads.getChildAt(0), R.id.tv_content)));
    }

    @Test
    public void aThreadIsMarkedUntilOpenedAndAgainWhenTheSupportSideAnswers() throws Exception {
        ActivityController<MessageActivity> screen = submit("The recorder makes no sound");
        MessageActivity thread = screen.get();
        String feedId = feedId(thread);
        await(() -> shown(thread.findViewById(R.id.recyclerView)).size() == 1);
        // The screen records the newest time it showed (at once, or with the next poll).
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        await(() -> shown(thread.findViewById(R.id.recyclerView)).size() == 1);
        // The thread's screen is closed fully before the history is opened.
        screen.pause().stop().destroy();

        ActivityController<ConversationActivity> history = openHistory();
        RecyclerView threads = history.get().findViewById(R.id.recyclerView);
        await(() -> threads.getChildCount() == 1);
        // The iv_new marker is gone because the thread's newest message has been shown.
        assertEquals("seen", View.GONE, threads.getChildAt(0).findViewById(R.id.iv_new).getVisibility());

        // The server counts seconds: the answer comes in a later second than the question.
        long asked = System.currentTimeMillis() / 1000;
        // Sleeps in 20 ms steps until the wall-clock second changes, which takes at most about one
        // second.
        while (System.currentTimeMillis() / 1000 == asked) {
            Thread.sleep(20);
        }
        reply(feedId, "Please check the microphone permission");
        // The poll brings the answer to the history.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        await(() -> "Please check the microphone permission".equals(text(threads.getChildAt(0), R.id.tv_content)));
        // The answer is newer than the time the thread screen recorded, so the thread is marked
        // again.
        assertEquals("answered", View.VISIBLE, threads.getChildAt(0).findViewById(R.id.iv_new).getVisibility());

        threads.getChildAt(0).performClick();
        // The history is paused and stopped, as it would be behind the opened thread.
        history.pause().stop();
        ActivityController<MessageActivity> answer = Robolectric.buildActivity(MessageActivity.class,
                shadowOf(history.get()).getNextStartedActivity()).setup();
        await(() -> shown(answer.get().findViewById(R.id.recyclerView)).size() == 2);
        answer.pause().stop().destroy();
        // Bringing the history back to the front must clear the mark now that the answer has been
        // shown.
        history.restart().start().resume();
        await(() -> threads.getChildAt(0).findViewById(R.id.iv_new).getVisibility() == View.GONE);
    }

    // ---- helpers ----

    /** Launcher, Settings tab, "comments to us" row: the feedback form. */
    private static FeedbackActivity openForm() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Each idle runs the work posted by the step before it, before the next step looks for
        // views.
        ShadowLooper.idleMainLooper();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(3).select();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.settings_comments_to_us).performClick();
        ShadowLooper.idleMainLooper();
        // The row starts the form, and open builds it from that intent.
        return open(main);
    }

    /** The form's history menu item: the list of the device's threads. */
    private static ActivityController<ConversationActivity> openHistory() {
        // Opens a fresh form, including its own walk from the launcher.
        FeedbackActivity form = openForm();
        shadowOf(form).clickMenuItem(R.id.action_history);
        // The menu click starts the history; its intent is checked and then used to build the
        // screen.
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ConversationActivity.class, next).setup();
    }

    /** Sends a feedback in the first category with no picture; the thread's screen it opens. */
    private static ActivityController<MessageActivity> submit(String text) throws InterruptedException {
        // The form is left on its default category, the first one.
        FeedbackActivity form = openForm();
        ((EditText) form.findViewById(R.id.et_content)).setText(text);
        form.findViewById(R.id.btn_submit).performClick();
        // The started intent is waited for, as in the first test after submitting.
        return Robolectric.buildActivity(MessageActivity.class, awaitStarted(form)).setup();
    }

    private static String feedId(MessageActivity thread) {
        // The record the form passed in the extra "conversation"; its feed id names the thread for
        // reply.
        return ((FeedbackRecord) thread.getIntent().getParcelableExtra("conversation")).getFeedId();
    }

    /** Taps the add-picture button and picks the file in the gallery that it opens. */
    private static void pick(Activity screen, File picture) {
        screen.findViewById(R.id.ic_add).performClick();
        // The same start is read twice: here as a plain intent to check its action and type, and
        // below as a for-result request.
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // Answers that request with RESULT_OK and the file's Uri, as a gallery would.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowLooper.idleMainLooper();
    }

    /** A PNG test picture of the size (WxH) made by ffmpeg. */
    private static File picture(String name, String size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // lavfi testsrc renders one frame of a test pattern at the given size; -y overwrites a
        // file left by an earlier test.
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=" + size,
                "-frames:v", "1", file.getAbsolutePath()).redirectErrorStream(true).start();
        // stderr is merged into stdout and read to its end before waitFor, so a full pipe cannot
        // stall ffmpeg; the text becomes the assertion message on failure.
        String log = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(log, 0, process.waitFor());
        return file;
    }

    /** The support side's answer, through the server's reply path. */
    private void reply(String feedId, String text) throws Exception {
        // Posts as the support side would, and the server answers with JSON.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/admin/feedback/reply").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // Only the text is URL-encoded; the feed id is sent as given.
            out.write(("feed_id=" + feedId + "&content=" + URLEncoder.encode(text, StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // A status of 0 at the start of the JSON answer means the reply was accepted.
            assertTrue(answer, answer.startsWith("{\"status\":0,"));
        }
    }

    /** Waits for the screen that the activity starts and returns its intent. */
    private static Intent awaitStarted(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the value is kept in an array
        // the lambda can write to.
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the screen that the activity started, as the system would. */
    private static <T extends Activity> T open(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", next);
        try {
            @SuppressWarnings("unchecked")
            Class<T> screen = (Class<T>) Class.forName(next.getComponent().getClassName());
            // setup creates, starts and resumes the activity.
            return Robolectric.buildActivity(screen, next).setup().get();
        } catch (ClassNotFoundException e) {
            // An unknown class fails the test instead of escaping as a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (at most 30 s). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 1500 rounds of 20 ms make up the 30 s limit; the check runs before each sleep, so a
        // condition that is already true returns at once.
        for (int i = 0; i < 1500; i++) {
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError("waited 30 s");
    }

    /** The row of the list at the position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolls and then idles so the row is laid out; findViewByPosition returns null for a row
        // that is not laid out.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static int firstShown(RecyclerView list) {
        // Index of the first fully visible page, or -1 while none is fully visible.
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    /** What the messages' rows show: each text, or "[picture]". */
    private static List<String> shown(RecyclerView messages) {
        List<String> shown = new ArrayList<>();
        int count = messages.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            View row = row(messages, i);
            // A row that is not yet laid out gives an empty list, which never equals an expected
            // list, so await tries again.
            if (row == null) return List.of();
            // A row counts as a picture when its image view is visible; otherwise its text is
            // taken.
            shown.add(row.findViewById(R.id.iv_image).getVisibility() == View.VISIBLE ? "[picture]" : text(row, R.id.tv_content));
        }
        return shown;
    }

    /** Whether a user's row still shows a send state (sending or failed). */
    private static boolean sending(RecyclerView messages) {
        for (int i = 0; i < messages.getAdapter().getItemCount(); i++) {
            View status = row(messages, i).findViewById(R.id.tv_status);
            // A missing tv_status, as on a support row, counts as not sending.
            if (status != null && status.getVisibility() == View.VISIBLE) return true;
        }
        return false;
    }

    private static String text(View row, int id) {
        // A null row gives null, which is why callers compare as expected.equals(text(...)).
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }
}
