/*
 * Turns raw touches into `FrameTransformListener` calls. A single finger gives per-event move
 * deltas, and a second finger placed more than 10 px away starts a pinch, which reports the ratio
 * of the current finger spacing to the previous one. Lifting any finger ends the gesture until the
 * next first-finger down. Every event is consumed.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.evnotra.xji.ncamera.common.util.ImageUtils;

public final class FrameTouchListener implements View.OnTouchListener {
    private final static int MODE_NONE = 0x00;
    private final static int MODE_MOVE = 0x01;
    private final static int MODE_SCALE = 0x02;
    FrameTransformListener listener;
    private int pointerMode = MODE_NONE;
    private PointF lastPoint = new PointF();
    private PointF pinchCenter = new PointF();
    /**
     * Starts at 1 rather than 0, so the ratio can never divide by zero before a pinch begins.
     */
    private float lastSpacing = 1f;

    public FrameTouchListener(FrameTransformListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastPoint.set(event.getX(), event.getY());
                pointerMode = MODE_MOVE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerMode == MODE_MOVE) {
                    if (listener != null) {
                        // The delta is measured from the previous event, not from the touch-down
                        // point, because `lastPoint` moves forward after each call.
                        listener.onTranslate(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                        lastPoint.set(event.getX(), event.getY());
                    }
                } else if (pointerMode == MODE_SCALE) {
                    float spacing = ImageUtils.getFingerSpacing(event);
                    // Spacings of 10 px or less are ignored, which avoids jumpy ratios from
                    // near-touching fingers. For example, a spacing of 120 after 100 reports 1.2.
                    if (spacing > 10f) {
                        float scale = spacing / lastSpacing;
                        if (listener != null) {
                            listener.onScale(scale, scale);
                        }
                        lastSpacing = spacing;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting one of two fingers also stops panning, and the remaining finger does nothing
            // until a new `ACTION_DOWN`.
            case MotionEvent.ACTION_POINTER_UP:
                pointerMode = MODE_NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpacing = ImageUtils.getFingerSpacing(event);
                // A second finger within 10 px leaves the mode as `MODE_MOVE`, so the gesture
                // keeps panning.
                if (lastSpacing > 10f) {
                    ImageUtils.midPoint(pinchCenter, event);
                    pointerMode = MODE_SCALE;
                }
                break;
        }
        return true;
    }
}
