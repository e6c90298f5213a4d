/*
 * Checks FileListLoader under Robolectric against a temporary folder holding a subfolder, an mp3,
 * a dot file and a nested wav. It first lists the root through loadInBackground, then lists other
 * paths through doLoad with a "load_path" entry in a Bundle on the same loader. The loader and the
 * expected summary share one date format, so the day text is compared as formatted.
 */
package ui.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import v89.solvavan.supersound.R;

@RunWith(RobolectricTestRunner.class)
public class FileListLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A fixed pattern and Locale.US keep the day text independent of the device locale; the same
     * instance formats the expected summary.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Reduces a listing to its names so whole listings, including their order, can be compared.
     */
    private static List<String> names(List<FileItem> items) {
        List<String> names = new ArrayList<>();
        for (FileItem item : items) names.add(item.getName());
        return names;
    }

    @Test
    public void listsFoldersFirstHidesDotFilesAndOffersTheParentBelowTheRoot() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = tmp.getRoot();
        File music = new File(root, "music");
        assertTrue(music.mkdir());
        Files.write(new File(root, "a.mp3").toPath(), new byte[10]);
        Files.write(new File(root, ".nomedia").toPath(), new byte[0]);
        Files.write(new File(music, "b.wav").toPath(), new byte[20]);

        FileListLoader loader = new FileListLoader(context, root.getPath(), false, format);
        List<FileItem> top = loader.loadInBackground();
        // Folders come before files, and the .nomedia dot file is left out.
        assertEquals(List.of("music", "a.mp3"), names(top));
        assertEquals(R.drawable.ic_folder, top.get(0).getIconRes());
        assertEquals(R.drawable.ic_file, top.get(1).getIconRes());
        String day = format.format(music.lastModified());
        // The summary counts the folder's entries, here only b.wav, and adds its last-modified
        // day.
        assertEquals("1 items, " + day, top.get(0).getSummary(context));

        Bundle args = new Bundle();
        args.putString("load_path", music.getPath());
        List<FileItem> inner = loader.doLoad(args);
        // Below the root, a ".." entry for the parent comes first.
        assertEquals(List.of("..", "b.wav"), names(inner));

        args.putString("load_path", "/..");
        // A load_path of "/.." yields the root's own listing, with no ".." entry.
        assertEquals(List.of("music", "a.mp3"), names(loader.doLoad(args)));
    }
}
