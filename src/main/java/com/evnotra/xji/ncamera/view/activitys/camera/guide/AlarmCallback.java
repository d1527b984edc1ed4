/*
 * Receives AlarmGuide's outcome: confirm to go on, cancel to stop.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.guide;

public interface AlarmCallback {
    void onConfirm();
    void onCancel();
}
