/*
 * Forwards shutter and focus requests to one ShutterStrategy, chosen at construction from the
 * device model string, and stamps each request with the current time. isRecent then reports
 * whether the last request came within 300 ms.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

import android.content.Context;

import com.nhn.android.device.camera.CameraDevice;

public final class ShutterController {

    private final ShutterStrategy strategy;
    private final CameraDevice adapter;
    private long lastActionTime = 0;

    public ShutterController(Context context, CameraDevice adapter) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }

        if (adapter == null) {
            throw new NullPointerException("adapter is null");
        }

        // EK-GC and EK-KC models get their own strategy
        if (android.os.Build.MODEL.contains("EK-GC") ||
                android.os.Build.MODEL.contains("EK-KC")) {
            this.strategy = new AutoFocusController(context, adapter);
        } else {
            this.strategy = new ZoomController(context, adapter);
        }

        this.adapter = adapter;
    }

    public final void reset() {
        strategy.release();
    }

    public final void requestFocus() {
        // Without focus support, the strategy is released instead and the time stamp is left
        // unchanged.
        if (adapter.isFocusAvailable()) {
            lastActionTime = System.currentTimeMillis();
            strategy.setPosition(0);
        } else {
            strategy.release();
        }
    }

    public final void setMode(int delayMs) {
        lastActionTime = System.currentTimeMillis();
        strategy.setDelay(delayMs);
    }

    public final void triggerShutter() {
        lastActionTime = System.currentTimeMillis();
        strategy.trigger();
    }

    public final void cancelShutter() {
        lastActionTime = System.currentTimeMillis();
        strategy.cancel();
    }

    public final boolean isRecent() {
        // Returns false until the first request, because lastActionTime starts at 0; a trigger 200
        // ms ago gives true, and one 301 ms ago gives false.
        return (System.currentTimeMillis() - lastActionTime) <= 300;
    }

}
