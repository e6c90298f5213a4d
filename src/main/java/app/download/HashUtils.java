package app.download;

import android.util.Base64;

import app.media.MediaUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashing and decryption helpers for server exchanges.
 */
public final class HashUtils {
    private HashUtils() {
    }

    /**
     * MD5 of the UTF-8 bytes of text, as 32 lowercase hex digits.
     */
    public static String md5(String text) {
        return MediaUtils.md5(text);
    }

    /**
     * Decrypts base64 text with AES/CBC/PKCS5Padding. key and iv are used as their UTF-8 bytes, so
     * they must be 16, 24 or 32 and 16 bytes long. Throws when the key, iv or data do not fit.
     */
    public static String decryptAES(String key, String iv, String base64) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        byte[] plain = cipher.doFinal(Base64.decode(base64, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
