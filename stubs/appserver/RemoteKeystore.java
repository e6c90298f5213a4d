package appserver;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The key that the app service stand-in encrypts its "data" fields with, the way AppUpdater
 * decrypts them: AES/CBC/PKCS5Padding under the lowercase hex MD5 of the key, with the IV as it
 * stands, sent as base64. The key file holds "key=" and "iv=" lines: the data folder's
 * keystore.txt if there is one, else the file that -DconfigKeystore.file names (default
 * stubs/appserver/keystore.txt), which stubs/native/configKeystore.c hands the app.
 * Part of the app service stand-in (see AppServer).
 */
public final class RemoteKeystore {

    private final String key;
    private final String iv;

    private RemoteKeystore(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    /** Reads the key file for the given data folder; throws IOException when it lacks a line. */
    public static RemoteKeystore read(File dataDir) throws IOException {
        File file = new File(dataDir, "keystore.txt");
        if (!file.isFile()) {
            file = new File(System.getProperty("configKeystore.file", "stubs/appserver/keystore.txt"));
        }
        String key = null;
        String iv = null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("key=")) {
                key = line.substring(4).trim();
            } else if (line.startsWith("iv=")) {
                iv = line.substring(3).trim();
            }
        }
        if (key == null || iv == null) {
            throw new IOException(file + ": \"key=\" and \"iv=\" lines expected");
        }
        return new RemoteKeystore(key, iv);
    }

    /** The base64 of the text encrypted under this key. */
    public String encrypt(String text) throws GeneralSecurityException {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        String hex = String.format("%032x", new BigInteger(1, md5));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(hex.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
