/*
 * Keeps NLoginInAppBrowserActivity's loading flag, progress bar, current URL and toolbar in step
 * with the WebView's page lifecycle, and routes link clicks. A page start sets loading and the URL
 * and calls updateState; a finish clears loading and refreshes navigation, then toolbar; an error
 * only hides the bar. Links that are not plain web URLs, or that count as external, go to a
 * UrlOpener bound to the activity.
 */
package com.quanenix.app.ncamera.applogin;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class NLoginBrowserWebViewClient extends WebViewClient {
    final NLoginInAppBrowserActivity activity;
  	UrlOpener urlHandler = null;
    
    public NLoginBrowserWebViewClient(NLoginInAppBrowserActivity activity) {
        super();
        this.activity = activity;
        urlHandler = new UrlOpener();
   		urlHandler.context = activity;        
    }
    
    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        this.activity.loading = true;
       	if (this.activity.progressBar != null) {
       	    this.activity.progressBar.setVisibility(View.VISIBLE);
        }

        this.activity.currentUrl = url;
        this.activity.updateState();
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        this.activity.loading = false;
        
        if (this.activity.progressBar != null) {
           	this.activity.progressBar.setVisibility(View.GONE);
        }

        NLoginInAppBrowserActivity.refreshNavigation(this.activity);
        NLoginInAppBrowserActivity.refreshToolbar(this.activity);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (this.activity.progressBar != null) {
        		this.activity.progressBar.setVisibility(View.GONE);
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
   		if(this.urlHandler != null) {
   			UrlOpener uOpener = this.urlHandler;
   			// The lowercase copy is used only for the checks; the original url goes to the opener
   			// and loadUrl, so its case is kept.
   			String lowerUrl = url.toLowerCase();
   			// anything other than a plain web URL is handed to the opener
   			if(!UrlUtils.isWebUrl(lowerUrl) || UrlUtils.isExternalUrl(lowerUrl)) { 	        		
   				// The opener's return value becomes the override result, telling the WebView
   				// whether the load was handled.
   				return uOpener.openUrl(url);
   			}
   		}
        // Web URLs load in this same view; returning true stops the WebView from also loading the
        // URL on its own.
        view.loadUrl(url);
        return true;
    }
    
    @Override
	  public final void onFormResubmission(final WebView view, final Message dontResend, final Message resend) {
		  super.onFormResubmission(view,dontResend,resend);
	  }

}
