package com.evnotra.xji.ncamera.view.common.widget;

import android.graphics.Bitmap;

/**
 * Background work of an AsyncLoadImageView: run() works off the view's pending requests, the
 * view then shows getBitmap() for getRequest().
 */
public interface LoadTask extends Runnable {
    LoadRequest getRequest();

    Bitmap getBitmap();

    void cancel();
}
