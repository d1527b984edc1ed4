/*
 * Receives CaptureTimer's start, each tick, whose interval argument is the timeout, and the
 * timeout.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

public interface TimerListener {

    void onTimerStart();

    void onTimeout();

    void onTick(long interval, long startTime, long elapsedRealtime);

}
