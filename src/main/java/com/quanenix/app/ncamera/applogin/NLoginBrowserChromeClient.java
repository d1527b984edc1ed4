/*
 * Mirrors the WebView's load progress, 0 to 100, onto the owning activity's progress bar, skipping
 * the update when the bar is null.
 */
package com.quanenix.app.ncamera.applogin;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class NLoginBrowserChromeClient extends WebChromeClient {
  final NLoginInAppBrowserActivity activity;
  
  public NLoginBrowserChromeClient(NLoginInAppBrowserActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onProgressChanged(WebView view, int newProgress) {
    if (this.activity.progressBar != null) {
      this.activity.progressBar.setProgress(newProgress);
    }
  }
}
