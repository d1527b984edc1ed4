package com.evnotra.xji.ncamera.view.activitys.camera.widget;

/**
 * 触摸监听器
 *
 */
public interface TouchDownListener {
    /**
     * 触摸处理
     */
    void onTouchDown();
}
