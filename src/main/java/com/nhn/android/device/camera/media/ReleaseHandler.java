package com.nhn.android.device.camera.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Releases the held camera on message 1, unless the release was cancelled in between.
 */
final class ReleaseHandler extends Handler {
    private final CameraHolder holder;

    ReleaseHandler(CameraHolder holder, byte unused) {
        super(Looper.getMainLooper());
        this.holder = holder;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            synchronized (holder) {
                if (holder.releaseRequestTimeMs > 0) {
                    holder.releaseCamera();
                }
            }
        }
    }
}
