package app.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welnedor.feedbacklib.activity.FeedbackActivity;

import org.json.JSONObject;

import java.io.File;
import java.util.Locale;

import app.media.FileUtils;

/**
 * Settings of the in-app feedback SDK (com.welnedor.feedbacklib): the server, product, device and
 * app details sent with each feedback, and the file attached as the log. init is called before
 * each start; start opens the feedback form.
 */
public class AdSdk {
    /** Fewest characters a feedback text must have. */
    private static final int MIN_CONTENT_LENGTH = 10;
    /** Most pictures one feedback can carry. */
    private static final int MAX_PICTURE_COUNT = 3;

    private Context context;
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
        this.context = activity.getApplicationContext();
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
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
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

    public String getServerUrl() {
        return serverUrl;
    }

    /** The product (app) id the feedback server files the feedback under. */
    public String getProduct() {
        return product;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Locale getLocale() {
        return locale;
    }

    public int getMinContentLength() {
        return MIN_CONTENT_LENGTH;
    }

    public int getMaxPictureCount() {
        return MAX_PICTURE_COUNT;
    }

    /** The SDK's own folder in the app cache (created on demand). */
    public File getCacheDir() {
        File dir = new File(context.getCacheDir(), "feedback");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Saves the settings given to init in the cache folder ("config"), once a feedback was
     * created under them.
     */
    public void persist() {
        try {
            JSONObject config = new JSONObject();
            config.put("server", serverUrl);
            config.put("product", product);
            config.put("device_id", deviceId);
            config.put("language", getLanguage());
            config.put("channel", channel);
            config.put("version_code", versionCode);
            config.put("version_name", versionName);
            FileUtils.saveToFile(config.toString(), new File(getCacheDir(), "config"), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Called when the feedback form closes: drops the attachment option set for it. */
    public void release() {
        attachmentFile = null;
    }
}
