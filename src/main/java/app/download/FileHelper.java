package app.download;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import app.media.FileUtils;

public final class FileHelper {

    private FileHelper() {
    }

    /** Returns the file's text as UTF-8, or null when it can't be read. */
    public static String readText(File file) {
        try (FileInputStream in = new FileInputStream(file);
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            return FileUtils.copyStream(in, out) ? new String(out.toByteArray(), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes text as UTF-8, appending or replacing; creates the parent folder. */
    public static boolean writeText(String text, File file, boolean append) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(file, append)) {
            fos.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Moves src to dst: a rename when possible, otherwise a copy. overwrite replaces an existing
     * dst (otherwise the move fails), makeDirs creates dst's folder, keepSource leaves src in
     * place after a copy. Returns false when src is missing or nothing could be written.
     */
    public static boolean moveFile(String src, String dst, boolean overwrite, boolean makeDirs, boolean keepSource) {
        File from = new File(src);
        File to = new File(dst);
        if (!from.isFile()) {
            return false;
        }
        if (to.exists()) {
            if (!overwrite || !to.delete()) {
                return false;
            }
        }
        File parent = to.getParentFile();
        if (makeDirs && parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!keepSource && from.renameTo(to)) {
            return true;
        }
        boolean copied;
        try (FileInputStream in = new FileInputStream(from);
             FileOutputStream out = new FileOutputStream(to)) {
            copied = FileUtils.copyStream(in, out);
        } catch (IOException e) {
            copied = false;
        }
        if (!copied) {
            to.delete();
            return false;
        }
        if (!keepSource) {
            from.delete();
        }
        return true;
    }
}
