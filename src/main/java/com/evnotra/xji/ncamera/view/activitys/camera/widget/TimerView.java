package com.evnotra.xji.ncamera.view.activitys.camera.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.evnotra.xji.ncamera.view.activitys.camera.widget.rotation.RotationTextView;

/**
 * The self-timer countdown: the seconds left, in large type.
 */
public class TimerView extends RotationTextView {
    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setTextSizePx(dpToPx(60.0F));
    }
}
