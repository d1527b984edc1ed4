package com.nhn.android.device.camera;

/**
 * Told once a background job has completed (the sticker catalog load calls it).
 */
public interface CameraCallback {
    void onComplete();
}
