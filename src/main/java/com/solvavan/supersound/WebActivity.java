/*
 * Shows one page given by the launch intent's title, URL and source. onCreate sets up a WebView
 * with JavaScript and DOM storage enabled, loads the URL and reports a visit when a source is
 * given. Back steps through the page history before leaving, and the view is destroyed along with
 * the screen.
 */
package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.audio2.EventReporter;
import v89.solvavan.supersound.R;

/**
 * Shows one web page (help pages, the ringtone site) in a WebView, with the given title. A
 * non-empty source names the place the page was opened from and is reported as a ringtone-page
 * visit.
 */
public class WebActivity extends BaseActivity {
    /**
     * These keys are shared by start and readIntentExtras; renaming one side alone loses the
     * value.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_SOURCE = "source";

    private String title;
    private String url;
    private String source;
    private WebView webView;

    public static void start(Activity activity, String title, String url, String source) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SOURCE, source);
        activity.startActivity(intent);
    }

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        title = intent.getStringExtra(EXTRA_TITLE);
        url = intent.getStringExtra(EXTRA_URL);
        source = intent.getStringExtra(EXTRA_SOURCE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // A null title keeps the screen's default title.
        if (title != null) {
            setTitle(title);
        }
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // With no URL the view stays blank, yet a non-empty source is still reported, with a null
        // url.
        if (url != null) {
            webView.loadUrl(url);
        }
        if (!TextUtils.isEmpty(source)) {
            EventReporter.getInstance().logRingtone(source, url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the pages visited inside the view; only when there is no history does
        // it leave the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Null only if onCreate never reached findViewById; destroying frees the page's resources
        // before the activity goes.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
