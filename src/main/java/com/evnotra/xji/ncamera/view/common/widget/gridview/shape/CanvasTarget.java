/*
 * Wraps a Canvas and a shared Paint that shapes draw through, either around an existing Canvas or
 * as an offscreen Canvas over a given Bitmap. The Paint starts as an anti-aliased stroke. Shapes
 * change its style, color and alpha as they draw, and those changes carry over to the next shape.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.RenderTarget;

public class CanvasTarget implements RenderTarget {

    private static final String TAG = CanvasTarget.class.getSimpleName();

    public final Canvas canvas;
    public final Paint paint;
    public final Bitmap bitmap;

    public CanvasTarget(Canvas canvas) {

        this.canvas = canvas;
        this.paint = new Paint();
        this.bitmap = null;

        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setAntiAlias(true);
    }

    public CanvasTarget(Bitmap bitmap, float ratio) {

        this.canvas = new Canvas(bitmap);
        this.paint = new Paint();
        this.bitmap = bitmap;

        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setAntiAlias(true);

        Matrix matrix = new Matrix();
        // Applies a uniform scale to all drawing: with ratio 0.5, a shape point at (200, 100)
        // lands at (100, 50) in the bitmap.
        matrix.postScale(ratio, ratio);
        this.canvas.setMatrix(matrix);

        Logger.d(TAG, "frame Buffer" + " size = " + bitmap.getWidth() + ", " + bitmap.getHeight() + ", scale = " + ratio);
    }
}
