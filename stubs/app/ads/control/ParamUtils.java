// Stand-in for the Tapjoy SDK's request-parameter helper (com.tapjoy.TapjoyUtil, not served by any registry); called members only.
package app.ads.control;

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
}
