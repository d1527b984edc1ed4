/*
 * A toast-style message view with a notice background, dp-based padding and a default duration of
 * 1000, which setDuration can replace.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget;

import android.content.Context;
import android.view.MotionEvent;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.menu.TimedMessageView;

/**
 * 相机Toast
 *
 */
public final class ToastView extends TimedMessageView {

    public ToastView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.bg_notice);
        setPadding(dpToPx(10.0F), dpToPx(6.67F), dpToPx(10.0F), dpToPx(6.67F));
        duration = 1000;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch, so presses on the toast never reach the views beneath it.
        return true;
    }

    /**
     * 设置持续时间
     *
     * @param duration 持续时间
     */
    public final void setDuration(int duration) {
        this.duration = duration;
    }
}
