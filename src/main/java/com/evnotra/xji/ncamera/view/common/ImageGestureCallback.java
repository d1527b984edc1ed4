package com.evnotra.xji.ncamera.view.common;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture callbacks of a zoomable image: the detector's gestures and double taps, plus the raw
 * touch phases that the owning view reports itself.
 */
public interface ImageGestureCallback
        extends GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    void onTouchBegin(MotionEvent event);

    void onTouchMove(MotionEvent event);

    void onTouchEnd(MotionEvent event);

    void onTouchCancel(MotionEvent event);
}
