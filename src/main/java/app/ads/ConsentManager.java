/*
 * Runs the consent flow through the User Messaging Platform and exposes its privacy options form
 * to a web page. requestConsent starts a consent info update. On success it shows the consent form
 * if one is required. The caller's callback runs through runOnce, at most once per request,
 * whether reached from the early canRequestAds check, form dismissal or update failure. One
 * ConsentInformation is cached and shared by every check. For the privacy page, addPrivacyBridge
 * registers a JavaScript bridge and injectPrivacyLink appends a link that calls it; the bridge
 * then opens the privacy options form on the UI thread.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.solvavan.supersound.App;

public class ConsentManager {
    /**
     * Created lazily by getConsentInfo and shared by all static methods; null until the first
     * call.
     */
    private static ConsentInformation consentInfo;
    /**
     * Cleared at the start of each requestConsent and set by runOnce, so that request's callback
     * runs at most once.
     */
    private static boolean runOnceFlag;

    /**
     * Appends a Privacy Settings paragraph only when the URL contains the privacy page path and
     * privacy options are required; its onclick calls the PrivacyFormBridge object, which
     * addPrivacyBridge registers for the same page.
     */
    public static void injectPrivacyLink(WebView webView, String url) {
        if (url != null && url.contains("privacy/gp_index.html")) {
            if (ConsentManager.isPrivacyOptionsRequired(webView.getContext())) {
                webView.evaluateJavascript("javascript:(function(){document.body.innerHTML += '<p onclick=\"window.PrivacyFormBridge.openUMPprivacySettings()\"  style=\"color:blue;text-align:center\">Privacy Settings</p>';})()", null);
            }
        }

    }

    /**
     * Uses the same two conditions as injectPrivacyLink, so the bridge is added on the pages where
     * the link is injected.
     */
    public static void addPrivacyBridge(Activity activity, WebView webView, String url) {
        if (ConsentManager.isPrivacyOptionsRequired(activity)) {
            if (url != null && url.contains("privacy/gp_index.html")) {
                webView.addJavascriptInterface(new PrivacyBridge(activity), "PrivacyFormBridge");

            }
        }
    }

    /**
     * Creates the cached consent info from App's context if no earlier call has.
     */
    public static boolean canRequestAds() {
        return ConsentManager.getConsentInfo(App.getContext()).canRequestAds();
    }

    public static void requestConsent(Activity activity, Runnable runnable, Runnable runnable2) {
        runOnceFlag = false;
        ConsentRequestParameters build = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).setAdMobAppId("ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX").build();
        ConsentInformation info = ConsentManager.getConsentInfo(activity);
        // The update is asynchronous: success goes on to the form check, and failure still runs
        // the callback through runOnce.
        info.requestConsentInfoUpdate(activity, build, ()->
        {
            ConsentManager.showConsentFormIfRequired(activity, runnable);
        }, formError ->
        {
            ConsentManager.onConsentInfoFailed(runnable, formError);
        });
        // Checked right after the update starts, against consent already stored, so the callback
        // can run before the update returns; a later dismissal or failure then finds the flag set
        // and skips it.
        if (info.canRequestAds()) 
            ConsentManager.runOnce(runnable);
    }

    private static void runOnce(Runnable callback) {
        if (!runOnceFlag) {
            runOnceFlag = true;
            callback.run();
        }
    }

    /**
     * Only the first call's context is used; later calls get the cached object. The application
     * context keeps the cached object from holding an activity.
     */
    private static ConsentInformation getConsentInfo(Context context) {
        if (consentInfo == null) 
            consentInfo = UserMessagingPlatform.getConsentInformation(context.getApplicationContext());
        return consentInfo;
    }

    public static boolean isEnabled() {
        return true;
    }

    /**
     * True only for REQUIRED; NOT_REQUIRED and UNKNOWN, the status before an update finishes, both
     * hide the privacy link.
     */
    private static boolean isPrivacyOptionsRequired(Context context) {
        return ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED == ConsentManager.getConsentInfo(context).getPrivacyOptionsRequirementStatus();
    }

    private static void onConsentFormDismissed(Runnable callback, FormError formError) {
        ConsentManager.runOnce(callback);
    }

    /**
     * The library calls the listener after the form is dismissed, or at once when no form is
     * needed; either way the callback runs once.
     */
    private static void showConsentFormIfRequired(Activity activity, Runnable callback) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError ->
        {
            ConsentManager.onConsentFormDismissed(callback, formError);
        });
    }

    private static void onConsentInfoFailed(Runnable callback, FormError formError) {
        ConsentManager.runOnce(callback);
    }

    private static void onPrivacyFormDismissed(FormError formError) {
    }

    private static void showPrivacyOptions(Activity activity) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, formError ->
        {
            ConsentManager.onPrivacyFormDismissed(formError);
        });
    }

    // 网页js调用
    public static void openPrivacySettings(Activity activity) {
        // JavaScript interface calls arrive off the main thread, so the form is posted to the UI
        // thread, and nothing happens for a null or destroyed activity.
        if (activity != null && !activity.isDestroyed()) {
            activity.runOnUiThread(() -> ConsentManager.showPrivacyOptions(activity));
        }
    }

    /**
     * Exposed to page script as PrivacyFormBridge; keeps the activity the form is shown on.
     */
    public static class PrivacyBridge {
        private final Activity activity;

        public PrivacyBridge(Activity activity) {
            this.activity = activity;
        }

        /**
         * Only annotated methods are callable from page script; the name must match the injected
         * onclick.
         */
        @JavascriptInterface
        public void openUMPprivacySettings() {
            ConsentManager.openPrivacySettings(this.activity);
        }
    }
}
