/*
 * Works out which runtime permissions are needed to reach audio and video files on the device's
 * Android version, checks them, and requests the missing ones. From Android 13 (TIRAMISU) the
 * media-specific read permissions are used, and before that the external storage pair. Instance
 * methods act on the Activity given to the constructor. When a permission can no longer be
 * requested in the app, the user is sent to a settings screen with request code 21.
 */
package app.media;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mibezo.ratelib.utils.rom.Rom;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static String[] getAudioPermissions() {
        // From API 33 audio needs only READ_MEDIA_AUDIO; earlier versions ask for both storage
        // permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{
                Manifest.permission.READ_MEDIA_AUDIO
            };
        }

        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
    }

    public static String[] getVideoAudioPermissions() {
        // API 33 splits media access, so video plus audio needs both granular permissions; earlier
        // versions use the same storage pair as for audio.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO
            };
        }

        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
    }

    public static String[] getVideoPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{
                    Manifest.permission.READ_MEDIA_VIDEO
            };
        }

        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
    }

    public static boolean hasPermissions(Context context, @NonNull String[] permissions) {
        List<String> noHasPermissions = new ArrayList<>();
        // Every permission is checked; an empty array yields true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                noHasPermissions.add(permission);
            }
        }
        return noHasPermissions.isEmpty();
    }

    private void openAppSettings() {
        // If Rom.openPermissionSettings returns true, that screen is used and the standard one is
        // not opened.
        if (Rom.getInstance().openPermissionSettings(activity, 21)) {
            return;
        }

        try {
            // Opens this package's app-details screen with request code 21; a failure to start it
            // is only printed.
            Uri packageURI = Uri.parse("package:" + activity.getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            activity.startActivityForResult(intent, 21);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean checkAndRequest(@NonNull String[] permissions,
                                   int requestCode) {
        // Only permissions not yet granted are collected, so the system dialog asks just for
        // those.
        List<String> noHasPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                noHasPermissions.add(permission);
            }
        }
        // True means all are already held and nothing is requested; false means a request is
        // pending and the result arrives in the Activity's callback with requestCode.
        if (noHasPermissions.isEmpty()) {
            return true;
        }

        requestPermissions(noHasPermissions.toArray(new String[0]), requestCode);
        return false;
    }

    public static void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions,
                                          int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public boolean hasAllPermissions(@NonNull String[] permissions) {
        List<String> noHasPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                noHasPermissions.add(permission);
            }
        }
        return noHasPermissions.isEmpty();
    }

    /**
     * @return 是否需要弹窗提示用户
     */
    public boolean requestOrOpenSettings(String[] permissions) {
        // Stops at the first permission for which no rationale should be shown, opens the settings
        // screen and returns false; true only when every permission still allows a rationale,
        // including an empty array.
        for (String p : permissions) {
            boolean preTip = ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
            if (!preTip) {
                openAppSettings();
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(String[] permissions, int requestCode) {
        requestPermissions(activity, permissions, requestCode);
    }
}
