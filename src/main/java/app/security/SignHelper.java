package app.security;

import app.download.HashUtils;

/**
 * Signs server requests: the sign is the MD5 hex of the sorted "key=value&..." text with the
 * secret appended.
 */
public final class SignHelper {
    private SignHelper() {
    }

    public static String digest(String text) {
        return HashUtils.md5(text);
    }
}
