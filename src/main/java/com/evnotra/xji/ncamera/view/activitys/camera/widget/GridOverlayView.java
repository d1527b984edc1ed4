/*
 * Draws a rule-of-thirds grid over its own bounds: two horizontal and two vertical lines, each
 * drawn as a line stroke with a shadow stroke on either side.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.evnotra.xji.ncamera.common.util.AppUtils;

/**
 * 网格视图
 *
 */
public final class GridOverlayView extends View {

    /**
     * 网格画笔
     */
    private Paint linePaint = new Paint();

    /**
     * 网格阴影
     */
    private Paint shadowPaint = new Paint();

    /**
     * @param context  上下文
     */
    public GridOverlayView(Context context) {
        super(context);
        linePaint.setColor(0x9affffff);
        shadowPaint.setColor(0x19000000);
        linePaint.setStrokeWidth(AppUtils.dipToPx(getContext().getResources(), 0.67F));
        // Both paints use the same stroke width as the offset w in onDraw, so the three strokes of
        // each grid line sit edge to edge.
        shadowPaint.setStrokeWidth(AppUtils.dipToPx(getContext().getResources(), 0.67F));
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float position;
        // 阴影宽度
        float w = AppUtils.dipToPx(getContext().getResources(), 0.67F);
        // 区域宽度
        int width = getWidth();
        // 区域高度
        int height = getHeight();
        // 水平间距
        float horizontalSpacing = getWidth() / 3;
        // 垂直间距
        float verticalSpacing = getHeight() / 3;
        for (int i = 1; i < 3; i++) {
            // For i = 1 and a height of 900 px, the horizontal strokes land at 300 - w, 300 and
            // 300 + w.
            position = i * verticalSpacing - w;
            canvas.drawLine(0, position, width, position, shadowPaint);
            position += w;
            canvas.drawLine(0, position, width, position, linePaint);
            position += w;
            canvas.drawLine(0, position, width, position, shadowPaint);
            position = i * horizontalSpacing - w;
            canvas.drawLine(position, 0, position, height, shadowPaint);
            position += w;
            canvas.drawLine(position, 0, position, height, linePaint);
            position += w;
            canvas.drawLine(position, 0, position, height, shadowPaint);
        }
    }
}
