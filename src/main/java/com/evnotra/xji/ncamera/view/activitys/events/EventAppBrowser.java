package com.evnotra.xji.ncamera.view.activitys.events;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.evnotra.xji.ncamera.view.activitys.InAppBrowser;

public class EventAppBrowser extends InAppBrowser {
    private static final String TAG = EventAppBrowser.class.getSimpleName();


    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Page scripts can reach the JavascriptBridge under the global name "android", from 4.2 on,
        // where they see only its @JavascriptInterface methods; before that they could reach any.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new JavascriptBridge(this), "android");
        }
    }

}
