/*
 * Static helpers for a media app. They resolve content and document URIs to readable file paths,
 * copying into a temp directory when no readable path exists. They register audio files with
 * MediaStore so they can serve as the default or a per-contact ringtone, read duration and audio
 * metadata, and format durations. A language group turns the index kept in PreferenceStore into a
 * Locale through the LOCALES table, falling back to the system locale, and pushes it into a
 * Context via wrapWithAppLocale or resetFontScale. The rest launch other packages or their store
 * pages, request settings permissions, show toasts and the keyboard, and convert dp/sp; many of
 * them go through App.instance.
 */
package app.media;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.mibezo.ratelib.utils.rom.Rom;
import com.solvavan.supersound.App;
import app.download.UtmParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

public class MediaUtils {

    /**
     * Empty or null names return false without a lookup. An unknown package makes getPackageInfo
     * throw NameNotFoundException, which also maps to false.
     */
    public static boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) return false;

        PackageManager pm = App.instance.getPackageManager();
        if (pm != null) {
            try {
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                return pi != null;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Lower-cases the name first because hasAudioExtension matches suffixes case-sensitively, so
     * "Song.MP3" counts as audio.
     */
    public static boolean isAudioFile(File file) {
        if (file == null) return false;
        return hasAudioExtension(file.getName().toLowerCase());
    }

    /**
     * Lower-cases the whole path, so only the ending matters: "/sdcard/Music/A.FLAC" passes. A
     * null path returns false, which is how getFilteredIntentPaths drops URIs that could not be
     * resolved.
     */
    public static boolean isAudioPath(String path) {
        if (path == null) return false;
        return hasAudioExtension(path.toLowerCase());
    }

    /**
     * The three authority tests let getPathFromUri pick how a document id is decoded. Each calls
     * equals on the constant, so a null authority gives false instead of throwing.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * A stored index of zero or less means the app follows the system language, so
     * wrapWithAppLocale leaves contexts untouched.
     */
    public static boolean isDefaultLanguage() {
        return PreferenceStore.getInstance().getAppLanguageIndex() <= 0;
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Both conditions must hold: the manifest must declare FLAG_SUPPORTS_RTL, and the default
     * Locale must lay out right-to-left. An RTL locale alone returns false.
     */
    public static boolean isRtlLayout(Context ctx) {
        boolean supportsRtl = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) == ApplicationInfo.FLAG_SUPPORTS_RTL;
        boolean rtlLocale = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        return supportsRtl && rtlLocale;
    }

    /**
     * The caller must pass a non-null, already lower-cased name, because endsWith is
     * case-sensitive. Five suffixes are accepted: mp3, wav, aac, flac and m4a.
     */
    public static boolean hasAudioExtension(String name) {
        return name.endsWith(".mp3") || name.endsWith(".wav") ||
                name.endsWith(".aac") || name.endsWith(".flac") || name.endsWith(".m4a");
    }

    public static boolean isVideoFile(File file) {
        if (file == null) return false;
        return hasVideoExtension(file.getName().toLowerCase());
    }

    /**
     * Null returns false, but the match is case-sensitive: "clip.mp4" passes and "clip.MP4" does
     * not, which is why isVideoFile lower-cases first.
     */
    public static boolean hasVideoExtension(String name) {
        return name != null && name.endsWith(".mp4");
    }

    /**
     * Builds a custom-scheme link whose url parameter is already percent-encoded up to the
     * trailing key, then appends k verbatim. k is not encoded here, so it must already be
     * URL-safe. Returns false when starting the activity throws, including when nothing handles
     * the link.
     */
    public static boolean openQqQrScan(Activity act, String k) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(
                "mqqopensdkapi://" +
                        "bizAgent/qm/qr?" +
                        "url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" +
                        k)
        );
        try {
            act.startActivity(intent);
            return true;
        } catch (Exception unused) {

        }
        return false;
    }

    /**
     * Returns the lower-case hex MD5 of the UTF-8 bytes: always 32 characters, since the digest is
     * 16 bytes. Null input returns null. NoSuchAlgorithmException is rethrown unchecked and only
     * occurs if the platform lacks MD5.
     */
    public static String md5(String content) {
        if (content == null) {
            return null;
        }
        byte[] digest;
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
            digest = instance.digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        }
        StringBuilder hexString = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking turns the signed byte into 0..255. For example, byte -1 becomes 255 and
            // prints "ff"; unmasked, toHexString would give "ffffffff".
            int i = b & 0xFF;
            // toHexString drops leading zeros, so values below 16 are padded: byte 10 gives "a",
            // which becomes "0a", keeping two characters per byte.
            if (i < 0x10) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(i));
        }
        return hexString.toString();
    }

    /**
     * Uses the package's launcher intent. Returns false when the package has no launcher activity
     * or any step throws.
     */
    public static boolean launchApp(String packageName) {
        try {
            PackageManager pm = App.instance.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
            if (launchIntent == null) {
                return false;
            }
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context rather than from an Activity.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.instance.startActivity(launchIntent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null activity does nothing. Installed packages are launched directly. Otherwise the store
     * page opens, pinned to the Google Play package when App reports a Google Play build, and left
     * to any market handler when marketPackage is null.
     */
    public static void launchOrInstallApp(Activity act, String packageName, String utmReferrer) {
        if (act == null) return;

        if (isPackageInstalled(packageName)) {
            launchApp(packageName);
        } else {
            String marketPackage = App.instance.isGooglePlay() ? "com.android.vending" : null;
            openInStore(act, packageName, marketPackage, utmReferrer);
        }
    }

    /**
     * Does nothing below API 23, where canWriteSettings reports true, or when permission is
     * already granted. Otherwise it opens the per-app write-settings screen; the user's choice can
     * only be learned by calling canWriteSettings again once onActivityResult receives
     * requestCode.
     */
    public static void requestWriteSettings(Activity act, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(act.getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + act.getPackageName()));
                act.startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * Takes a 1-based UI position. Zero or an out-of-range value stores 0 (follow the system).
     * Otherwise position i stores LOCALES.keyOf(i - 1), so i = 1 stores keyOf(0); getLocaleIndex
     * converts the stored key back.
     */
    public static void setAppLanguage(int i) {
        int key;
        if (i <= 0 || i > LOCALES.size()) {
            key = 0;
        } else {
            key = LOCALES.keyOf(i - 1);
        }
        PreferenceStore.getInstance().setAppLanguageIndex(key);
    }

    /**
     * Finds or registers the file in MediaStore through getRingtoneUri, then writes that URI into
     * CUSTOM_RINGTONE of the contact whose _ID equals contactId. Returns the URI only when at
     * least one row changed; an unknown contact, a failed lookup or any exception gives null.
     */
    public static Uri setContactRingtone(Context context, String path, int c, String contactId) {
        try {
            Uri uri = getRingtoneUri(context, path, c);
            if (uri != null) {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
                String selection = ContactsContract.Contacts._ID + " = ?";
                String[] selectionArgs = {contactId};
                int rows = App.getContext().getContentResolver().update(
                        ContactsContract.Contacts.CONTENT_URI, values, selection, selectionArgs);
                if (rows > 0) {
                    return uri;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Changes the Resources' Configuration in place and sets the JVM default Locale, so later
     * Locale.getDefault() calls, such as in isRtlLayout, see it too. From API 25 a new
     * configuration context is returned, and updateConfiguration still runs on the original
     * Resources. A null context returns null.
     */
    public static Context updateContextLocale(Context ctx, Locale locale) {
        if (ctx == null) return null;
        Resources r = ctx.getResources();
        Configuration c = r.getConfiguration();
        c.setLocale(locale);
        // From API 24 the locale list is replaced by a one-element list holding only this locale;
        // older releases set the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList list = new LocaleList(locale);
            c.setLocales(list);
        } else {
            c.locale = locale;
        }
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ctx = ctx.createConfigurationContext(c);
        }
        r.updateConfiguration(c, r.getDisplayMetrics());
        return ctx;
    }

    /**
     * Finds or registers the file's MediaStore URI and makes it the system default for type, a
     * RingtoneManager TYPE_ constant. Returns false if no URI results or the call throws, for
     * example while canWriteSettings is false.
     */
    public static boolean setDefaultRingtone(Context context, String path, int c, int type) {
        try {
            Uri uri = getRingtoneUri(context, path, c);
            if (uri != null) {
                RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Stops if the view cannot take focus, since the input method attaches to the focused view.
     * SHOW_IMPLICIT marks the request as not explicitly made by the user.
     */
    public static void showKeyboard(View view) {
        final boolean b = view.requestFocus();
        if (!b) return;
        InputMethodManager imm = (InputMethodManager) App.instance.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Uses the scaled density of the application's display metrics, so the result grows with the
     * system font-size setting.
     */
    public static float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                App.getContext().getResources().getDisplayMetrics());
    }

    /**
     * Both toast helpers use the application context and LENGTH_LONG, so no Activity is needed,
     * but they must run on a thread with a Looper.
     */
    public static void showToastRes(int stringId) {
        Toast.makeText(App.instance, stringId, Toast.LENGTH_LONG).show();
    }

    public static void showToastText(CharSequence text) {
        Toast.makeText(App.instance, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns a context whose fontScale is 1, so sp sizes ignore the system font-size setting,
     * then applies the app language via wrapWithAppLocale. A context already at scale 1 is not
     * copied, and null stays null on both paths.
     */
    public static Context resetFontScale(Context ctx) {
        Context newContext = ctx;
        if (newContext != null) {
            Configuration configuration = newContext.getResources().getConfiguration();
            if (configuration != null && configuration.fontScale != 1) {
                configuration.fontScale = 1;
                newContext = newContext.createConfigurationContext(configuration);
            }
        }
        return wrapWithAppLocale(newContext);
    }

    /**
     * Follows the system language when isDefaultLanguage is true. Otherwise it resolves the stored
     * choice through getCurrentLocale and applies it with updateContextLocale, which also changes
     * Locale.getDefault().
     */
    public static Context wrapWithAppLocale(Context contextToWrap) {
        if (isDefaultLanguage()) return contextToWrap;
        Locale locale = getCurrentLocale();
        return updateContextLocale(contextToWrap, locale);
    }

    /**
     * Reads the first four bytes as a big-endian int, e.g. {0x00, 0x00, 0x01, 0x02} gives 258. The
     * array needs at least four elements, and extra bytes are ignored. Each & 0xff stops a
     * negative byte from sign-extending over the higher bytes.
     */
    public static int bytesToInt(byte[] bytes) {
        return ((bytes[0] & 0xff) << 24) + ((bytes[1] & 0xff) << 16) + ((bytes[2] & 0xff) << 8) + (bytes[3] & 0xff);
    }

    /**
     * Below API 23 there is no runtime check, so true is returned.
     */
    public static boolean canWriteSettings(Context context) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(context.getApplicationContext());
        }
        return result;
    }

    /**
     * True when the retriever reports any value for METADATA_KEY_HAS_AUDIO; the value itself is
     * not compared. An unreadable source or any exception gives false, and the retriever is
     * released in finally on every path.
     */
    public static boolean hasAudioMetadata(String filePath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        boolean isMetadata = false;
        try {
            mmr.setDataSource(filePath);
            String hasAudio = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            isMetadata = hasAudio != null;
        } catch (Exception ignored) {
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isMetadata;
    }

    /**
     * Returns false only when the clipboard service is unavailable. title becomes the clip's label
     * and content its plain text.
     */
    public static boolean copyToClipboard(String title, String content) {
        ClipboardManager clipboard = (ClipboardManager) App.instance.getSystemService(
                Activity.CLIPBOARD_SERVICE);
        if (clipboard == null) return false;
        ClipData clip = ClipData.newPlainText(title, content);
        clipboard.setPrimaryClip(clip);
        return true;
    }

    // Copies the uri's content into dir; a name without extension gets ".aac".
    private static String copyUriToFile(Context context, Uri uri, File dir) {
        String path = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in != null) {
                // The file name comes from the last segment of the URI's path, not from the
                // provider's display name. A URI without a path copies nothing and returns null.
                String originalPath = uri.getPath();
                if (originalPath != null) {
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    String name = new File(originalPath).getName();
                    // Any dot counts as an extension, so "track" becomes "track.aac" while "v1.2"
                    // is kept unchanged.
                    if (!name.contains(".")) {
                        name += ".aac";
                    }

                    File newFile = new File(dir, name);
                    // Writes only when the canonical parent of the target is dir itself; a name
                    // such as ".." resolves above dir and is skipped, leaving path null. An
                    // existing file with the same name is overwritten.
                    if (isDirectChild(newFile, dir)) {
                        path = newFile.getAbsolutePath();
                        out = new FileOutputStream(path);

                        byte[] buffer = new byte[1024];
                        int read;
                        // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // Any exception while opening or copying reports null, so callers never get a path set
            // before the copy failed.
            path = null;
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output be closed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    /**
     * Compares canonical paths, which resolve ".", ".." and symbolic links. An IOException from
     * canonicalization propagates, and copyUriToFile turns it into null.
     */
    private static boolean isDirectChild(File file, File dir) throws IOException {
        File parent = file.getCanonicalFile().getParentFile();
        return parent != null && parent.equals(dir.getCanonicalFile());
    }

    /**
     * Truncates toward zero: with density 1.5, 3dp becomes 4.5 and then 4.
     */
    public static int dpToPxInt(float value) {
        return (int) dpToPx(value);
    }

    public static float dpToPx(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                App.instance.getResources().getDisplayMetrics());
    }

    /**
     * Formats the resource string with the default locale, so args must match the resource's
     * placeholders.
     */
    public static String formatString(int resId, Object... args) {
        return String.format(getString(resId), args);
    }

    /**
     * Splits milliseconds into minutes and seconds with no hour field: 125000 gives "02:05" and
     * 3725000 gives "62:05". Sub-second remainders are dropped.
     */
    public static String formatDurationMmSs(long duration) {
        int totalS = (int) (duration / 1000);
        int S = totalS % 60;
        int M = totalS / 60;
        StringBuilder format = new StringBuilder();
        if (M < 10) {
            format.append("0").append(M).append(":");
        } else {
            format.append(M).append(":");
        }
        if (S < 10) {
            format.append("0").append(S);
        } else {
            format.append(S);
        }
        return format.toString();
    }

    /**
     * Same split with hours: 3725000 ms is 3725 s, giving S 5 and M 62, then H 1 and M 2, so
     * "01:02:05". Hours are padded to two digits but not capped, so 100 h prints "100:00:00".
     */
    public static String formatDurationHms(long duration) {
        int totalS = (int) (duration / 1000);
        int S = totalS % 60;
        int M = (totalS / 60);
        int H = M / 60;
        M = M % 60;
        StringBuilder format = new StringBuilder();
        if (H < 10) {
            format.append("0");
        }
        format.append(H);
        if (M < 10) {
            format.append(":0").append(M);
        } else {
            format.append(":").append(M);
        }
        if (S < 10) {
            format.append(":0").append(S);
        } else {
            format.append(":").append(S);
        }
        return format.toString();
    }

    /**
     * Inverse of setAppLanguage: a stored key of 0 or less returns 0; otherwise it returns
     * LOCALES.indexOf(key) plus one.
     */
    public static int getLocaleIndex() {
        int key = PreferenceStore.getInstance().getAppLanguageIndex();
        if (key <= 0) {
            return 0;
        } else {
            return LOCALES.indexOf(key) + 1;
        }
    }

    /**
     * Reads MediaStore's DATA column from the first matching row. Returns null when the query
     * yields no cursor or no rows, when the column is absent, or when anything throws. The cursor
     * is closed in finally.
     */
    private static String queryDataPath(Context context, Uri uri,
                                        String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            String[] filePathColumn = { MediaStore.MediaColumns.DATA };
            cursor = context.getContentResolver().query(uri, filePathColumn,
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (columnIndex != -1) {
                    return cursor.getString(columnIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static void openDocumentPicker(Activity act, boolean allowMultiple, int requestCode, String... types) {
        if (types == null || types.length == 0) return;
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        if (types.length == 1) {
            i.setType(types[0]);
        } else {
            i.setType("*/*");
            i.putExtra(Intent.EXTRA_MIME_TYPES, types);
        }

        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        act.startActivityForResult(i, requestCode);
    }

    /**
     * The authority is the package name plus ".fileprovider" and must match the provider declared
     * in the manifest. FileProvider throws IllegalArgumentException for a file outside its
     * configured paths.
     */
    public static Uri getFileUri(File file) {
        App app = App.instance;
        String authority = app.getPackageName() + ".fileprovider";
        return FileProvider.getUriForFile(app, authority, file);
    }

    /**
     * Stored values of 0 or less, values above LOCALES.size() and keys with no locale all fall
     * back to the system locale. Otherwise it returns the locale stored under that key.
     */
    public static Locale getCurrentLocale() {
        int langIndex = PreferenceStore.getInstance().getAppLanguageIndex();
        Locale locale;
        if (langIndex <= 0 || langIndex > LOCALES.size()) {
            locale = getSystemLocale();
        } else {
            locale = LOCALES.get(langIndex);
            if (locale == null) {
                locale = getSystemLocale();
            }
        }
        return locale;
    }

    /**
     * Returns METADATA_KEY_DURATION in milliseconds. Returns 0 when the source cannot be opened or
     * the key is missing, because parseLong(null) throws and is caught. The finally block releases
     * the retriever even after the return inside try.
     */
    public static long getAudioDuration(String filePath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(filePath);
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Long.parseLong(duration);
        } catch (Exception ignored) {
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0L;
    }

    /**
     * Prefers a readable path from getPathFromUri. Otherwise, including the uri.toString()
     * fallback for unhandled schemes, it copies the content into the temp directory and returns
     * the copy's path, or null if copying fails.
     */
    public static String resolveFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = getPathFromUri(context, uri);
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyUriToFile(context, uri, FileUtils.getTempDir());
    }

    /**
     * Mutable gives FLAG_MUTABLE on API 31+ and FLAG_UPDATE_CURRENT before. Immutable gives
     * FLAG_IMMUTABLE on API 23+ and FLAG_CANCEL_CURRENT before. From API 31 every PendingIntent
     * must declare mutability, which both branches do there.
     */
    public static int getPendingIntentFlags(boolean mutable) {
        if (mutable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                return PendingIntent.FLAG_MUTABLE;
            } else {
                return PendingIntent.FLAG_UPDATE_CURRENT;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return PendingIntent.FLAG_IMMUTABLE;
            } else {
                return PendingIntent.FLAG_CANCEL_CURRENT;
            }
        }
    }

    /**
     * Decodes a URI into a filesystem path according to its kind. "raw" URIs return their path
     * only if the file exists; document URIs are dispatched by authority; plain content URIs query
     * DATA; file URIs return their path. Anything unmatched, such as an unknown document
     * authority, a non-primary storage volume or a missing raw file, falls through to
     * uri.toString().
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        if ("raw".equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            if (path != null && new File(path).exists()) {
                return path;
            }
        } else if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // Ids here look like "primary:Music/a.mp3", and the part after the colon is
                // appended to the external storage root.
                String[] split = docId.split(":");
                String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                // The downloads id is parsed as a number and appended to the public downloads URI.
                // A non-numeric id throws inside the try and yields null.
                String convertedUri = DocumentsContract.getDocumentId(uri);
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(convertedUri));
                    return queryDataPath(context, contentUri, null, null);
                } catch (Exception e) {
                    return null;
                }
            } else if (isMediaDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // Media ids have the form "type:rowId", so "audio:42" selects _ID = 42 in the
                // audio collection.
                String[] split = docId.split(":");
                String type = split[0];
                Uri contentUri;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = null;
                }
                String selection = MediaStore.Files.FileColumns._ID + "=?";
                String[] selectionArgs = {split[1]};
                return queryDataPath(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(scheme)) {
            // A plain content URI is queried directly for DATA and gets no toString fallback, so a
            // missing column gives null.
            return queryDataPath(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        return uri.toString();
    }

    /**
     * Looks up the MediaStore audio row whose DATA equals path and returns its content URI; an
     * unmatched file is registered instead. If registration throws, copyFileToMedia is tried as
     * the fallback for either kind of path. An exception during the lookup itself returns null.
     */
    public static Uri getRingtoneUri(Context context, String path, int artist) {
        Uri uri;
        boolean scan = false;
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.MediaColumns._ID};
            String selection = android.provider.MediaStore.Audio.Media.DATA + " = ?";
            String[] selectionArgs = {path};
            cursor = context.getContentResolver().query(
                    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, selectionArgs, null);
            if (cursor == null || cursor.getCount() < 1) {
                scan = true;
                String folder;
                String contentType = "audio/*";
                if (path.contains(context.getPackageName())) {
                    folder = FileUtils.getMusicPathFromFile(path, false);
                    uri = MediaStoreUtils.copyFileToMedia(context, path, folder, true, false);
                } else {
                    uri = MediaStoreUtils.insertMedia(context, path, contentType, artist);
                }
            } else {
                // The projection holds only _ID, so column 0 is the id: the first row's id 57, for
                // example, gives .../audio/media/57.
                cursor.moveToNext();
                int idIndex = 0;
                long id = cursor.getLong(idIndex);
                uri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            }
            if (cursor != null) {
                cursor.close();
            }
            return uri;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            if (scan) {
                String folder = FileUtils.getMusicPathFromFile(path, false);
                return MediaStoreUtils.copyFileToMedia(context, path, folder, true, false);
            }
        }
        return null;
    }

    public static ArrayList<String> getIntentPaths(Context context, Intent intent) {
        return getFilteredIntentPaths(context, intent, true);
    }

    /**
     * The intent's data URI wins; ClipData is read only when getData() is null. Each URI goes
     * through resolveFilePath, so content may be copied to the temp directory. A path is kept only
     * if it has an audio extension, or ends in ".mp4" when filterAudio is false. Null paths are
     * dropped, and a null intent gives an empty list.
     */
    public static ArrayList<String> getFilteredIntentPaths(Context context, Intent intent, boolean filterAudio) {
        ArrayList<String> paths = new ArrayList<>();
        if (intent == null) {
            return paths;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                int count = clipData.getItemCount();
                for (int i = 0; i < count; i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    if (item != null) {
                        Uri itemUri = item.getUri();
                        String tempPath = resolveFilePath(context, itemUri);
                        if (filterAudio) {
                            if (isAudioPath(tempPath)) {
                                paths.add(tempPath);
                            }
                        } else {
                            if (hasVideoExtension(tempPath)) {
                                paths.add(tempPath);
                            }
                        }
                    }
                }
            }
        } else {
            String tempPath = resolveFilePath(context, uri);
            if (filterAudio) {
                if (isAudioPath(tempPath)) {
                    paths.add(tempPath);
                }
            } else {
                if (hasVideoExtension(tempPath)) {
                    paths.add(tempPath);
                }
            }
        }

        return paths;
    }

    public static String getString(int res) {
        return App.instance.getString(res);
    }

    /**
     * Reads the application configuration: the first entry of the locale list from API 24, or the
     * single locale field before that.
     */
    private static Locale getSystemLocale() {
        Configuration configuration = App.getContext().getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList list = configuration.getLocales();
            return list.get(0);
        } else {
            return configuration.locale;
        }
    }

    public static void openInStore(Context ctx, String packageName, String marketName, String utmReferrer) {
        utmReferrer = UtmParams.buildUtmWithContent("ae_oversea", utmReferrer);

        boolean jumped = Rom.getInstance().jumpToMarket(
                ctx.getApplicationContext(), packageName, marketName, utmReferrer);
        if (jumped) return;

        Intent storejump = new Intent(Intent.ACTION_VIEW);
        storejump.setData(Uri.parse("market://details?id=" + packageName + "&referrer=" + utmReferrer));
        if (marketName != null && !marketName.trim().isEmpty()) {
            storejump.setPackage(marketName);
        }

        try {
            ctx.startActivity(storejump);
        } catch (Exception e) {
            if (storejump.resolveActivity(ctx.getPackageManager()) != null) {
                String str = "Please select a browser";
                Intent chooserIntent = Intent.createChooser(storejump, str);
                ctx.startActivity(chooserIntent);
            }
        }
    }

    /**
     * Acts only when the input method is serving this view. HIDE_NOT_ALWAYS leaves a keyboard that
     * was shown with SHOW_FORCED.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) App.instance.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        if (imm.isActive(view)) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Maps each stored language key to its Locale. Put order does not follow key order (23 follows
     * 9, 24 follows 12). setAppLanguage and getLocaleIndex translate UI positions with keyOf and
     * indexOf, while getCurrentLocale looks up by key.
     */
    private static final IndexedList<Locale> LOCALES = new IndexedList<>(23);
    static {
        LOCALES.put(1, Locale.ENGLISH);
        LOCALES.put(2, new Locale("ar"));
        LOCALES.put(3, Locale.GERMAN);
        LOCALES.put(4, new Locale("es"));
        LOCALES.put(5, new Locale("fa"));
        LOCALES.put(6, Locale.FRENCH);
        LOCALES.put(7, new Locale("hi"));
        LOCALES.put(8, new Locale("in"));
        LOCALES.put(9, Locale.ITALIAN);
        LOCALES.put(23, new Locale("iw"));
        LOCALES.put(10, Locale.JAPANESE);
        LOCALES.put(11, Locale.KOREAN);
        LOCALES.put(12, new Locale("ms"));
        LOCALES.put(24, new Locale("ne"));
        LOCALES.put(13, new Locale("pl"));
        LOCALES.put(14, new Locale("pt"));
        LOCALES.put(15, new Locale("ro"));
        LOCALES.put(16, new Locale("ru"));
        LOCALES.put(17, new Locale("th"));
        LOCALES.put(18, new Locale("tr"));
        LOCALES.put(19, new Locale("vi"));
        LOCALES.put(20, Locale.CHINA);
        LOCALES.put(21, new Locale("zh", "HK"));
        LOCALES.put(22, Locale.TAIWAN);
    }
}
