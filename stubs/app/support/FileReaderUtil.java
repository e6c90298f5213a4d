// Stand-in for the Tapjoy SDK's file-reading helper (not served by any registry); called members only.
package app.support;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Reads files as text. */
public final class FileReaderUtil {

    private FileReaderUtil() {
    }

    /** Returns the file's content as UTF-8 text. */
    public static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
