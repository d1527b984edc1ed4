/*
 * Grid node that keeps PolygonView's drawing but drops touch, scroll, scale and reset handling,
 * and buzzes the device for 50 ms on a long press before PolygonView handles it.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.polygon;

import android.os.Vibrator;
import android.view.MotionEvent;

import com.evnotra.xji.ncamera.view.common.widget.gridview.GridViewInfo;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridNode;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridShape;
import com.evnotra.xji.ncamera.view.common.widget.gridview.shape.CanvasTarget;

public final class VibratingPolygonView extends PolygonView {
    public VibratingPolygonView(GridViewInfo<CanvasTarget> info, GridNode<CanvasTarget> parent, GridShape shape, int initType) {
        super(info, parent, shape, initType);
    }

    @Override
    public final boolean isVisibleIn(CanvasTarget target) {
        return true;
    }

    @Override
    public final void onScroll(MotionEvent startEvent, MotionEvent endEvent, boolean fromHandler, boolean fling) {
    }

    @Override
    public final void onScale(MotionEvent focusEvent, boolean fromHandler, float factor) {
    }

    @Override
    public final void onReset() {
    }

    @Override
    public final void onLongPress(MotionEvent event) {
        ((Vibrator) this.info.getContext().getSystemService("vibrator")).vibrate(50L);
        super.onLongPress(event);
    }

    @Override
    public final void onTouchUp(MotionEvent event) {
    }

    @Override
    public final void onTouchDown(MotionEvent event) {
    }
}
