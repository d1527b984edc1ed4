/*
 * Callbacks a gesture source delivers to a view: touch down and up, long press, scroll and its
 * end, scaling by a factor, and reset.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview.gesture;

import android.view.MotionEvent;

public interface GestureListener {
    void onLongPress(MotionEvent e);

    void onScale(MotionEvent e, boolean z, float f);

    void onScroll(MotionEvent e1, MotionEvent e2, boolean z, boolean z2);

    void onScrollEnd(MotionEvent e, boolean z);

    void onTouchDown(MotionEvent e);

    void onTouchUp(MotionEvent e);

    void onReset();
}
