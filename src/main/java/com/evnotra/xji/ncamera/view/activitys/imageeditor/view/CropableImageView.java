/*
 * Keeps its background in its own field and paints it in onDraw before the image. With crop bounds
 * set, the background is clipped and resized to that rectangle. With clip bounds set, the image
 * itself is drawn only inside them. setCropBounds redraws at once, while setClipBounds takes
 * effect on the next redraw.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropableImageView extends ImageView {

    /**
     * Image clip area in view coordinates; null or empty leaves the image unclipped.
     */
    RectF clipBounds;
    Drawable backgroundDrawable;
    RectF cropBounds;
    /**
     * Reused on every draw to receive the rounded crop rectangle.
     */
    Rect roundedBounds = new Rect();

    public CropableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable background = getBackground();
        if (background != null) {
            // The count is taken before save so that restoreToCount drops the crop clip before the
            // image is drawn.
            int save = canvas.getSaveCount();
            canvas.save();
            // Restrict the background to the crop area when one is set
            if (cropBounds != null && !cropBounds.isEmpty()) {
                canvas.clipRect(cropBounds, Region.Op.INTERSECT);
                cropBounds.round(roundedBounds);
                background.setBounds(roundedBounds);
            }
            // With no crop set, the drawable keeps whatever bounds it last had, including an
            // earlier crop rectangle.
            background.draw(canvas);
            canvas.restoreToCount(save);
        }

        // This clip is not restored, so it stays in force for super.onDraw and limits the image to
        // clipBounds within the view.
        if (clipBounds != null && !clipBounds.isEmpty()) {
            canvas.clipRect(0, 0, getWidth(), getHeight());
            canvas.clipRect(clipBounds, android.graphics.Region.Op.INTERSECT);
        }
        
        super.onDraw(canvas);
    }

    public final void setClipBounds(RectF clipBounds) {
        this.clipBounds = clipBounds;
    }

    public final void setCropBounds(RectF bounds) {
        this.cropBounds = bounds;
        invalidate();
    }

    @Override
    public Drawable getBackground() {
        return this.backgroundDrawable;
    }

    @Override
    public void setBackgroundColor(int color) {
        // A color of 0 clears the background instead of storing a fully transparent drawable.
        if (color == 0) {
            this.backgroundDrawable = null;
        } else {
            this.backgroundDrawable = new ColorDrawable(color);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        this.backgroundDrawable = background;
    }

}
