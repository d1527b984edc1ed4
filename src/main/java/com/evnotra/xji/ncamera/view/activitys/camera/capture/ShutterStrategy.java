/*
 * Base for the strategies ShutterController drives: it rejects a null context or camera device
 * with NullPointerException and keeps both for subclasses, which implement the five operations
 * below.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

import android.content.Context;

import com.nhn.android.device.camera.CameraDevice;

abstract class ShutterStrategy {

    protected final Context context;
    protected final CameraDevice adapter;

    ShutterStrategy(Context context, CameraDevice adapter) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }

        if (adapter == null) {
            throw new NullPointerException("adapter is null");
        }

        this.context = context;
        this.adapter = adapter;
    }

    protected abstract void release();

    protected abstract void setPosition(int position);

    protected abstract void trigger();

    protected abstract void setDelay(int delay);

    protected abstract void cancel();

}
