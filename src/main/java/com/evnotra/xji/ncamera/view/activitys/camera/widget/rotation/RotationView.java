package com.evnotra.xji.ncamera.view.activitys.camera.widget.rotation;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A menu cell whose content is turned by a quarter-turn step, so it stays upright.
 */
public class RotationView extends FrameLayout {
    public RotationView(Context context) {
        super(context);
    }

    public void setRotationIndex(int index) {
        setRotation(-index * 90);
    }
}
