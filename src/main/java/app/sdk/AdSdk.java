package app.sdk;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.util.Locale;

/**
 * Settings of the in-app feedback SDK (com.welnedor.feedbacklib): the server, product, device and
 * app details sent with each feedback, and the file attached as the log. init is called before
 * each start; start opens the feedback form.
 */
public class AdSdk {
    /** The feedback form; named by class name because it is built apart from this class. */
    private static final String FEEDBACK_ACTIVITY = "com.welnedor.feedbacklib.activity.FeedbackActivity";

    private String serverUrl;
    private String product;
    private String deviceId;
    private Locale locale;
    private String channel;
    private int versionCode;
    private String versionName;
    private File attachmentFile;

    private AdSdk() {
    }

    private static class InstanceHolder {
        private static final AdSdk INSTANCE = new AdSdk();
    }

    public static AdSdk getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(Activity activity, String serverUrl, String product, String deviceId, Locale locale,
                     String channel, int versionCode, String versionName) {
        this.serverUrl = serverUrl;
        this.product = product;
        this.deviceId = deviceId;
        this.locale = locale;
        this.channel = channel;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    /**
     * The file the user may attach to a feedback (the app log).
     */
    public void setOption(File attachmentFile) {
        this.attachmentFile = attachmentFile;
    }

    public void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, FEEDBACK_ACTIVITY);
        activity.startActivity(intent);
    }

    public String getChannel() {
        return channel;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getLanguage() {
        return locale == null ? null : locale.getLanguage();
    }

    public File getAttachmentFile() {
        return attachmentFile;
    }
}
