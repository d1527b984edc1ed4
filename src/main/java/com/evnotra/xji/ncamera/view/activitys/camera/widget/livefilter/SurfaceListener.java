/*
 * Callbacks for the filter surface getting its size and being paused.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget.livefilter;

public interface SurfaceListener
{
    /**
     * Surface 尺寸变化后回调
     */
    void onSurfaceReady();

    /**
     * 暂停时回调
     */
    void onSurfacePaused();
}
