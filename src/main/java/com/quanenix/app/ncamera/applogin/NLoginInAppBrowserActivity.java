package com.quanenix.app.ncamera.applogin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * The sign-in screens' browser: loads the "url" extra; other apps' links open outside.
 */
public class NLoginInAppBrowserActivity extends Activity
{
	boolean loading = false;
	ProgressBar progressBar;
	String currentUrl;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		layout.addView(progressBar);
		webView = new WebView(this);
		webView.setWebViewClient(new NLoginBrowserWebViewClient(this));
		webView.setWebChromeClient(new NLoginBrowserChromeClient(this));
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		currentUrl = getIntent().getStringExtra("url");
		if (currentUrl != null) {
			webView.loadUrl(currentUrl);
		}
	}

	/** Shows the page being loaded in the title. */
	void updateState()
	{
		setTitle(currentUrl);
	}

	/** Shows the loaded page's title. */
	static void refreshNavigation(NLoginInAppBrowserActivity activity)
	{
		activity.setTitle(activity.webView.getTitle());
	}

	/** The progress bar shows only while a page loads. */
	static void refreshToolbar(NLoginInAppBrowserActivity activity)
	{
		activity.progressBar.setVisibility(activity.loading ? View.VISIBLE : View.GONE);
	}
}
