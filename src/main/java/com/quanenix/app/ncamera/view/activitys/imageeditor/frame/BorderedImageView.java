/*
 * Draws the image as usual and then a one-pixel outline along all four edges in borderColor,
 * reusing a single Paint on every draw.
 */
package com.quanenix.app.ncamera.view.activitys.imageeditor.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BorderedImageView extends ImageView {
    private int borderColor = Color.BLACK;
    private boolean showBorder = false;
    Paint borderPaint = new Paint();
    public BorderedImageView(Context context) {
        this(context, null);
    }

    public BorderedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The image is drawn first so that the outline is painted over it.
        super.onDraw(canvas);
        borderPaint.setColor(borderColor);
        
        // Subtracting one gives the last pixel column and row, which keeps the lines inside the
        // view; for example, a 100-pixel-wide view draws its right edge at x = 99.
        int w = this.getWidth()-1;
        int h = this.getHeight()-1;
        
        canvas.drawLine(0, 0, w, 0, borderPaint);
        canvas.drawLine(0, h, w, h, borderPaint);
        canvas.drawLine(0, 0, 0, h, borderPaint);
        canvas.drawLine(w, 0, w, h, borderPaint);        
    }

}
