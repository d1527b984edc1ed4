package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.Stamp;

/**
 * Gestures on the sticker layer. A press on the selected stamp's handle starts resizing and
 * turning it, a press on a stamp selects it for dragging, and a tap on empty space clears the
 * selection or, with continuous add on, adds the current sticker there. Two fingers scale and
 * turn the selected stamp. StickerManager.onTouch calls the on... methods for the events the
 * detector does not report.
 */
final class GestureHandler extends GestureDetector.SimpleOnGestureListener {

    private final StickerManager manager;

    GestureHandler(StickerManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        Point point = new Point(manager.touchPoint);
        Stamp selected = manager.selectedStamp;
        if (selected != null && selected.isTouchingHandle(point)) {
            manager.stampHandle.press();
            manager.touchState = TouchState.LONGDOWN;
            return true;
        }
        Stamp stamp = manager.findStampAt(point);
        if (stamp != null && !manager.deleting.contains(stamp)) {
            manager.selectStamp(stamp);
            manager.touchState = TouchState.LONGDOWN;
        } else {
            manager.touchState = TouchState.NONE;
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (manager.touchState == TouchState.NONE) {
            if (manager.isContinuousAdd()) {
                manager.addStamp(manager.toolType, new Point(manager.touchPoint));
            } else {
                manager.selectStamp(null);
            }
        }
        return true;
    }

    /** The last finger is up: the gesture's change goes on the undo stack. */
    void onTouchEnd() {
        if (manager.stampHandle.isPressed()) {
            manager.stampHandle.release();
        }
        manager.finishTransform();
        manager.multiTouch = false;
        manager.touchState = TouchState.NONE;
    }

    void onPointerDown(MotionEvent event) {
        if (manager.selectedStamp == null || event.getPointerCount() < 2) {
            return;
        }
        manager.saveSnapshot(manager.selectedStamp);
        manager.scale = StickerManager.spacing(event);
        manager.multiTouch = true;
        manager.touchState = TouchState.POINTERDOWN;
    }

    void onPointerUp() {
        manager.multiTouch = false;
        manager.touchState = TouchState.NONE;
    }

    /** Scales by the change of the fingers' distance and turns with the line between them. */
    void onMultiTouchMove(MotionEvent event) {
        Stamp stamp = manager.selectedStamp;
        if (stamp == null || event.getPointerCount() < 2) {
            return;
        }
        float spacing = StickerManager.spacing(event);
        if (manager.scale > 0 && spacing > 0) {
            float ratio = spacing / manager.scale;
            stamp.scale(ratio, ratio);
        }
        manager.scale = spacing;
        stamp.rotateTo(new Point((int) event.getX(0), (int) event.getY(0)),
                new Point((int) event.getX(1), (int) event.getY(1)));
        manager.syncWithLast(stamp);
    }
}
