/*
 * Clears a TouchMsgView's text when message 1 arrives. TouchMsgView posts that message in
 * scheduleHide and removes it on visibility changes and when a finger lifts.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget;

import android.os.Handler;
import android.os.Message;

/**
 * 隐藏控制器
 *
 */
final class HideHandler extends Handler{

    /**
     * 文字动效视图
     */
    final TouchMsgView owner;

    HideHandler(TouchMsgView ctx) {
        super();
        owner = ctx;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            owner.setText((String) null);
            owner.invalidate();
        }
    }
}
