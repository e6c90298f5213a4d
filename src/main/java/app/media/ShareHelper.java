/*
 * Builds and launches Android share intents for local files or a text string. setupTargets must
 * run first: it stores the MIME type, asks PackageManager for ACTION_SEND handlers, drops excluded
 * ones and fills targets with remembered or preferred apps ahead of the rest, which callers read
 * through getTargets. startShareAsync then sends the files to one chosen entry on a TaskExecutor
 * thread, converting each path to a MediaStore, FileProvider or file Uri by MIME type. After a
 * successful start it moves that entry to the front and saves the list in PreferenceStore under
 * the MIME type; shareFiles instead opens a plain system chooser.
 */
package app.media;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.solvavan.supersound.App;

import app.download.EventBus;
import app.download.TaskExecutor;

import app.audio2.EventReporter;

import app.ui.ActivityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import v89.solvavan.supersound.R;

/**
 * 分享工具类
 */
public class ShareHelper {
    // 最近分享应用的最大保存数
    private int recentLimit;
    //保存文件路径
    private ArrayList<String> filePaths;
    //保存展示列表
    private final List<ResolveInfo> targets = new ArrayList<>();

    /**
     * MIME type shared by setupTargets, toUri, launchTarget and saveRecentTargets; it is the
     * intent type, picks the Uri strategy and keys the saved recent list.
     */
    private String mimeType;
    /**
     * Default keeps up to 11 entries in the saved recent list.
     */
    public ShareHelper() {
        recentLimit = 11;
    }

    public ShareHelper(int limit) {
        this.recentLimit = limit;
    }

    /**
     * Preferred order for video shares when nothing is saved yet; read by index together with
     * videoActivityNames, so both arrays must keep the same length and order.
     */
    public String[] videoPackageNames = {"com.whatsapp", "com.whatsapp.w4b", "com.facebook.orca", "com.facebook.mlite", "com.facebook.katana", "com.facebook.lite",
            "com.snapchat.android", "com.instagram.android", "com.tencent.mm", "com.tencent.mm", "com.tencent.mobileqq", "com.tencent.qqlite", "com.tencent.minihd.qq", "org.telegram.messenger", "jp.naver.line.android",
            "com.kakao.talk", "com.vkontakte.android", "com.viber.voip", "com.discord", "com.zing.zalo", "com.zhiliaoapp.musically", "com.ss.android.ugc.aweme",
            "com.smile.gifmaker", "com.ss.android.ugc.aweme.lite", "com.kuaishou.nebula", "com.ss.android.ugc.live", "tv.danmaku.bili",
            "com.tencent.tim", "com.tencent.wework", "com.alibaba.android.rimet", "com.ss.android.lark", "com.baidu.netdisk",
            "com.baidu.netdisk.xiaomi.appunion", "com.qq.qcloud", "com.dropbox.android", "com.google.android.apps.docs", "com.microsoft.skydrive", "com.android.bluetooth",
            "com.google.android.gm"};

    /**
     * Activity name suffixes paired by index with videoPackageNames; null accepts any activity of
     * that package, a value must match the end of the resolved activity name.
     */
    public String[] videoActivityNames = {null, null, null, null, null, null,
            null, null, ".ShareImgUI", ".ShareToTimeLineUI", ".JumpActivity", null, null, null, null,
            null, null, null, null, null, null, ".SystemShareActivity",
            ".UriRouterActivity", null, null, null, null, null,
            null, null, null, ".ReceiveShareFileActivity", null, null, null,
            null, null, null, null};

    /**
     * Preferred order for non-video types when nothing is saved yet; read by index together with
     * activityNames, so the two arrays must stay aligned.
     */
    public String[] packageNames = {"com.whatsapp", "com.whatsapp.w4b", "com.facebook.orca", "com.facebook.mlite", "com.tencent.mm", "com.tencent.mobileqq", "com.tencent.qqlite", "com.tencent.minihd.qq",
            "org.telegram.messenger", "jp.naver.line.android", "com.kakao.talk", "com.vkontakte.android", "com.viber.voip", "com.discord", "com.zing.zalo",
            "com.tencent.tim", "com.tencent.wework", "com.alibaba.android.rimet", "com.ss.android.lark", "com.baidu.netdisk",
            "com.baidu.netdisk.xiaomi.appunion", "com.qq.qcloud", "com.dropbox.android", "com.google.android.apps.docs", "com.microsoft.skydrive",
            "com.google.android.gm", "com.android.bluetooth"};

    public String[] activityNames = {null, null, null, null, ".ShareImgUI", ".JumpActivity", null, null,
            null, null, null, null, null, null, null, null,
            null, null, null, ".ReceiveShareFileActivity", null, null, null, null, null, null, null};

    /**
     * Full activity class names removed from the query result by filterExcluded.
     */
    private String[] excludedActivities = {"com.tencent.mm.ui.tools.ShareToTimeLineUI",
            "com.facebook.messenger.intents.MediaEditShareIntentHandler"};

    /**
     * Whole packages removed from the query result by filterExcluded.
     */
    private String[] excludedPackages = {"com.facebook.mlite", "com.facebook.katana", "com.facebook.lite", "com.instagram.android", "com.sina.weibo"};
    /**
     * Removes matching entries from rList in place and returns the same list.
     */
    private List<ResolveInfo> filterExcluded(String mimeType, List<ResolveInfo> rList) {
        if ("image/*".endsWith(mimeType) || rList == null)
            return rList;

        for (int i = 0; i < rList.size(); i++) {
            ResolveInfo r = rList.get(i);
            for (String activity : excludedActivities) {
                if (activity.equals(r.activityInfo.name)) {
                    // Stepping the index back after a removal keeps the following entry from being
                    // skipped.
                    rList.remove(i);
                    i--;
                }
            }
            for (String pac : excludedPackages) {
                if (pac.equals(r.activityInfo.packageName)){
                    rList.remove(i);
                    i--;
                }
            }
        }
        return rList;
    }

    public static Uri getFileUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                StrictMode.class.getDeclaredMethod("disableDeathOnFileUriExposure").invoke(null);
                return Uri.parse("file://" + file.getAbsolutePath());
            } catch (Exception ignored) {
            }
        }
        return FileProvider.getUriForFile(App.instance, App.instance.getPackageName() + ".fileprovider", file);
    }

    /**
     * Returns null for a null context or file; otherwise reuses an existing MediaStore audio row
     * or inserts one.
     */
    private static Uri getAudioUri(Context context, File file) {
        if (context == null || file == null)
            return null;


        Uri uri = null;
        String path = file.getAbsolutePath();
        // -1 means no audio row has this absolute path.
        long id = MediaStoreUtils.queryMediaId(path, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        if (id != -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL, id);
            } else {
                uri = Uri.withAppendedPath(Uri.parse("content://media/external/audio/media"), id + "");
            }
        }
        if (uri == null)
            uri = MediaStoreUtils.insertMedia(context, path, "audio/*", 0);
        return uri;
    }

    /**
     * Looks up the MediaStore Files row whose _data equals the absolute path; unlike the image,
     * audio and video lookups it never inserts and returns null when no row matches.
     */
    public static Uri getAnyFileUri(Context context, File file) {
        String path = file.getAbsolutePath();
        Uri uri = null;
        String[] projection = {MediaStore.Files.FileColumns._ID};
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                projection, "_data=? ",
                new String[]{path}, null);

        if (cursor != null) {
            if(cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                int id = cursor.getInt(columnIndex);
                uri = MediaStore.Files.getContentUri("external", id);
            }
            cursor.close();
        }
        return uri;
    }

    /**
     * Finds the image row by _data path, or inserts a row holding only that path when none exists.
     */
    private static Uri getImageUri(Context context, File file) {
        String path = file.getAbsolutePath();
        Uri uri = null;
        String[] projection = {MediaStore.Images.Media._ID};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, "_data=? ",
                new String[]{path}, null);

        if (cursor != null) {
            if(cursor.moveToFirst()){
                int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                int id = cursor.getInt(columnIndex);
                uri = Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), id + "");
            }
            cursor.close();
        }

        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return uri;
    }

    /**
     * Parses the saved list for the current MIME type, stored as "pkg&.Activity,pkg2&.Other"; for
     * example "com.a&.Main,com.b&.Send" gives two targets, and pieces without an "&" are skipped.
     */
    private ArrayList<ShareTarget> loadTargets() {
        String infos = PreferenceStore.getInstance().getShareLocalApp(mimeType);
        if (infos.length() > 0) {
            String[] infoArr = infos.split(",");
            if (infoArr.length > 0) {
                ArrayList<ShareTarget> recentShareTargets = new ArrayList<>();
                for (String packageStr : infoArr) {
                    String[] packageInfos = packageStr.split("&");
                    if (packageInfos.length > 1) {
                        ShareTarget target = new ShareTarget();
                        target.packageName = packageInfos[0];
                        target.activityName = packageInfos[1];
                        recentShareTargets.add(target);
                    }
                }

                return recentShareTargets;
            }
        }

        // null tells setupTargets nothing is saved, so it falls back to the built-in preferred
        // arrays.
        return null;
    }

    /**
     * Turns one path into the Uri placed in EXTRA_STREAM; null path gives null.
     */
    private Uri toUri(String url) {
        if (url == null) {
            return null;
        }
        File file = new File(url);
        Uri uri = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Context ctx = App.instance;
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = "*/*";
            }
            if ("image/*".equals(mimeType)) {
                uri = getImageUri(ctx, file);
            } else if ("video/*".equals(mimeType)) {
                uri = getVideoUri(ctx, file);
            } else if ("*/*".equals(mimeType)) { //other all
                uri = getAnyFileUri(ctx, file);
            } else if ("audio/*".equals(mimeType)) {
                uri = getAudioUri(ctx, file);
            }

            // Covers paths with no media row and types with no branch above, such as "text/plain"
            // or "application/pdf".
            if (uri == null) { //fall back to a file or FileProvider uri
                uri = getFileUri(file);
            }
        } else {
            uri = Uri.fromFile(file);
        }

        return uri;
    }

    /**
     * Simpler than toUri: FileProvider from API 24, plain file Uri before, with no MediaStore
     * lookup.
     */
    public static Uri toShareUri(Context context, File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    private static Uri getVideoUri(Context context, File file) {
        if (context == null || file == null)
            return null;


        Uri uri = null;
        String path = file.getAbsolutePath();
        long id = MediaStoreUtils.queryMediaId(path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        if (id != -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                uri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL, id);
            } else {
                uri = Uri.withAppendedPath(Uri.parse("content://media/external/video/media"), id + "");
            }
        }
        if (uri == null)
            uri = MediaStoreUtils.insertMedia(context, path, "video/*", 0);
        return uri;
    }

    private static void finishActivity(Activity activity) {
        ActivityUtils.closeActivity(activity);
    }

    /**
     * Precondition: setupTargets has filled targets and position indexes into it; without file
     * paths nothing happens.
     */
    private void launchTarget(int position, Activity activity, String place) {
        int size = filePaths == null ? 0 : filePaths.size();
        if (size == 0) {
            return;
        }
        // Removed now so that a successful start can reinsert it at index 0.
        ResolveInfo ri = targets.remove(position);

        Intent intent = new Intent();
        intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        intent.setType(mimeType);
        // One path uses ACTION_SEND, with the path itself as EXTRA_TEXT for "text/plain"; several
        // paths always go as EXTRA_STREAM Uris through ACTION_SEND_MULTIPLE.
        if (size == 1) {
            intent.setAction(Intent.ACTION_SEND);
            if ("text/plain".equals(mimeType)) {
                intent.putExtra(Intent.EXTRA_TEXT, filePaths.get(0));
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, toUri(filePaths.get(0)));
            }
        } else {
            ArrayList<Uri> list = new ArrayList<>();
            for (String path : filePaths) {
                list.add(toUri(path));
            }
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
        }
        boolean success = false;
        try {
            // The intent already names its component, so the chooser wraps a single resolved
            // activity; NEW_TASK and read permission are set on the wrapper.
            intent = Intent.createChooser(intent, MediaUtils.getString(R.string.share));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            // Only reached when startActivity returned, so the recent list is reordered and saved
            // only for a launched share, and targets is non-empty when saveRecentTargets runs.
            targets.add(0, ri);
            saveRecentTargets();
            success = true;
        } catch (Exception ignored) {
        }

        // The event is logged whether or not the launch succeeded; text shares go to a separate
        // event with their own label.
        if ("text/plain".equals(mimeType)) {
            EventReporter.getInstance().logShareHome("推荐app给好友", place, ri.activityInfo.packageName);
        } else {
            EventReporter.getInstance().logShareTo(place, ri.activityInfo.packageName, filePaths, success);
        }
        // After a successful audio share, closing the calling activity is posted through EventBus.
        if (success && "audio/*".equals(mimeType)) {
            EventBus.getInstance().post(() -> finishActivity(activity));
        }
    }

    /**
     * Writes at most recentLimit entries in the order of targets, so the entry just moved to index
     * 0 comes first.
     */
    private void saveRecentTargets() {
        String activityName;
        StringBuilder infos = new StringBuilder();
        int currentIndex = 0;
        for (ResolveInfo ri : targets) {
            // Keeps the last segment with its dot, e.g. "com.tencent.mm.ui.tools.ShareImgUI"
            // becomes ".ShareImgUI", which setupTargets later matches with endsWith.
            int index = ri.activityInfo.name.lastIndexOf(".");
            if (index > 0) {
                activityName = ri.activityInfo.name.substring(index);
            } else {
                activityName = ri.activityInfo.name;
            }
            infos.append(ri.activityInfo.packageName).append("&").append(activityName).append(",");
            currentIndex++;
            // The check follows the append, so a limit of 0 or 1 still stores one entry.
            if (currentIndex >= recentLimit) {
                break;
            }
        }
        // Drops the trailing comma; needs at least one appended entry.
        infos.deleteCharAt(infos.length() - 1);
        PreferenceStore.getInstance().setShareLocalApp(mimeType, infos.toString());
    }

    /**
     * Opens the system chooser with no preselected app using the application context; returns
     * false for no context, no paths or any exception.
     */
    public static boolean shareFiles(ArrayList<String> filePaths, String mimeType) {
        Context context = App.getContext();
        if (context == null) {
            return false;
        }
        int size = filePaths == null ? 0 : filePaths.size();
        if (size == 0) {
            return false;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (size == 1) {
                intent.setAction(Intent.ACTION_SEND);
                if ("text/plain".equals(mimeType)) {
                    intent.putExtra(Intent.EXTRA_TEXT, filePaths.get(0));
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, toShareUri(context, new File(filePaths.get(0))));
                }
            } else {
                ArrayList<Uri> list = new ArrayList<>();
                for (String path : filePaths) {
                    list.add(toShareUri(context, new File(path)));
                }
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
            }
            intent.setType(mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent = Intent.createChooser(intent, MediaUtils.getString(R.string.share));
            // Required because the start comes from an application context rather than an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public List<ResolveInfo> getTargets() {
        return targets;
    }

    /**
     * Lists activities handling ACTION_SEND for the current mimeType field, so that field must be
     * set first; MATCH_ALL is added from API 23.
     */
    public List<ResolveInfo> queryShareTargets(PackageManager pm) {
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType(mimeType);
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PackageManager.MATCH_ALL;
        }
        return pm.queryIntentActivities(intent, flag);
    }
    /**
     * Appends to targets without clearing it, so a second call adds further entries.
     */
    public void setupTargets(PackageManager pm, String mimeType) {
        String[] packageNames_, activityNames_;
        // Set before the query and loadTargets, which both read the field.
        this.mimeType = mimeType;
        List<ResolveInfo> systemTargets;
        systemTargets = queryShareTargets(pm);

        systemTargets = filterExcluded(mimeType, systemTargets);

        // A saved list replaces the built-in preferred arrays entirely.
        ArrayList<ShareTarget> customTargets = loadTargets();
        if (customTargets == null) {
            customTargets = new ArrayList<>();
            if ("video/*".equals(mimeType)) {
                packageNames_ = videoPackageNames;
                activityNames_ = videoActivityNames;
            } else {
                packageNames_ = packageNames;
                activityNames_ = activityNames;
            }
            for (int i = 0; i < packageNames_.length; i++) {
                String packageName = packageNames_[i];
                String activityName = activityNames_[i];
                ShareTarget target = new ShareTarget();
                target.packageName = packageName;
                target.activityName = activityName;
                customTargets.add(target);
            }
        }
        // Each system entry is claimed by the first matching custom target that has none yet, so a
        // package listed twice with different suffixes, like the two com.tencent.mm video entries,
        // can take two activities.
        for (int i = 0; i < systemTargets.size(); i++) {
            ResolveInfo target = systemTargets.get(i);
            for (ShareTarget customTarget : customTargets) {
                boolean pass;
                if (customTarget.resolveInfo == null && customTarget.packageName.equals(target.activityInfo.packageName)) {
                    if (customTarget.activityName != null) {
                        pass = target.activityInfo.name.endsWith(customTarget.activityName);
                    } else {
                        pass = true;
                    }
                    if (pass) {
                        // Claimed entries leave systemTargets; the index steps back so the next
                        // one isn't skipped.
                        customTarget.resolveInfo = systemTargets.remove(i);
                        i--;
                        break;
                    }
                }
            }
        }
        // Claimed entries come first in custom list order; custom targets whose app isn't
        // installed are skipped.
        for (ShareTarget customTarget : customTargets) {
            if (customTarget.resolveInfo != null) {
                targets.add(customTarget.resolveInfo);
            }
        }
        // Unclaimed system entries follow in PackageManager order.
        targets.addAll(systemTargets);
    }

    public void setRecentLimit(int limit) {
        this.recentLimit = limit;
    }


    /**
     * Replaces any previous paths with this one; a null path leaves the old list untouched.
     */
    public void setFilePath(String path) {
        if (path == null)
            return;

        if (filePaths == null)
            filePaths = new ArrayList<>();
        filePaths.clear();
        filePaths.add(path);
    }

    /**
     * Replaces the list, dropping null entries.
     */
    public void setFilePaths(ArrayList<String> paths) {
        if (filePaths == null)
            filePaths = new ArrayList<>();

        filePaths.clear();
        for (String path : paths) {
            if (path == null)
                continue;

            filePaths.add(path);
        }
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Uses the generic chooser rather than an entry from targets; the result is ignored.
     */
    public void share() {
        shareFiles(filePaths, mimeType);
    }

    /**
     * The lock only covers handing the task to TaskExecutor; launchTarget runs later on that
     * executor's thread.
     */
    public synchronized void startShareAsync(Activity activity, int position, String place) {
        TaskExecutor.getInstance().execute(() -> launchTarget(position, activity,place));
    }


    /**
     * Pairs a package and an optional activity suffix with the ResolveInfo it claims in
     * setupTargets.
     */
    private class ShareTarget {
        String packageName;
        String activityName;
        ResolveInfo resolveInfo;
    }
}
