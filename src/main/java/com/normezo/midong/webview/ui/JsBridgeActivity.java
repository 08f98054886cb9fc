/*
 * Opens one URL in a full-screen WebView. load packs the URL, an optional title and the JavaScript
 * flag into Intent extras, and onCreate reads them back to set up the WebView. The title is
 * applied only when it is non-empty, so a null or empty title keeps the activity's default one.
 */
package com.normezo.midong.webview.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * Shows one web page in a WebView, under the title it is given.
 */
public class JsBridgeActivity extends FragmentActivity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_JAVASCRIPT = "javascript";

    public static void load(Context context, String url, boolean javaScriptEnabled) {
        // Passes a null title, which onCreate then skips.
        load(context, url, null, javaScriptEnabled);
    }

    /**
     * @param javaScriptEnabled whether the page's scripts run
     */
    public static void load(Context context, String url, String title, boolean javaScriptEnabled) {
        Intent intent = new Intent(context, JsBridgeActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_JAVASCRIPT, javaScriptEnabled);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        WebView webView = new WebView(this);
        // Scripts stay off when the extra is absent, since the default given here is false.
        webView.getSettings().setJavaScriptEnabled(intent.getBooleanExtra(EXTRA_JAVASCRIPT, false));
        setContentView(webView);
        webView.loadUrl(intent.getStringExtra(EXTRA_URL));
    }
}
