/*
 * Holds the shared CaptureTimer, created when this class is first used by
 * CaptureTimer.getInstance.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

final class CaptureTimerHolder {

    static final CaptureTimer instance = new CaptureTimer();

}
