package app.media;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.solvavan.supersound.App;

import app.download.TaskExecutor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreUtils {

    /**
     * Writes count comma-separated markers, e.g. count 3 gives "?,?,?", so the paths are bound as
     * selection arguments.
     */
    private static void appendPlaceholders(StringBuilder sb, int count) {
        for (int i = 0; i < count; i++) {
            sb.append("?");
            if (i < count - 1) {
                sb.append(",");
            }
        }
    }

    /**
     * Resolves one path to its id, inserting a row through findMediaId if needed. It returns that
     * id only if the write dialog was launched, and -1 otherwise, including when the path can't be
     * resolved.
     */
    public static long requestWriteAndGetId(Activity activity, String path, int requestCode, boolean isAudio) {
        // Look up the MediaStore id for the file path
        List<Long> uris = new ArrayList<>(1);
        long id = findMediaId(activity, path, isAudio);
        if (id != -1) {
            uris.add(id);
        }
        if (uris.isEmpty()) {
            return -1;
        }

        if (startWriteRequest(activity, uris, requestCode, isAudio)) {
            return uris.get(0);
        }
        return -1;
    }

    /**
     * Maps each id into the external audio or video collection, e.g. audio id 42 becomes the audio
     * media URI ending in /42, and asks for write consent on all of them in one dialog. True means
     * the dialog was started, not that the user granted access.
     */
    public static boolean startWriteRequest(Activity activity, List<Long> uris, int requestCode, boolean isAudio) {
        if (uris == null || uris.isEmpty()) {
            return false;
        }

        List<Uri> list = new ArrayList<>(uris.size());
        if (isAudio) {
            for (Long id : uris) {
                list.add(MediaStore.Audio.Media.getContentUri("external", id));
            }
        } else {
            for (Long id : uris) {
                list.add(MediaStore.Video.Media.getContentUri("external", id));
            }
        }
        ContentResolver resolver = activity.getContentResolver();
        if (resolver == null) {
            return false;
        }
        PendingIntent pi = MediaStore.createWriteRequest(resolver, list);
        try {
            // Any failure to launch the intent sender is printed and turned into false.
            activity.startIntentSenderForResult(pi.getIntentSender(),
                    requestCode, new Intent(), 0, 0, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes rows whose data column matches any given path directly through the resolver, with no
     * consent dialog, on a new thread, and gives the caller no result. A rescan follows only if at
     * least one row was deleted.
     */
    public static void deleteMediaByPaths(final String mimeType, final Context context, final String... paths) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Uri baseUri;
                    if ("video/*".equals(mimeType)) {
                        baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    StringBuilder sb = new StringBuilder();
                    // For two paths the selection becomes "_data IN (?,?)", with the paths
                    // themselves as the arguments.
                    sb.append(MediaStore.MediaColumns.DATA);
                    sb.append(" IN (");
                    appendPlaceholders(sb, paths.length);
                    sb.append(")");
                    int count = context.getContentResolver().delete(baseUri, sb.toString(), paths);
                    if (count > 0) {
                        scanPaths(context, paths);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Wraps one id in a list; it is always resolved in the audio collection.
     */
    public static boolean requestDeleteMedia(Activity activity, long uri, int requestCode) {
        List<Long> uris = new ArrayList<>(1);
        uris.add(uri);
        return requestDeleteMediaList(activity, uris, requestCode);
    }

    /**
     * Passes isAudio true, so video ids must go through startDeleteRequest with isAudio false.
     */
    public static boolean requestDeleteMediaList(Activity activity, List<Long> uris, int requestCode) {
        return startDeleteRequest(activity, uris, requestCode, true);
    }

    /**
     * Builds URIs the same way as startWriteRequest but launches the delete-consent dialog; true
     * only means the dialog was shown.
     */
    public static boolean startDeleteRequest(Activity activity, List<Long> uris, int requestCode, boolean isAudio) {
        if (uris == null || uris.isEmpty()) {
            return false;
        }
        List<Uri> list = new ArrayList<Uri>(uris.size());
        if (isAudio) {
            for (Long id : uris) {
                list.add(MediaStore.Audio.Media.getContentUri("external", id));
            }
        } else {
            for (Long id : uris) {
                list.add(MediaStore.Video.Media.getContentUri("external", id));
            }
        }
        ContentResolver resolver = activity.getContentResolver();
        if (resolver == null) {
            return false;
        }
        PendingIntent pi = MediaStore.createDeleteRequest(resolver, list);
        try {
            activity.startIntentSenderForResult(pi.getIntentSender(),
                    requestCode, new Intent(), 0, 0, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean requestDeletePath(Activity activity, String path, int requestCode, boolean isAudio) {
        List<String> paths = new ArrayList<>(1);
        paths.add(path);
        return requestDeletePaths(activity, paths, requestCode, isAudio);
    }

    /**
     * findMediaId inserts rows for paths not yet indexed, so those rows exist before deletion is
     * requested. Paths that can neither be found nor inserted are skipped, and false is returned
     * if none remain.
     */
    public static boolean requestDeletePaths(Activity activity, List<String> list, int requestCode, boolean isAudio) {
        List<Long> uris = new ArrayList<>();

        // Look up the MediaStore id for each file path
        for (String f : list) {
            long id = findMediaId(activity, f, isAudio);
            if (id != -1) {
                uris.add(id);
            }
        }
        if (uris.isEmpty()) {
            return false;
        }
        return startDeleteRequest(activity, uris, requestCode, isAudio);
    }

    /**
     * Title and display name are the file name, size is read from disk, and the MIME type comes
     * from the extension and is left out when unknown. On Android Q and above, a duration of 0
     * triggers measuring the file, and only positive durations are stored, so -1 stores none.
     */
    private static ContentValues buildAudioValues(String path, int duration, boolean isRingtone, boolean isMusic) {
        File f = new File(path);
        String title = f.getName();
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String fileExtension = FileUtils.getExtension(title);
        String mimeType = myMime.getMimeTypeFromExtension(fileExtension);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.SIZE, f.length());
        if (!TextUtils.isEmpty(mimeType)) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        }
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
        values.put(MediaStore.Audio.Media.ALBUM, "super sound");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, isRingtone);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, isMusic);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (duration == 0) {
                duration = (int) MediaUtils.getAudioDuration(path);
            }
            if (duration > 0) {
                values.put(MediaStore.Audio.Media.DURATION, duration);
            }
        }
        return values;
    }

    /**
     * Returns the _ID of the first row whose data column equals path, using the application
     * context, or -1 when nothing matches or the query throws.
     */
    public static long queryMediaId(String path, Uri baseUri) {
        try (Cursor cursor = App.instance.getApplicationContext().getContentResolver().query(baseUri,
                new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            if (cursor == null) {
                return -1;
            }
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                return cursor.getLong(index);
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    /**
     * Reverse of queryMediaId: the data path of the row with this id, or null when it is absent or
     * on error.
     */
    public static String queryMediaPath(Uri baseUri, long mediaId) {
        try (Cursor cursor = App.getContext().getContentResolver().query(baseUri, new String[]{MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns._ID + "=?", new String[]{mediaId + ""}, null)) {
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                return cursor.getString(index);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Reads the data column straight from the given content URI; null when the cursor is empty,
     * lacks the column, or the query throws.
     */
    public static String queryDataPath(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, null)) {
            int columnIndex;
            if (cursor != null
                    && cursor.moveToFirst()
                    && (columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)) != -1) {
                return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Inserts a new MediaStore record when the path is not indexed yet
    public static long findMediaId(Context context, String path, boolean isAudio) {
        Uri baseUri;
        String mimeType;
        if (isAudio) {
            baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            mimeType = "audio/*";
        } else {
            baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            mimeType = "video/*";
        }
        // -1 means no row matched, so a row is inserted with duration 0, which on Q and above
        // makes the values builder measure the file.
        long id = queryMediaId(path, baseUri);
        if (id == -1) {
            Uri uri = insertMedia(context, path, mimeType, 0);
            if (uri != null) {
                // The inserted URI ends in the new row id, e.g. ".../media/57" parses to 57; a
                // parse failure leaves id at -1.
                String idStr = uri.getLastPathSegment();
                if (idStr != null) {
                    try {
                        id = Long.parseLong(idStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return id;
    }

    /**
     * Same as buildAudioValues minus the ringtone/music flags. The duration is read with
     * MediaUtils.getAudioDuration here as well.
     */
    private static ContentValues buildVideoValues(String path, int duration) {
        File f = new File(path);
        String title = f.getName();
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String fileExtension = FileUtils.getExtension(title);
        String mimeType = myMime.getMimeTypeFromExtension(fileExtension);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.SIZE, f.length());
        if (!TextUtils.isEmpty(mimeType)) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        }
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
        values.put(MediaStore.Video.Media.ALBUM, "super sound");
        // A duration of -1, as passed by copyFileToMedia, writes no duration column.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (duration == 0) {
                duration = (int) MediaUtils.getAudioDuration(path);
            }
            if (duration > 0) {
                values.put(MediaStore.Audio.Media.DURATION, duration);
            }
        }
        return values;
    }

    public static Uri insertMedia(Context context, String path, String mimeType, int duration) {
        try {
            if ("video/*".equals(mimeType)) {
                return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, buildVideoValues(path, duration));
            } else {
                return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, buildAudioValues(path, duration, false, true));
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Returns at once and nothing reports completion; the rows are inserted later on the
     * TaskExecutor. A null or empty array does nothing.
     */
    public static void insertMediaBatch(Context context, MediaItem... mediaItems) {
        if (mediaItems == null || mediaItems.length == 0) {
            return;
        }
        TaskExecutor.getInstance().execute(() -> insertMediaItems(mediaItems, context));
    }

    /**
     * Copies as music, not as a ringtone.
     */
    public static Uri insertFileMedia(Context context, String path, String fileName) {
        return copyFileToMedia(context, path, fileName, false, true);
    }

    // Creates a MediaStore record for fileName and copies the content of path into it
    public static Uri copyFileToMedia(Context context, String path, String fileName, boolean isRingtone, boolean isMusic) {
        // The row values are built from fileName, while the collection is chosen by path's
        // extension and the bytes are read from path. Duration -1 leaves the row without a
        // duration.
        if (!TextUtils.isEmpty(path)) {
            Uri insertUri = null;
            try {
                ContentResolver resolver = context.getContentResolver();
                if (MediaUtils.hasAudioExtension(path)) {
                    ContentValues values = buildAudioValues(fileName, -1, isRingtone, isMusic);
                    insertUri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    ContentValues values = buildVideoValues(fileName, -1);
                    insertUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (insertUri == null) {
                    return null;
                }
                // Opens the new row for writing and streams path into it 2048 bytes at a time;
                // closing the output stream also closes the descriptor.
                try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(insertUri, "w", null);
                     BufferedInputStream in = new BufferedInputStream(new FileInputStream(path));
                     BufferedOutputStream out = new BufferedOutputStream(new ParcelFileDescriptor.AutoCloseOutputStream(pfd))) {
                    byte[] buffer = new byte[2048];
                    int read;
                    // Loops until read returns -1 at end of file.
                    while ((read = in.read(buffer)) >= 0) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    scanPaths(context, fileName);
                }
                return insertUri;
            } catch (Exception e) {
                e.printStackTrace();
                // After a failed copy the inserted row is deleted, so no entry for it stays
                // behind; errors from that delete are ignored.
                if (insertUri != null) {
                    try {
                        context.getContentResolver().delete(insertUri, null, null);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Inserts each item into the collection its mimeType selects, with the music flag false, then
     * rescans only the paths whose insert returned a URI. An exception ends the loop and skips the
     * rescan for every item.
     */
    private static void insertMediaItems(MediaItem[] mediaItems, Context context) {
        try {
            List<String> insertSucceedPaths = new ArrayList<>();
            for (MediaItem mediaItem : mediaItems) {
                Uri uri;
                if ("video/*".equals(mediaItem.mimeType)) {
                    ContentValues values = buildVideoValues(mediaItem.path, mediaItem.duration);
                    uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    ContentValues values = buildAudioValues(mediaItem.path, mediaItem.duration, false, false);
                    uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (uri != null) {
                    insertSucceedPaths.add(mediaItem.path);
                }
            }
            scanPaths(context, insertSucceedPaths.toArray(new String[]{}));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty input returns early; the scan runs asynchronously with no completion callback.
     */
    private static void scanPaths(Context context, String... paths) {
        if (paths == null || paths.length == 0) {
            return;
        }
        MediaScannerConnection.scanFile(context, paths, null, null);
    }

    public static class MediaItem {
        String path;
        String mimeType;
        int duration;

        public MediaItem(String path, String mimeType, int duration) {
            this.path = path;
            this.mimeType = mimeType;
            this.duration = duration;
        }
    }

    /**
     * Runs on a new thread. With a positive id, only that row's display name changes to the new
     * file name; otherwise rows matching oldFile are deleted and, if any were, a fresh row for
     * newFile is inserted. The callback runs on that thread afterwards, even when an exception
     * occurred.
     */
    public static void renameMedia(Context context, long id, String oldFile, String newFile, String mimeType, int duration, Runnable callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Uri baseUri;
                    if ("video/*".equals(mimeType)) {
                        baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    int updated;
                    if (id > 0) {
                        ContentValues contentValues = new ContentValues();
                        String displayName = new File(newFile).getName();
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
                        updated = context.getContentResolver().update(ContentUris.withAppendedId(baseUri, id), contentValues, null, null);
                    } else {
                        updated = context.getContentResolver().delete(baseUri, MediaStore.MediaColumns.DATA + "= ?", new String[]{oldFile});
                        if (updated > 0) {
                            if ("video/*".equals(mimeType)) {
                                context.getContentResolver().insert(baseUri, buildVideoValues(newFile, duration));
                            } else {
                                context.getContentResolver().insert(baseUri, buildAudioValues(newFile, duration, false, true));
                            }
                        }
                    }
                    // In the delete branch updated counts deleted rows, so both old and new paths
                    // are rescanned whether or not the reinsert returned a row.
                    if (updated > 0) {
                        scanPaths(context, oldFile, newFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.run();
                }
            }
        }.start();
    }
}
