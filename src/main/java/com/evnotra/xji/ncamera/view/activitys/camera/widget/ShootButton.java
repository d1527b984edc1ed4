package com.evnotra.xji.ncamera.view.activitys.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.view.activitys.camera.CameraBaseActivity;

/**
 * The shutter button. Its label tells the mode: the shot number of a multi-shot (mode 10: two
 * shots, 20 and 30: four), the filled share of a collage, or that the self-timer is on.
 */
public class ShootButton extends Button {
    private int mode = 0;
    private boolean timerActive = false;

    public ShootButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.camera_shoot);
    }

    /** Clicks go to {@code activity}'s onClickShoot; null leaves the click to someone else. */
    public final void bind(final CameraBaseActivity activity) {
        setOnClickListener(activity == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onClickShoot(v);
            }
        });
    }

    public final void setMode(int mode) {
        this.mode = mode;
        showLabel();
    }

    /** The number of the shot being taken in a multi-shot mode. */
    public final void setCount(int count) {
        int total = mode == 10 ? 2 : 4;
        setText(mode == 0 ? getResources().getString(R.string.camera_shoot) : count + "/" + total);
    }

    /** How much of a collage is filled, 0-100. */
    public final void setProgress(int progress) {
        setText(progress + "%");
    }

    public final void setTimerActive(boolean active) {
        timerActive = active;
        showLabel();
    }

    /** 0 while a shot is being taken, 1 when ready. */
    public final void setState(int state) {
        setPressed(state == 0);
    }

    public final void resetState() {
        setState(1);
        showLabel();
    }

    public final void setRotationIndex(int index) {
        setRotation(-index * 90);
    }

    private void showLabel() {
        if (mode != 0) {
            setCount(1);
        } else {
            setText(timerActive ? R.string.camera_shoot_timer : R.string.camera_shoot);
        }
    }
}
