package com.nhn.android.device.camera.helper;

/**
 * Callbacks of the camera holder.
 */
public final class CameraHelper {
    private CameraHelper() {
    }

    /** Told when the held camera is released. */
    public interface CameraCallback {
    }
}
