package com.evnotra.xji.ncamera.view.activitys.camera.widget;

/**
 * 隐藏监听器
 *
 */
public interface HiddenListener {
    /**
     * 隐藏事件处理
     */
    void onHidden();
}
