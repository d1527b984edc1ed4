/*
 * Callers set the crop and bounds rects and the view paints them on its next draw. The setters
 * copy the rects but do not invalidate, so a redraw must be requested after them.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

/**
 * The crop frame over the picture: the picture's bounds outside the crop rect are dimmed, and the
 * crop rect gets a border with a handle at each corner and edge centre.
 */
public class CutFrameView extends View {
	private final RectF cropRect = new RectF();
	private final RectF boundsRect = new RectF();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CutFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setCropRect(RectF rect) {
		// A null rect becomes an empty one, so a null crop rect makes onDraw paint nothing.
		cropRect.set(rect == null ? new RectF() : rect);
	}

	public final void setBoundsRect(RectF rect) {
		boundsRect.set(rect == null ? new RectF() : rect);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (cropRect.isEmpty()) {
			return;
		}
		canvas.save();
		// DIFFERENCE clipping leaves only the area outside the crop rect paintable, so the fill
		// below dims the bounds with a hole where the crop is.
		canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x99000000);
		// With no bounds set, the crop rect itself is filled, and the clip excludes all of it, so
		// nothing is dimmed.
		canvas.drawRect(boundsRect.isEmpty() ? cropRect : boundsRect, paint);
		canvas.restore();
		// Sizes are in dp: at density 3 the border is 6 px wide and each handle has a radius of 15
		// px.
		float density = getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * density);
		paint.setColor(0xFFFFFFFF);
		canvas.drawRect(cropRect, paint);
		paint.setStyle(Paint.Style.FILL);
		float r = 5 * density;
		for (float x : new float[] { cropRect.left, cropRect.centerX(), cropRect.right }) {
			for (float y : new float[] { cropRect.top, cropRect.centerY(), cropRect.bottom }) {
				// Skipping the middle of the 3x3 grid leaves eight handles.
				if (x != cropRect.centerX() || y != cropRect.centerY()) {
					canvas.drawCircle(x, y, r, paint);
				}
			}
		}
	}
}
