package com.nhn.android.device.camera;

/**
 * Camera ids and parameter names shared by the camera screens and settings.
 */
public final class CameraParameterKeys {
    public static final int BACK = 0;
    public static final int FRONT = 1;
    public static final int FACING_FRONT = FRONT;
    public static final String PICTURE_SIZE = "picture-size";

    private CameraParameterKeys() {
    }
}
