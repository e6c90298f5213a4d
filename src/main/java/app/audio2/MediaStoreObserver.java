/*
 * Listens for MediaStore change notifications and passes them on: insert notifications are
 * resolved to file paths, and delete notifications to numeric ids taken from each URI. Only the
 * four flag values listed below are handled, and all others are dropped. Each callback is optional
 * and gets one list per notification.
 */
package app.audio2;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solvavan.supersound.App;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.media.MediaStoreUtils;
import app.util.Callback;

public class MediaStoreObserver extends ContentObserver {
    private final Callback<List<String>, Boolean> pathCallback;
    private final Callback<List<Long>, Boolean> idCallback;

    public MediaStoreObserver(Callback<List<String>, Boolean> pathCallback,
                              Callback<List<Long>, Boolean> idCallback) {
        // The main-looper handler makes onChange, and so the path queries below, run on the main
        // thread.
        super(new Handler(Looper.getMainLooper()));
        this.pathCallback = pathCallback;
        this.idCallback = idCallback;
    }

    /**
     * Reads the last path segment as an id, e.g. ".../media/123" gives 123; an empty, non-numeric
     * or missing last segment gives -1.
     */
    private long parseId(Uri uri) {
        String path = uri.getPath();
        if (!TextUtils.isEmpty(path)) {
            int lastIdx = path.lastIndexOf("/");
            if (lastIdx != -1 && lastIdx + 1 < path.length()) {
                try {
                    return Long.parseLong(path.substring(lastIdx + 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    @Override
    public void onChange(boolean selfChange, Collection<Uri> uris, int flags) {
        // An empty URI set is ignored before any flag is checked.
        if (uris.isEmpty()) return;
        // 4 / 5: insert notifications, 16 / 17: delete notifications
        if (flags != 4 &&
                flags != 16 &&
                flags != 5 &&
                flags != 17) {
            return;
        }

        Context context = App.getContext();
        if (flags == 4 || flags == 5) {
            List<String> paths = new ArrayList<>(uris.size());
            for (Uri uri : uris) {
                String path = MediaStoreUtils.queryDataPath(context, uri);
                // URIs that cannot be resolved to a path are dropped, so the callback may get an
                // empty list.
                if (path != null) paths.add(path);
            }
            if (pathCallback != null) {
                pathCallback.invoke(paths);
            }
        } else {
            List<Long> ids = new ArrayList<>(uris.size());
            for (Uri uri : uris) {
                long id = parseId(uri);
                // URIs without a numeric last segment are dropped.
                if (id != -1) ids.add(id);
            }
            if (idCallback != null) {
                idCallback.invoke(ids);
            }
        }
    }
}
