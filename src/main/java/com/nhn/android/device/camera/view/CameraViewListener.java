package com.nhn.android.device.camera.view;

import com.nhn.android.device.camera.CameraDevice;

/**
 * Told by the camera views when their camera opens, fails, shows its preview, or (for video) is
 * set up or fails to prepare the recorder.
 */
public interface CameraViewListener {
    void onCameraOpened(CameraDevice device);

    void onCameraOpenFailed();

    void onPreviewReady();

    void onCameraSetup(CameraDevice device);

    void onPrepareFailed();
}
