package com.evnotra.xji.ncamera.common.camera;

import com.evnotra.xji.ncamera.common.config.AppConfig;

/**
 * The camera's working folder (AppConfig's cache folder on the external storage) and the state
 * of the last capture handed back to another app.
 */
public final class CameraUtil {
    public static String baseDirectory = AppConfig.getInstance() != null ? AppConfig.basePath : null;

    private static int captureState;

    private CameraUtil() {
    }

    public static void resetCaptureState() {
        captureState = 0;
    }

    public static void setCaptureState(int state) {
        captureState = state;
    }
}
