/*
 * Relays gesture transform callbacks to the BrushController's listener: start, end and each matrix
 * update become event codes 1024, 2048 and 256. Each call checks for a null listener first, so
 * events before registration are dropped.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

import android.graphics.Matrix;

import com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view.TransformListener;

final class BrushControllerTransformListener implements TransformListener {

    final BrushController controller;

    BrushControllerTransformListener(final BrushController controller) {
        this.controller = controller;
    }

    @Override
    public final void onTransform(Matrix m1) {
        if (controller.listener != null) {
            controller.listener.onEvent(256, m1);
        }
    }

    @Override
    public final void onStart() {
        if (controller.listener != null) {
            controller.listener.onEvent(1024);
        }
    }

    @Override
    public final void onEnd() {
        if (controller.listener != null) {
            controller.listener.onEvent(2048);
        }
    }
}
