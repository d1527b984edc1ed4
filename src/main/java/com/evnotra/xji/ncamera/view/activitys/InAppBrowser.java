package com.evnotra.xji.ncamera.view.activitys;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page inside the app. Web links stay in the page; with handleExternalLinks another
 * scheme opens the app that handles it, or dialog 17 when none does. A subclass's
 * schemeMatcher sees every link first.
 */
public class InAppBrowser extends BaseActivity {
    public static final String EXTRA_URL = "url";

    protected WebView webView;
    protected SchemeMatcher schemeMatcher;
    protected boolean handleExternalLinks = false;

    public static Intent createIntent(Context context, String url) {
        return new Intent(context, InAppBrowser.class).putExtra(EXTRA_URL, url);
    }

    public static Intent newIntent(Context context, String url) {
        return createIntent(context, url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openLink(Uri.parse(url));
            }
        });
        setContentView(webView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /** Returns true when the link was handled here rather than loaded in the page. */
    final boolean openLink(Uri uri) {
        if (schemeMatcher != null && schemeMatcher.matches(uri)) {
            return true;
        }
        String scheme = uri.getScheme();
        if (!handleExternalLinks || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (resolve(intent) == ResolveResult.NO_MATCHING_ACTIVITY) {
            showDialog(17);
        } else {
            startActivity(intent);
        }
        return true;
    }

    private ResolveResult resolve(Intent intent) {
        return getPackageManager().resolveActivity(intent, 0) == null ? ResolveResult.NO_MATCHING_ACTIVITY
                : ResolveResult.OTHER_ACTIVITY;
    }
}
