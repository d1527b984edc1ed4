/*
 * Callbacks carrying pan deltas in pixels and pinch ratios for both axes.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame;

public interface FrameTransformListener {
    void onTranslate(final float deltaX, final float deltaY);

    void onScale(final float scaleFactorX, final float scaleFactorY);
}
