package com.evnotra.xji.ncamera.view.activitys.camera.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The thumbnail of the latest photo or video; a tap opens the preview.
 */
public class ThumbnailView extends RotateImageAnimationView {
    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
