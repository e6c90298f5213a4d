package app.file;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import java.util.Locale;

import app.media.MediaUtils;
import app.sdk.AdSdk;

/**
 * Small helpers of the feedback screens: the locale given to AdSdk, dp sizes and the keyboard.
 */
public final class FileUtil {
    private FileUtil() {
    }

    /** Applies the locale the app gave AdSdk.init to the context's resources (none given: no change). */
    public static void setLocale(Context context) {
        Locale locale = AdSdk.getInstance().getLocale();
        if (locale != null) {
            MediaUtils.updateContextLocale(context, locale);
        }
    }

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static void hideKeyboard(View view) {
        MediaUtils.hideKeyboard(view);
    }
}
