/*
 * GpsGuide calls this when both the system GPS provider and the app's GPS setting are on.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.guide;

public interface GpsCallback {
    void onGpsReady();
}
