/*
 * Builds and creates the folders the app writes into, makes file paths that avoid name clashes,
 * and copies, sorts or deletes files. The folders sit under the app's internal files dir or the
 * public Music and Movies folders. Each folder getter creates its folder when missing, and nested
 * getters call their parent getter first. Path builders go through resolveUniqueFile, which
 * shortens long names with shortenName and tries numbered suffixes. All byte copying goes through
 * copyStream, and copyMediaFile falls back to MediaStoreUtils when a plain copy fails.
 */
package app.media;

import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.solvavan.supersound.App;

import app.download.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class FileUtils {

    /**
     * 计数器，保证快速连续调用时生成的临时文件名不同
     */
    private static long uniqueCounter;

    /**
     * Root folder "super_sound" inside the app's internal files directory; temp, wave, draft and
     * log folders are built on top of it.
     */
    public static File getAppDir() {
        File file = new File(App.getContext().getFilesDir(), "super_sound/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Names of up to 251 characters are returned as they are. A longer name keeps its first 124
     * and last 124 characters joined by "...", giving exactly 251 characters, so a short extension
     * at the end survives.
     */
    private static String shortenName(String rawName) {
        int maxLen = 251;
        int len = rawName.length();
        if (len > maxLen) {
            // 超长时保留首尾各124个字符
            return rawName.substring(0, 124) + "..." + rawName.substring(len - 124);
        }
        return rawName;
    }

    public static File getSilenceDir() {
        File file = new File(getMusicDir(), "silence/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getMusicDir() {
        // The public Music folder on shared storage; silence, recorder and ringtone folders are
        // nested under the folder built here.
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        File file = new File(music, "super_sound/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Returns the text after the last dot, without the dot and keeping its case, e.g. "a.MP3"
     * gives "MP3". With no dot the substring starts at the end, so the result is "".
     */
    public static String getExtension(String filename) {
        int lastDotIndex = filename.lastIndexOf('.');
        return filename.substring(lastDotIndex < 0 ? filename.length() : lastDotIndex + 1);
    }

    public static String createTempPath(String extension) {
        // Both numbers are longs, so they are summed before the extension is appended: clock 5000
        // and counter 3 with ".wav" give "5003.wav".
        String name = SystemClock.elapsedRealtime() + (uniqueCounter++) + extension;
        return new File(getTempDir(), name).getAbsolutePath();
    }

    /**
     * Keeps name+extension unchanged unless that file already exists in the temp folder, in which
     * case a numbered suffix is added.
     */
    public static String getTempPath(String name, String extension) {
        return resolveUniqueFile(getTempDir(), name + extension, false).getAbsolutePath();
    }

    public static File getTempDir() {
        File file = new File(getAppDir(), "deal/temp/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Only builds the path "d" + uuid + extension; it neither checks for an existing file nor
     * creates one.
     */
    public static File getTempFile(String uuid, String extension) {
        return new File(getTempDir(), "d" + uuid + extension);
    }

    /**
     * Returns a path only; nothing is created on disk. Two calls in the same millisecond with the
     * same suffix give the same file.
     */
    public static File createTmpFile(String suffix) {
        File dir = getTempDir();
        return new File(dir, "tmp_" + System.currentTimeMillis() + suffix);
    }

    public static File getMoviesDir() {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        File file = new File(movies, "super_sound/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static boolean isAudioFile(String path) {
        // Classification comes from MediaTypes; a path it returns no info for counts as not audio.
        MediaTypes.MediaInfo mediaInfo = MediaTypes.getMediaInfo(path);
        return mediaInfo != null && MediaTypes.isAudioType(mediaInfo.type);
    }

    public static boolean isVideoFile(String path) {
        MediaTypes.MediaInfo mediaInfo = MediaTypes.getMediaInfo(path);
        return mediaInfo != null && MediaTypes.isVideoType(mediaInfo.type);
    }

    public static boolean isImageFile(String path) {
        MediaTypes.MediaInfo mediaInfo = MediaTypes.getMediaInfo(path);
        return mediaInfo != null && MediaTypes.isImageType(mediaInfo.type);
    }

    public static boolean saveToFile(String text, File file, boolean append) {
        return FileHelper.writeText(text, file, append);
    }

    /**
     * Reads in 500 KB chunks until read returns -1. Neither stream is closed or flushed here; the
     * caller owns both. On IOException it returns false, and bytes already written stay in the
     * output.
     */
    public static boolean copyStream(InputStream is, OutputStream os) {
        try {
            int byteSize;
            byte[] buffer = new byte[512000]; // 500K
            while ((byteSize = is.read(buffer)) != -1) {
                os.write(buffer, 0, byteSize);
            }
            return true;
        } catch (IOException e) {
            return false;
        }

    }

    /**
     * 复制源文件到目标文件
     * <p>
     *
     * @param fileFrom 源文件
     * @param fileTo   目标文件
     * @param deleteFileFrom   是否删除源文件
     * @param cover   是否覆盖已经存在的文件
     * @param includeSubDir   是否包括子文件夹，只有fileFrom为文件夹时有效
     */
    public static boolean copyFile(String fileFrom, String fileTo, boolean deleteFileFrom, boolean cover, boolean includeSubDir) {
        // A missing source returns false before the destination is touched.
        File fromFile = new File(fileFrom);
        if (!fromFile.exists()) {
            return false;
        }

        File toFile = new File(fileTo);
        // The overwrite check applies only when both paths are regular files. A directory copied
        // onto an existing directory goes ahead, leaving per-file checks to the recursive calls.
        if (toFile.exists()) {
            if (fromFile.isFile() && toFile.isFile()) {
                if (!cover) {
                    return false;
                }
            }
        }

        // If includeSubDir is false and the source is a directory, control reaches the stream
        // branch, where opening a directory as a FileInputStream throws and the method returns
        // false.
        if (includeSubDir && fromFile.isDirectory()) {
            if(!toFile.exists()){
                toFile.mkdirs();
            }
            File[] files = fromFile.listFiles();
            boolean allCopied = true;
            if (files != null) {
                for (File temp : files) {
                    String file = temp.getAbsolutePath();
                    // The non-short-circuit &= keeps copying the remaining children after one
                    // fails; the child path is joined with "/".
                    allCopied &= copyFile(file, fileTo + "/" + temp.getName(), deleteFileFrom, cover, includeSubDir);
                }
            }
            // The source directory is removed only when every child succeeded. With deleteFileFrom
            // set, the children have already been removed one by one by the recursive calls.
            if (deleteFileFrom && allCopied) {
                FileUtils.delete(fromFile);
            }
            return allCopied;
        } else {
            // FileOutputStream creates or truncates the destination. Try-with-resources closes
            // both streams on every exit path.
            try (FileInputStream fis = new FileInputStream(fileFrom);
                 FileOutputStream fos = new FileOutputStream(fileTo)) {
                if (!copyStream(fis, fos)) {
                    return false;
                }
                if (deleteFileFrom) {
                    FileUtils.delete(fromFile);
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return false;
    }

    /**
     * The MediaStore fallback runs only when the plain copy fails and the source is a regular
     * file. A non-null insert result counts as success, and the source is deleted only after that
     * success.
     */
    public static boolean copyMediaFile(String fileFrom, String fileTo, boolean deleteFileFrom, boolean cover, boolean includeSubDir) {
        boolean result = copyFile(fileFrom, fileTo, deleteFileFrom, cover, includeSubDir);
        if (!result) {
            File fromFile = new File(fileFrom);
            if (fromFile.isFile()) {
                result = MediaStoreUtils.insertFileMedia(App.getContext(), fileFrom, fileTo) != null;
                if (result && deleteFileFrom) {
                    FileUtils.delete(fromFile);
                }
            }
        }
        return result;
    }

    /**
     * Returns at once and does the work on a new thread with no completion signal. Only direct
     * children are deleted. A non-empty subfolder therefore stays, and the folder itself is
     * removed only when removeThis is set and the folder ended up empty.
     */
    public static void clearDirAsync(File dir, boolean removeThis) {
        new Thread() {
            @Override
            public void run() {
                if (dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    if (files == null) {
                        return;
                    }

                    for (File file : files) {
                        file.delete();
                    }
                }

                if (removeThis) {
                    dir.delete();
                }
            }
        } .start();
    }

    /**
     * A null or empty path counts as missing without touching the file system.
     */
    public static boolean isFileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        return new File(path).exists();
    }

    /**
     * Deletes depth-first so a folder is empty before its own delete. A missing file yields true.
     * Child failures are ignored: the result reflects only the top-level delete. If listing
     * returns null, the folder stays and true is returned.
     */
    public static boolean delete(File file) {
        boolean ret = true;
        if (file.exists()) {
            if (!file.isDirectory()) {
                ret = file.delete();
                return ret;
            } else {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File sub : files) {
                        delete(sub);
                    }
                    ret = file.delete();
                }
            }
        }
        return ret;
    }

    /**
     * 通过文件类型进行文件分离
     *
     * @param fileFrom    需要分离的源文件，仅支持目录
     * @param matchFolder 匹配文件类型的存放文件夹
     * @param otherFolder 非匹配文件类型的存放文件据
     * @param cover       当存放文件夹中已经存在，是否覆盖已存在的文件
     * @param extensions  文件类型列表
     */
    public static void splitFilesByType(String fileFrom, String matchFolder, String otherFolder, boolean delFrom, boolean cover, String... extensions) {
        // With no extensions given there is nothing to match, so nothing is done.
        if (extensions == null || extensions.length == 0) {
            return;
        }

        File fromFile = new File(fileFrom);
        if (!fromFile.exists()) {
            return;
        }

        File matchFile = new File(matchFolder);
        if (!matchFile.exists()) {
            matchFile.mkdirs();
        }
        File otherFile = new File(otherFolder);
        if (!otherFile.exists()) {
            otherFile.mkdirs();
        }
        // Target folders are created before this check, but only a directory source has its
        // entries copied; a regular-file source copies nothing.
        if (fromFile.isDirectory()) {
            File[] files = fromFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    String name = file.getName();
                    String lowerName = name.toLowerCase();
                    boolean isMatched = false;
                    for (String extension : extensions) {
                        // Matching uses endsWith on the lowercased name, so extensions must be
                        // lowercase to match. "Song.MP3" matches ".mp3", and "mp3" without the dot
                        // also matches "xmp3".
                        if (lowerName.endsWith(extension)) {
                            isMatched = true;
                            break;
                        }
                    }
                    File toFile = new File(isMatched ? matchFile : otherFile, name);
                    boolean res = true;
                    // When the target exists and cover is false, the copy is skipped but res stays
                    // true, so with delFrom set the source entry is still deleted.
                    if (cover || !toFile.exists()) {
                        try (FileInputStream fis = new FileInputStream(file);
                             FileOutputStream fos = new FileOutputStream(toFile)) {
                            res = FileUtils.copyStream(fis, fos);
                        } catch (IOException e) {
                            res = false;
                        }
                    }
                    if (delFrom && res) {
                        FileUtils.delete(file);
                    }
                }
            }
        }
    }

    /**
     * Produces a human-readable size string using the app context.
     */
    public static String formatFileSize(long size) {
        return Formatter.formatFileSize(App.getContext(), size);
    }

    public static File getRecorderDir() {
        File file = new File(getMusicDir(), "recorder/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getWaveDir() {
        File file = new File(getAppDir(), "deal/wave/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Unlike getExtension, the dot is kept and the case lowered: "A.MP3" gives ".mp3". With no dot
     * the result is "".
     */
    public static String getExtensionLower(String filename) {
        int lastDotIndex = filename.lastIndexOf('.');
        if (lastDotIndex < 0) {
            return "";
        }
        return filename.substring(lastDotIndex).toLowerCase();
    }

    public static File getRingtoneDir() {
        File file = new File(getMusicDir(), "ringtone/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Keeps only the part after the last "/". A name with no "/" is replaced by "r" plus a random
     * UUID, dropping the given name. Null input returns null.
     */
    public static File getRingtoneFile(String name) {
        if (name == null) return null;
        int index = name.lastIndexOf("/");
        String filename;
        if (index == -1) {
            filename = "r" + UUID.randomUUID();
        } else {
            filename = name.substring(index + 1);
        }
        return new File(getRingtoneDir(), filename);
    }

    /**
     * Each draft id gets its own folder deal/draft/<id>/, and a suffix is added only when the name
     * is taken.
     */
    public static String getDraftPath(long draftId, String name, String extension) {
        return resolveUniqueFile(getDraftDir(draftId), name + extension, false).getAbsolutePath();
    }

    public static File getDraftDir(long draftId) {
        File file = new File(getAppDir(), "deal/draft/" + draftId + "/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getLogFile() {
        File dir = new File(getAppDir(), "log/");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return new File(dir, "log_only.log");
    }

    public static String readFileText(File file) {
        return FileHelper.readText(file);
    }

    /**
     * These relative paths match the folders built by getMusicDir and getMoviesDir.
     */
    public static String getSharedDirNames() {
        return "Music/super_sound\n" +
                "Movies/super_sound";
    }

    /**
     * Strips the folder part, then only the last extension: "/a/b.tar.gz" gives "b.tar", and
     * ".nomedia" gives "".
     */
    public static String getFileNameWithoutExt(String path) {
        File file = new File(path);
        String name = file.getName();
        int lastDotIndex = name.lastIndexOf('.');
        if (lastDotIndex < 0) return name;
        return name.substring(0, lastDotIndex);
    }

    public static String createMusicPath(String extension) {
        // The name comes from the wall-clock milliseconds only; no existence check is done.
        String name = System.currentTimeMillis() + extension;
        return new File(getMusicDir(), name).getAbsolutePath();
    }

    public static String getUniqueMusicPath(String fileName) {
        return getMusicPathFromFile(fileName, true);
    }

    public static String getUniqueMusicPathWithName(String name, String extension) {
        return getMusicPath(name, extension, true);
    }

    public static String getMusicPath(String name, String extension, boolean unique) {
        return resolveUniqueFile(getMusicDir(), name + extension, unique).getAbsolutePath();
    }

    /**
     * A null name falls back to a timestamp name with no extension. Otherwise only the last path
     * segment of fileName is used.
     */
    public static String getMusicPathFromFile(String fileName, boolean unique) {
        if (fileName == null) {
            return createMusicPath("");
        }
        return resolveUniqueFile(getMusicDir(), new File(fileName).getName(), unique).getAbsolutePath();
    }

    /**
     * getRecorderDir already tried mkdirs, so null comes back only if the folder is still absent
     * after a second mkdirs.
     */
    public static File getRecorderFile(String name) {
        File dir = getRecorderDir();
        if (dir.exists() || dir.mkdirs()) {
            return new File(dir, name);
        }
        return null;
    }

    /**
     * Always adds a numbered suffix, even when the plain name is free.
     */
    public static String getMoviesPath(String name, String extension) {
        return resolveUniqueFile(getMoviesDir(), name + extension, true).getAbsolutePath();
    }

    public static File getUniqueFile(File dir, String name) {
        return resolveUniqueFile(dir, name, false);
    }

    /**
     * With always set, a suffix is added even if the plain name is free. Suffixed names use the
     * lowercased extension, so an existing "song.MP3" leads to "song_1.mp3".
     */
    public static File resolveUniqueFile(File dir, String name, boolean always) {
        name = shortenName(name);
        File file = new File(dir, name);
        if (always || file.exists()) {
            String extension = getExtensionLower(name);
            int lastDotIndex = name.lastIndexOf('.');
            if (lastDotIndex >= 0) {
                name = name.substring(0, lastDotIndex);
            }
            // Tries _1 to _999, shortening each candidate again. If all exist, the existing _999
            // path is returned.
            for (int i = 1; i < 1000; i++) {
                file = new File(dir, shortenName(name + "_" + i + extension));
                if (!file.exists()) {
                    return file;
                }
            }
        }
        return file;
    }
}
