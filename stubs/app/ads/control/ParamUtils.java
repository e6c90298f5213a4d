// Stand-in for the Tapjoy SDK's request-parameter helper (com.tapjoy.TapjoyUtil, not served by any registry); called members only.
package app.ads.control;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/** Helpers for request parameters. */
public final class ParamUtils {

    private ParamUtils() {
    }

    /** Puts the value under the key unless it is empty; a required empty value is still skipped. */
    public static void putParam(Map params, String key, String value, boolean required) {
        if (value != null && !value.isEmpty()) {
            params.put(key, value);
        }
    }

    /** Returns the SHA-256 digest of the text as lower-case hex. */
    public static String hash(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** Returns true for the landscape orientations (0 and 8). */
    public static boolean isLandscape(int orientation) {
        return isLandscapeOrientation(orientation);
    }

    /** Returns true for the landscape orientations (0 and 8). */
    public static boolean isLandscapeOrientation(int orientation) {
        return orientation == 0 || orientation == 8;
    }

    /** Returns true for the portrait orientations (1 and 9). */
    public static boolean isPortraitOrientation(int orientation) {
        return orientation == 1 || orientation == 9;
    }

    /** Returns true for the unspecified orientation (-1). */
    public static boolean isUnspecifiedOrientation(int orientation) {
        return orientation == -1;
    }

    /** Runs the task on the main thread. */
    public static void runOnUiThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Returns the URL's host, or null. */
    public static String getHost(String url) {
        return url == null ? null : Uri.parse(url).getHost();
    }
}
