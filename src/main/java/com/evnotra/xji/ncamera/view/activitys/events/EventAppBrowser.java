package com.evnotra.xji.ncamera.view.activitys.events;

import android.os.Bundle;
import android.os.Handler;

import com.evnotra.xji.ncamera.view.activitys.InAppBrowser;

public class EventAppBrowser extends InAppBrowser {
    private static final String TAG = EventAppBrowser.class.getSimpleName();


    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Page scripts can reach the JavascriptBridge under the global name "android".
        webView.addJavascriptInterface(new JavascriptBridge(this), "android");
    }

}
