/*
 * Provides a per-installation identifier, cached in a static field after the first call. With
 * write-storage permission it prefers the text of a 'poid' file in the app directory. When that
 * file is missing or empty, it takes the id from shared preferences and writes it to the file;
 * without the permission only shared preferences are used. In preferences, a random UUID is
 * created and stored when no non-empty value exists.
 */
package app.media;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.UUID;

public class DeviceIdProvider {

    // cache
    private static String cachedId = null;

    private static String generateId() {
        return UUID.randomUUID().toString();
    }

    private static String loadOrCreateId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_DEV_ID, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(KEY_DEV_ID, null);
        boolean isVoid = (deviceId == null || deviceId.length() == 0);
        if (isVoid) {
            deviceId = generateId();
            // apply writes asynchronously, so the new id is returned before the write reaches
            // disk.
            prefs.edit().putString(KEY_DEV_ID, deviceId).apply();
        }
        return deviceId;
    }

    public static String getDeviceId(Context context) {

        if (cachedId == null) {

            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            final boolean hasWrite = PermissionHelper.hasPermissions(context, permissions);
            if (hasWrite) {

                File file = new File(FileUtils.getAppDir(), "poid");
                boolean canUseFile = file.exists();
                if (canUseFile) {
                    String content = FileUtils.readFileText(file);
                    if (content != null && content.length() != 0) {
                        cachedId = content;
                    }
                }

                // if there was no good id
                if (cachedId == null) {
                    cachedId = loadOrCreateId(context);
                    // save into file
                    FileUtils.saveToFile(cachedId, file, false);
                }

            } else {
                // if permission is not granted
                cachedId = loadOrCreateId(context);
            }

        }

        // Once set, the cached id is returned on every call regardless of later permission
        // changes.
        return cachedId;
    }

    private static final String PREF_DEV_ID = "dev_id";
    private static final String KEY_DEV_ID = "app_dev_id";

}
