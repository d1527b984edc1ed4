package com.nhn.android.device.camera.settings;

/**
 * Per-shot camera settings of a capture.
 */
public class CameraSettings {
}
