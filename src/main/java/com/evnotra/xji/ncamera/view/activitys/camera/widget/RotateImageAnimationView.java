package com.evnotra.xji.ncamera.view.activitys.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon button that turns (animated) to stay upright when the device turns.
 */
public class RotateImageAnimationView extends ImageView {
    public RotateImageAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** {@code angle} is the device rotation in degrees (0, 90, 180, 270). */
    public void setRotationAngle(int angle) {
        float target = -angle;
        float current = getRotation();
        // turn the short way round
        while (target - current > 180) {
            target -= 360;
        }
        while (current - target > 180) {
            target += 360;
        }
        animate().rotation(target).setDuration(200).start();
    }
}
