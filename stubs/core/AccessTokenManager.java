// Stands in for the Open Measurement SDK's bridge that ad sessions publish through.
package core;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Sends each session call to the session's WebView as a call on its omidBridge script object; a
 * null WebView gets nothing.
 */
public final class AccessTokenManager {

    private static final AccessTokenManager INSTANCE = new AccessTokenManager();

    public static AccessTokenManager getInstance() {
        return INSTANCE;
    }

    public void publishVolume(WebView webView, float volume) {
        call(webView, "setDeviceVolume", volume);
    }

    public void publishEvent(WebView webView, String event) {
        call(webView, "publishAdEvent", event);
    }

    public void startSession(WebView webView, String serviceLocation, JSONObject clientContext,
            JSONObject resources, JSONObject injectedResources) {
        call(webView, "startSession", serviceLocation, clientContext, resources, injectedResources);
    }

    public void publishVisibility(WebView webView, String reason) {
        call(webView, "setState", reason);
    }

    public void publishTimestamp(WebView webView, JSONObject props) {
        call(webView, "setLastActivity", props);
    }

    public void publishAppState(WebView webView, String state) {
        call(webView, "setAppState", state);
    }

    public void finishSession(WebView webView) {
        call(webView, "finishSession");
    }

    public void prepareWebView(WebView webView, String sessionId) {
        call(webView, "setSessionId", sessionId);
    }

    public void injectResource(WebView webView, String url, String key) {
        call(webView, "injectJavaScriptResource", url, key);
    }

    private void call(WebView webView, String method, Object... args) {
        if (webView == null) {
            return;
        }
        StringBuilder script = new StringBuilder("javascript: omidBridge.").append(method).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                script.append(',');
            }
            Object arg = args[i];
            script.append(arg instanceof String ? JSONObject.quote((String) arg) : String.valueOf(arg));
        }
        webView.loadUrl(script.append(')').toString());
    }
}
