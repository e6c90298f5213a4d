/*
 * Static entry points taking a context, a string success listener and a string; each method body
 * is empty.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;

public class CallbackHelper {

    public static void initialize(Context context) {
    }

    public static void fetchValue(OnSuccessListener<String> listener) {
    }

    public static void logValue(String value) {
    }
}
