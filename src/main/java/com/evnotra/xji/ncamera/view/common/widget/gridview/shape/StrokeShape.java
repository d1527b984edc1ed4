/*
 * Outlines the shape's path with the shared paint in stroke style, ignoring any texture; the color
 * is white unless setColor changes it.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Stroke 笔画，划线
 *
 */
public final class StrokeShape extends TextureShape {

	/**
	 * A width of 0 makes Android draw a one-pixel hairline.
	 */
	private float strokeWidth = 0;

	public StrokeShape() {
		setColor(Color.WHITE);
	}

	public final void setStrokeWidth(float width) {
		this.strokeWidth = width;
	}

	/**
	 * 沿路径描边
	 * @param shapeTarget 中文版本就是图形目标
	 */
	@Override
	public final void draw(final CanvasTarget shapeTarget) {
		
		final Canvas c = shapeTarget.canvas;
		final Paint p = shapeTarget.paint;

		p.setColor(this.color);
		p.setStrokeWidth(this.strokeWidth);
		p.setStyle(Paint.Style.STROKE);

		c.save();
		c.drawPath(path, p);
		c.restore();
	}
}
