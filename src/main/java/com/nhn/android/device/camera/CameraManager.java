package com.nhn.android.device.camera;

/**
 * Hands out the one CameraDevice of the process.
 */
public final class CameraManager {
    private static final CameraDevice device = new CameraDevice();

    private CameraManager() {
    }

    public static CameraDevice getInstance() {
        return device;
    }

    public static CameraDevice getDevice() {
        return device;
    }

    /** True when the open camera has a flash (on or torch). */
    public static boolean hasFlash() {
        return device.hasFlash();
    }

    public static boolean isFlashSupported() {
        return hasFlash();
    }
}
