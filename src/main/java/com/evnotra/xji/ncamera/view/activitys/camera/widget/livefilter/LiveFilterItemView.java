/*
 * Filter thumbnail whose selection is drawn as a foreground image, while the filter icon lives in
 * the background that the adapter sets.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget.livefilter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.util.AppUtils;

public class LiveFilterItemView extends ImageView {
    /**
     * A 1.33 dip stroke converted to pixels; field initializers run before either constructor
     * body, so the value is ready when the paint is configured.
     */
    private final int strokeWidth = AppUtils.dipToPx(getResources(), 1.33f);
    private final Paint strokePaint = new Paint();
    private boolean selected = false;

    public LiveFilterItemView(Context context) {
        super(context);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xff1cc623);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    public LiveFilterItemView(Context context, AttributeSet attr) {
        super(context, attr);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xff1cc623);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void setSelected(final boolean selected) {
        this.selected = selected;

        if (this.selected) {
            setImageResource(R.drawable.thum_press);
        } else {
            setImageBitmap(null);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
    }
}
