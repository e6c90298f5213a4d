package app.music.callback;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase's JSON was signed by Google Play with the app's licence key
 * (SHA1withRSA over the purchase's original JSON).
 */
final class PurchaseVerifier {
    private PurchaseVerifier() {
    }

    /**
     * The app's base64 Play licence public key. It is not part of this project, so it is empty
     * and every purchase fails verification.
     */
    static String getPublicKey() {
        return "";
    }

    /**
     * True only when the key, the data and the signature are all present and the signature
     * matches; any decoding or crypto failure counts as invalid.
     */
    static boolean verify(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.w("billing", "purchase verification failed: missing key, data or signature.");
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w("billing", "purchase verification failed.", e);
            return false;
        }
    }
}
