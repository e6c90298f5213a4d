package adsession;

import android.webkit.WebView;

import core.AccessTokenManager;
import core.SdkContext;

import java.util.Date;

import model.AdEvent;
import model.MediaContext;
import model.ScriptResource;
import model.SessionConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;

import reference.WebViewReference;

import utils.DeviceCategoryUtils;
import utils.DeviceUtils;
import utils.JsonUtils;
import utils.TimeUtils;

/**
 * Base session that sends all of its events through AccessTokenManager to the WebView it currently
 * holds. The state field only gates visibility reports.
 */
public abstract class AdSession {

    private AdState state;

    private long stateTimestamp;

    private WebViewReference webView;

    public AdSession() {
        // Runs reset first so the state clock starts at construction. Visibility reports
        // timestamped before then are dropped.
        reset();
        // Starts with an empty reference so hasWebView and getWebView can be called before any
        // WebView is set.
        webView = new WebViewReference(null);
    }

    /**
     * Restarts the state clock on the TimeUtils.nanoTime scale and returns to idle. Later
     * visibility reports carrying an older timestamp are ignored.
     */
    public void reset(){
        stateTimestamp = TimeUtils.nanoTime();
        state = AdState.AD_STATE_IDLE;
    }

    /**
     * Set the volume of the Ad Session
     * @param volume the new volume
     */
    public void setVolume(float volume) {
        AccessTokenManager.getInstance().publishVolume(getWebView(), volume);
    }

    /**
     * Set an existing WebView for the AdSession. The session
     * will be associated with the given WebView.
     *
     * @param webView The WebView that will be associated with this AdSession
     */
    void setWebView(WebView webView) {
        // Each call wraps the view in a new reference, so clearWebView only clears the one held at
        // that moment.
        this.webView = new WebViewReference(webView);
    }

    /**
     * Report the given ad event for this Ad Session
     *
     */
    public void fireEvent(AdEvent adEvent) {
        AccessTokenManager.getInstance().publishEvent(getWebView(), adEvent.getName());
    }

    /**
     * Start OM Ad Session
     *
     * @param mediaContext media context providing the service location.
     * @param sessionConfiguration configuration for the current ad session.
     */
    public void startSession(MediaContext mediaContext, SessionConfiguration sessionConfiguration) {
        startSessionWithContext(mediaContext, sessionConfiguration, null);
    }

    /**
     * Builds the client context and a map from resource key to parameters, then starts the session
     * on the current WebView. injectedResources is passed through unchanged and is null when
     * called from startSession.
     */
    protected void startSessionWithContext(
            MediaContext mediaContext,
            SessionConfiguration sessionConfiguration,
            JSONObject injectedResources) {

        String serviceLocation = mediaContext.getServiceLocation();
        JSONObject clientContext = new JSONObject();

        final String CONTEXT_ENVIRONMENT = "environment";
        final String CONTEXT_ENVIRONMENT_APP = "app";
        final String CONTEXT_SESSION_TYPE = "adSessionType";
        final String CONTEXT_DEVICE_INFO = "deviceInfo";
        final String CONTEXT_DEVICE_CATEGORY = "deviceCategory";
        final String CONTEXT_SUPPORTS = "supports";
        final String CONTEXT_DEFAULT_OMID_INFO = "omidNativeInfo";
        final String CONTEXT_PARTNER_NAME = "partnerName";
        final String CONTEXT_PARTNER_VERSION = "partnerVersion";
        final String CONTEXT_SUPPORTS_CLID_V1 = "clid";
        final String CONTEXT_SUPPORTS_VLID_V1 = "vlid";
        final String CONTEXT_SDK_APP_INFO = "app";
        final String CONTEXT_SDK_LIB_INFO = "libraryVersion";
        final String CONTEXT_APP_ID = "appId";

        // Sent as libraryVersion inside the "app" object. It is fixed in code rather than read at
        // runtime.
        final String ACTIVE_LIB_VERSION = "1.4.3-Vungle";

        JsonUtils.put(clientContext, CONTEXT_ENVIRONMENT, CONTEXT_ENVIRONMENT_APP);
        JsonUtils.put(clientContext, CONTEXT_SESSION_TYPE, sessionConfiguration.getSessionType());
        JsonUtils.put(clientContext, CONTEXT_DEVICE_INFO, DeviceUtils.getDeviceInfo());
        JsonUtils.put(clientContext, CONTEXT_DEVICE_CATEGORY, DeviceCategoryUtils.getDeviceCategory().toString());

        JSONArray supports = new JSONArray();
        supports.put(CONTEXT_SUPPORTS_CLID_V1);
        supports.put(CONTEXT_SUPPORTS_VLID_V1);
        JsonUtils.put(clientContext, CONTEXT_SUPPORTS, supports);

        //partner information
        JSONObject partnerInfo = new JSONObject();
        // sessionConfiguration and its partner must be non-null, because both are dereferenced
        // here.
        JsonUtils.put(partnerInfo, CONTEXT_PARTNER_NAME, sessionConfiguration.getPartner().getName());
        JsonUtils.put(partnerInfo, CONTEXT_PARTNER_VERSION, sessionConfiguration.getPartner().getVersion());
        JsonUtils.put(clientContext, CONTEXT_DEFAULT_OMID_INFO, partnerInfo);

        // client application information
        JSONObject applicationInfo = new JSONObject();
        JsonUtils.put(applicationInfo, CONTEXT_SDK_LIB_INFO, ACTIVE_LIB_VERSION);
        // SdkContext must already hold a Context. The app id sent is the application's package
        // name.
        JsonUtils.put(applicationInfo, CONTEXT_APP_ID,
                SdkContext.getInstance().getContext().getApplicationContext().getPackageName());
        JsonUtils.put(clientContext, CONTEXT_SDK_APP_INFO, applicationInfo);

        // contentUrl and customReferenceData are added only when set, so an unset value leaves no
        // key at all.
        if (sessionConfiguration.getContentUrl() != null) {
            JsonUtils.put(
                    clientContext,
                    "contentUrl",
                    sessionConfiguration.getContentUrl());
        }
        if (sessionConfiguration.getCustomReferenceData() != null) {
            JsonUtils.put(
                    clientContext,
                    "customReferenceData",
                    sessionConfiguration.getCustomReferenceData());
        }

        JSONObject resources = new JSONObject();
        for (ScriptResource resource : sessionConfiguration.getResources()) {

            JsonUtils.put(
                    resources,
                    resource.getKey(),
                    resource.getParameters());
        }

        AccessTokenManager.getInstance().startSession(getWebView(), serviceLocation, clientContext, resources, injectedResources);
    }

    /**
     * set AdSession to not be visible
     *
     * @param reason stated reason of why the ad is not visible
     */
    public void setNotVisible(String reason, long timestamp) {
        // Publishes only on a change into not-visible, so repeated calls while already not visible
        // send nothing. The timestamp must be on the TimeUtils.nanoTime clock, since it is
        // compared with stateTimestamp.
        if (timestamp >= stateTimestamp && state != AdState.AD_STATE_NOTVISIBLE) {
            state = AdState.AD_STATE_NOTVISIBLE;

            AccessTokenManager.getInstance().publishVisibility(getWebView(), reason);
        }
    }

    /**
     * Send current system time.
     *
     * @param date System date
     */
    public void sendTimestamp(Date date) {
        // A null date is ignored and nothing is published.
        if (date == null)
            return;

        JSONObject props = new JSONObject();
        // Sent as epoch milliseconds.
        JsonUtils.put(props, "timestamp", date.getTime());

        AccessTokenManager.getInstance().publishTimestamp(getWebView(), props);
    }

    /**
     * Notify the session.
     *
     * @param foreground true: to notify the session that the app has returned to the foreground.
     *                   false: to notify the session that the app has returned to the background
     */
    public void setAppState(boolean foreground) {
        // Skipped when no WebView is held, unlike the other publish calls, which pass getWebView()
        // even when it returns null.
        if (hasWebView()) {
            String appState = foreground ? "foregrounded" : "backgrounded";
            AccessTokenManager.getInstance().publishAppState(getWebView(),appState);
        }
    }

    /**
     * Clean up the AdSession's web view reference
     */
    public void clearWebView() {
        // Only drops the reference. The WebView itself is not destroyed here.
        webView.clear();
    }

    /**
     * Hook called when the session is ready. LazyWebViewSession creates its WebView here.
     */
    public void onReady() {
        // Can be implemented by children as necessary
    }

    /**
     * set AdSession to be visible
     *
     * @param reason stated reason of why the ad is visible
     */
    public void setVisible(String reason, long timestamp) {
        // Unlike setNotVisible, this publishes on every call with a recent enough timestamp, even
        // when the session is already visible.
        if (timestamp >= stateTimestamp) {

            state = AdState.AD_STATE_VISIBLE;

            AccessTokenManager.getInstance().publishVisibility(getWebView(), reason);
        }
    }

    public boolean hasWebView() {
        return webView.get() != null;
    }

    /**
     * Finish the AdSession
     */
    public void finishSession() {
        AccessTokenManager.getInstance().finishSession(getWebView());
    }

    public WebView getWebView() {
        return webView.get();
    }

    /**
     * IDLE is set only by reset.
     */
    enum AdState {
        AD_STATE_IDLE, AD_STATE_VISIBLE, AD_STATE_NOTVISIBLE

    }
}
