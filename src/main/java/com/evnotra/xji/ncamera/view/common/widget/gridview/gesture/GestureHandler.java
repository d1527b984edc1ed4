/*
 * Runs delayed touch messages on the main thread and hands them to a gesture controller, using its
 * touchDown flag and its last stored event to pick a callback.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview.gesture;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class GestureHandler extends Handler {
    final GestureController controller;

    GestureHandler(GestureController controller) {
        super(Looper.getMainLooper());
        this.controller = controller;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Code 2 calls touch-down while touchDown is set and long-press otherwise; code 3 calls
        // long-press only when touchDown is false; any other code throws.
        switch (msg.what) {
            case 2:
                if (controller.touchDown) {
                    controller.onTouchDown(controller.lastEvent);
                    return;
                } else {
                    controller.onLongPress(controller.lastEvent);
                    return;
                }
            case 3:
                if (!controller.touchDown) {
                    controller.onLongPress(controller.lastEvent);
                    return;
                }
                return;
            default:
                throw new RuntimeException("Unknown message " + msg);
        }
    }
}
