/*
 * Asks the server's init endpoint for settings and update information, then acts on the reply.
 * Both requests send channel, language and version code, and each reply's "data" field is
 * AES-decrypted and parsed as JSON. fetchRemoteConfig copies the "config" section into App and
 * PreferenceStore. checkUpdateFully reads the "version" section and, when it is newer, shows an
 * update dialog. The dialog's update button either opens the store or starts a DownloadManager
 * download, and a completion receiver then launches the installer. checkUpdateFully sets
 * fallbackUrl before the dialog appears, and startDownload sets the download fields before
 * onDownloadComplete reads them.
 */
package app.audio2;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.welnedor.common.ConfigKeystore;
import com.solvavan.supersound.App;

import app.ads.AdConfigManager;
import app.currency.DebugLog;
import app.download.HttpRequester;
import app.media.MediaUtils;
import app.media.PreferenceStore;
import app.media.ShareHelper;

import app.download.HashUtils;

import java.security.GeneralSecurityException;

import v89.solvavan.supersound.R;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdater {
    /**
     * The base comes from the system property "server.init", with a built-in default host, and the
     * path ends with this app's package name.
     */
    private static String initUrl() {
        return System.getProperty("server.init", "https://api.vendor.example") + "/v1.0/init/android/" + App.instance.getPackageName();
    }

    /**
     * Set by startDownload. While it is null, onDownloadComplete returns at once.
     */
    private DownloadManager downloadManager;
    /**
     * The id returned by enqueue. The completion receiver ignores broadcasts that carry any other
     * id.
     */
    private long downloadId;
    /**
     * The absolute path of the target APK, computed before enqueueing so that installApk can find
     * the finished file.
     */
    private String downloadPath;

    /**
     * The download_url of the latest newer version. The install and download fallbacks open it in
     * a browser.
     */
    private String fallbackUrl;

    /**
     * 接口返回的数据全部进行了默认加密
     *
     * @param s 原text
     * @return 解密后text
     */
    static String decrypt(String s) throws GeneralSecurityException {
        // Both init callbacks pass the reply's "data" string through here before parsing it as a
        // JSON object.
        return decryptWithKeystore(s);
    }

    /**
     * The completion receiver calls this. It installs only when the stored id's status column
     * reads STATUS_SUCCESSFUL, so failed downloads end without any message.
     */
    private void onDownloadComplete(Context context) {
        if (downloadManager == null) {
            return;
        }

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cur = downloadManager.query(query);

        // If the download record is gone, the cursor is empty and nothing is installed. The cursor
        // is closed in both cases.
        if (cur.moveToFirst()) {
            int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
            if (DownloadManager.STATUS_SUCCESSFUL == cur.getInt(columnIndex)) {
                installApk(context, new File(downloadPath));
            }
        }
        cur.close();
    }

    /**
     * The AES key is the lowercase MD5 hex of the keystore key string, and the IV is used as it
     * is. Characters at or below space are trimmed from both ends before the text reaches the JSON
     * parser.
     */
    private static String decryptWithKeystore(String s) throws GeneralSecurityException {
        ConfigKeystore ck = new ConfigKeystore();
        String key = HashUtils.md5(ck.getAESKey()).toLowerCase();
        String iv = ck.getAESIv();
        String text = HashUtils.decryptAES(key, iv, s);
        return text.trim();
    }

    /**
     * Saves the APK as strName plus ".apk" in the public Downloads directory. For example,
     * versionName "2.3.1" gives Downloads/2.3.1.apk.
     */
    private void startDownload(Context context, String fileUrl, String strName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
        request.setAllowedOverRoaming(false);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type is looked up from the URL's file extension.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileUrl));
        request.setMimeType(mimeString);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        strName = strName + ".apk";
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), strName);
        // Any old file with that name is deleted first, so the new download is written at exactly
        // downloadPath.
        if (file.exists()) {
            file.delete();
        }
        downloadPath = file.getAbsolutePath();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, strName);
        // If the service is missing, nothing is enqueued and no receiver is registered.
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            return;
        }

        downloadId = downloadManager.enqueue(request);

        // DOWNLOAD_COMPLETE is broadcast for other downloads as well. The id check, which defaults
        // to -1 when the extra is absent, filters them out. The receiver unregisters itself on its
        // first match, so it handles only one completion.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                context.unregisterReceiver(this);
                onDownloadComplete(context);
            }
        };
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Joins a JSON int array with commas, so [3,1,2] becomes "3,1,2". A missing key returns null.
     * An empty array returns "0", because optInt(0) gives 0 for an absent index. Entries that are
     * not ints also become 0.
     */
    private static String joinIntArray(JSONObject jo, String key) {
        JSONArray array = jo.optJSONArray(key);
        if (array == null) {
            return null;
        }
        String r = "" + array.optInt(0);
        for (int i = 1; i < array.length(); i++) {
            r += "," + array.optInt(i);
        }
        return r;
    }

    /**
     * Puts the locale's language and the index, prefixed with q, into the query. For example, "en"
     * and 4 give lang=en&q=q4. Locale.ENGLISH keeps the digits ASCII whatever the default locale
     * is.
     */
    public static String getHelpDetailUrl(Locale locale, int index) {
        String lang = locale.getLanguage();
        return String.format(Locale.ENGLISH, "https://static.vendor.example/sound/help/detail.html?lang=%s&q=q%d", lang, index);
    }

    /**
     * The language is appended as it is, without URL encoding.
     */
    public static String getHelpIndexUrl(String lang) {
        return "https://static.vendor.example/sound/help/index.html".concat("?lang=").concat(lang);
    }

    /**
     * Opens the package installer on a content URI for the file. A missing file does nothing.
     */
    private void installApk(Context context, File file) {
        if (!file.exists()) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // ShareHelper is tried first. Only if it returns null is a FileProvider URI built with
            // the authority "<package>.fileprovider". getUriForFile throws when that authority is
            // not configured, which leads to the catch below.
            Uri contentUri = ShareHelper.getAnyFileUri(context, file);
            if (contentUri == null) {
                contentUri = FileProvider.getUriForFile(App.instance, App.instance.getPackageName() + ".fileprovider", file);
            }
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            //安装失败，直接跳转下载
            try {
                // Any failure while launching the installer opens fallbackUrl instead, and a
                // second failure is only printed.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(fallbackUrl));
                context.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Sends the same init request as checkUpdateFully but applies only "config". Results go to
     * App, PreferenceStore and DebugLog, and failures are dropped because onFailure is empty.
     */
    public static void fetchRemoteConfig() {
        String lang = MediaUtils.getCurrentLocale().getLanguage();
        String channel = App.instance.getChannel();
        HashMap<String, String> params = new HashMap<>();
        params.put("channel", channel);
        params.put("lang", lang);
        params.put("version_code", App.instance.getVersionCode() + "");

        HttpRequester.getInstance().request(initUrl(), params, new HttpRequester.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                // An empty body is handled like a parse error.
                if (TextUtils.isEmpty(result)) {
                    onFailure(statusCode, "result body is null");
                    return;
                }

                try {
                    JSONObject jo = new JSONObject(result);
                    int code = jo.getInt("status");
                    // Any status other than 0 leaves every stored setting as it was.
                    if (code == 0) {
                        String rawData = jo.getString("data");
                        JSONObject jd = new JSONObject(decrypt(rawData));
                        JSONObject config = jd.getJSONObject("config");
                        //处理审核状态
                        if (config.optBoolean("is_in_review_cn", false) && !App.instance.isGooglePlay()) {
                            // The restriction applies when review_version is absent (-1) or equals
                            // this build's version code. For example, review_version 120 restricts
                            // only build 120. Google Play builds never reach this check.
                            int reviewVersion = config.optInt("review_version", -1);
                            if (reviewVersion == -1 || reviewVersion == App.instance.getVersionCode()) {
                                App.instance.setChannelRestricted(true);
                            }
                        }

                        // is_ks_available defaults to true, which selects ad config index 0. Only
                        // an explicit false selects index 2.
                        if (config.optBoolean("is_ks_available", true)) {
                            PreferenceStore.getInstance().setAdConfigIndex(0);
                        } else {
                            PreferenceStore.getInstance().setAdConfigIndex(2);
                        }

                        // A missing order array stores null, as returned by joinIntArray.
                        PreferenceStore.getInstance().setGpAdSort(joinIntArray(config, "gp_adv_order"));

                        PreferenceStore.getInstance().setMainlandAdSort(joinIntArray(config, "mainland_adv_order"));
                        // A missing show_new_product key stores 0.
                        PreferenceStore.getInstance().setShowNewPp((float) config.optDouble("show_new_product", 0));

                        // show_ringtone defaults to false, so a missing key turns the splash off.
                        App.instance.setSplashEnabled(jd.getJSONObject("config").optBoolean("show_ringtone", false));

                        // The value -1 and an empty string count as absent and are not logged.
                        int proPrice = config.optInt("pro_price", -1);
                        if (proPrice != -1) {
                            DebugLog.log("k_pro_p", proPrice);
                        }

                        String payPlats = config.optString("pay_plats");
                        if (!TextUtils.isEmpty(payPlats)) {
                            DebugLog.log("k_pay_plat", payPlats);
                        }
                    }
                } catch (JSONException | GeneralSecurityException e) {
                    // Bad JSON, a missing required key or a decryption failure all end up in
                    // onFailure.
                    onFailure(statusCode, e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
            }
        });
    }

    /**
     * Appends theme=dark, using "&" when the URL already has a "?" and "?" otherwise. For example,
     * "a?x=1" becomes "a?x=1&theme=dark".
     */
    public static String withDarkTheme(String url) {
        return url.concat(url.contains("?") ? "&" : "?").concat("theme=").concat("dark");
    }

    /**
     * 检查应用升级
     */
    public void checkUpdate(final Activity activity) {
        // This is the automatic check, so the ad-config gate applies and nothing is shown when the
        // app is already current.
        checkUpdateFully(activity, false);
    }

    /**
     * When isManual is true, the AdConfigManager "upgrade_dialog" gate is skipped and a toast
     * reports that the app is up to date. When it is false, an available update is shown only if
     * that slot allows it.
     */
    public void checkUpdateFully(final Activity activity, final boolean isManual) {
        String lang = MediaUtils.getCurrentLocale().getLanguage();
        String channel = App.instance.getChannel();
        HashMap<String, String> params = new HashMap<>();
        params.put("channel", channel);
        params.put("lang", lang);
        params.put("version_code", App.instance.getVersionCode() + "");

        HttpRequester.getInstance().request(initUrl(), params, new HttpRequester.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    int code = jo.getInt("status");
                    if (code == 0) {
                        String rawData = jo.getString("data");
                        JSONObject jd = new JSONObject(decrypt(rawData));
                        JSONObject jv = jd.getJSONObject("version");
                        int versionCode = jv.optInt("version_code");
                        // Only a strictly greater version_code counts as an update. A missing
                        // value reads as 0 and never does.
                        if (versionCode > App.instance.getVersionCode()) {
                            if (!isManual) {
                                if (!AdConfigManager.getInstance().shouldShowConfigAd("upgrade_dialog")) {
                                    return;
                                }
                            }
                            // Assigned before the dialog is built, so the button and the
                            // installApk fallback use this version's URL.
                            fallbackUrl = jv.getString("download_url");
                            int minVersionCode = jv.optInt("min_version_code");
                            String versionName = jv.getString("version_name");
                            String memo;
                            String lang = MediaUtils.getCurrentLocale().getLanguage();
                            // Chinese locales use "memo". Other locales prefer memo_i18n.en and
                            // fall back to "memo" when that object or key is missing.
                            if (lang.toLowerCase().contains("zh")) {
                                memo = jv.optString("memo");
                            } else {
                                memo = null;
                                JSONObject jm = jv.optJSONObject("memo_i18n");
                                if (jm != null) {
                                    memo = jm.optString("en", null);
                                }
                                if (memo == null) {
                                    memo = jv.optString("memo");
                                }
                            }

                            // The reply can arrive after the activity has begun finishing. In that
                            // case the dialog is skipped and the slot is not recorded.
                            if (activity.isFinishing()) {
                                return;
                            }
                            // The dialog can be cancelled only when this build is at or above
                            // min_version_code. For example, minimum 100 with current build 90
                            // makes it non-cancellable. There is no negative button.
                            new AlertDialog.Builder(activity)
                                    .setTitle(MediaUtils.formatString(R.string.upgrade_title, versionName))
                                    .setMessage(memo)
                                    //强制升级
                                    .setCancelable(minVersionCode <= App.instance.getVersionCode())
                                    .setPositiveButton(R.string.update, (dialog, which) -> {
                                        // Google Play builds open the store app for this package.
                                        // If that fails, the web store page is tried, and a second
                                        // failure is swallowed.
                                        if (App.instance.isGooglePlay()) {
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setPackage("com.android.vending");
                                                intent.setData(Uri.parse("market://details?id=" + App.instance.getPackageName()));
                                                activity.startActivity(intent);
                                            } catch (Exception e) {
                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + App.instance.getPackageName()));
                                                    activity.startActivity(intent);
                                                } catch (Exception ex) {
                                                }
                                            }
                                        } else {
                                            try {
                                                // Other builds download an APK named after
                                                // versionName. If startDownload throws, fallbackUrl
                                                // is opened in a browser instead.
                                                startDownload(activity, fallbackUrl, versionName);
                                            } catch (Exception e) {
                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    intent.setData(Uri.parse(fallbackUrl));
                                                    activity.startActivity(intent);
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                        }
                                    })
                                    .show();
                            // Recorded after show(), for automatic and manual checks alike.
                            AdConfigManager.getInstance().recordSlotShown("upgrade_dialog");
                        } else {
                            // There is no newer version, and only a manual check tells the user
                            // so.
                            if (isManual) {
                                MediaUtils.showToastRes(R.string.is_latest_version);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                // A failed update check is only printed to stderr.
                System.err.println("upgrade_fail:" + errorMessage);
            }
        });
    }
}
