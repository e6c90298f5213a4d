/*
 * Runs an ad session in a WebView it builds itself when onReady is called, instead of one handed
 * in. createWebView makes the view, registers it with the shared AccessTokenManager under the
 * session id, injects each script resource by URL and records the start time. startSession sends
 * the configuration's script values into the base session start as injected resources.
 * clearWebView drops the base reference and destroys the owned view after a delay that depends on
 * how long the session has run.
 */
package adsession;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.webkit.WebView;

import core.AccessTokenManager;
import core.SdkContext;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import model.MediaContext;
import model.ScriptResource;
import model.SessionConfiguration;

import org.json.JSONObject;

import utils.JsonUtils;
import utils.TimeUtils;

public class LazyWebViewSession extends AdSession {

    private final Map<String, ScriptResource> resources;
    private final String sessionId;

    private WebView ownWebView;

    /**
     * Nanosecond start time of the owned view. It stays null until createWebView runs, and
     * clearWebView then treats the session as 4000 ms long.
     */
    private Long startTime = null;

    public LazyWebViewSession(Map<String, ScriptResource> resources, String sessionId) {
        super();
        this.resources = resources;
        this.sessionId = sessionId;
    }

    @Override
    public void startSession(MediaContext mediaContext, SessionConfiguration sessionConfiguration) {
        JSONObject javaScriptResources = new JSONObject();
        Map<String, ScriptResource> resourceMap =
                sessionConfiguration.getResourceMap();

        for (String key : resourceMap.keySet()) {
            JsonUtils.put(
                    javaScriptResources,
                    key,
                    resourceMap.get(key).getValue());
        }

        startSessionWithContext(
                mediaContext, sessionConfiguration, javaScriptResources);
    }

    @Override
    public void clearWebView() {
        super.clearWebView();
        // Example: a view created 1000 ms ago gives sessionTime 1000 and a delay of 3000 ms. After
        // 5000 ms the delay floors at 2000 ms, which is also the delay when no view was ever
        // created.
        long sessionTime =
                startTime == null
                        ? 4000
                        : TimeUnit.MILLISECONDS.convert(
                                TimeUtils.nanoTime() - startTime,
                                TimeUnit.NANOSECONDS);

        // Destroy the web view after a delay of at least two seconds
        long finishDelay = Math.max(4000 - sessionTime, 2000);

        // The no-argument Handler posts to the calling thread's Looper, so this method must be
        // called on a thread that has one.
        new Handler()
                .postDelayed(
                        new Runnable() {
                            // Captures the view before ownWebView is set to null below.
                            private final WebView webView = ownWebView;

                            @Override
                            public void run() {
                                if (webView != null) {
                                    webView.destroy();
                                }
                            }
                        },
                        finishDelay);
        // Cleared only after the Runnable has copied the view, so the delayed destroy still
        // reaches it while later calls see no owned view.
        ownWebView = null;
    }

    @Override
    public void onReady() {
        super.onReady();

        createWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    void createWebView() {

        ownWebView = new WebView(SdkContext.getInstance().getContext());
        ownWebView.getSettings().setJavaScriptEnabled(true);
        ownWebView.getSettings().setAllowContentAccess(false);
        setWebView(ownWebView);

        AccessTokenManager.getInstance().prepareWebView(ownWebView, sessionId);

        for (String key : resources.keySet()) {
            String url = resources.get(key).getUrl().toExternalForm();
            AccessTokenManager.getInstance().injectResource(ownWebView, url, key);
        }

        startTime = TimeUtils.nanoTime();
    }
}
