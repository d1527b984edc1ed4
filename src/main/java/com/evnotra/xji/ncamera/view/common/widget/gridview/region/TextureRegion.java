/*
 * Describes a sub-rectangle of a Selectable texture as normalized coordinates u1,v1 to u2,v2, plus
 * its pixel size. release calls deselect on the target, which for BitmapTexture recycles the
 * bitmap.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview.region;

import android.graphics.Rect;

public final class TextureRegion {

    public final float u1;	// left
    public final float v1;	// top
    public final float u2;	// right
    public final float v2;	// bottom

    public final int width;
    public final int height;

    public final Selectable<?> target;

    public TextureRegion(Selectable<?> textureTarget, int x, int width, int height) {

        Rect rect = textureTarget.getBounds();

        this.target = textureTarget;

        int left = 0;
        int top	= 0;

        // Divides by the target's bounds: for bounds of 400x200 with x=100, width 200 and height
        // 100, u runs from 0.25 to 0.75 and v from 0 to 0.5. This form always starts at the top
        // edge. Empty bounds give Infinity or NaN rather than an exception.
        this.u1 = (float)(x + left) / rect.width();
        this.v1 = (float)(top) / rect.height();

        this.u2 = (float)(x + left + width) / rect.width();
        this.v2 = (float)(top + height) / rect.height();

        this.width = width;
        this.height = height;
    }

    public TextureRegion(Selectable<?> textureTarget, Rect rect) {

        Rect frameRect = textureTarget.getBounds();
        this.target = textureTarget;

        this.u1 = (float)(rect.left) / frameRect.width();
        this.v1 = (float)(rect.top) / frameRect.height();

        this.u2 = (float)(rect.left + rect.width()) / frameRect.width();
        this.v2 = (float)(rect.top + rect.height()) / frameRect.height();

        this.width = rect.width();
        this.height = rect.height();
    }

    public final void release() {
        if(this.target != null){
            this.target.deselect();
        }
    }
}
