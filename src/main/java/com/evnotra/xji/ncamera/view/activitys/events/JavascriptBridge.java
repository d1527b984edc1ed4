package com.evnotra.xji.ncamera.view.activitys.events;

import android.app.Activity;

/**
 * The object that EventAppBrowser hands to its pages' scripts under the name "android". No call
 * that a page makes on it is known, so it offers none.
 */
public class JavascriptBridge {
    final Activity activity;

    public JavascriptBridge(Activity activity) {
        this.activity = activity;
    }
}
