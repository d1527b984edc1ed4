/*
 * Holds an outline, colour and line width, and strokes the outline as a closed loop on a GridCell;
 * a width of zero or less draws nothing.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview.region.render;

import javax.microedition.khronos.opengles.GL10;

/**
 * Strokes an outline on the GL surface.
 */
public final class Paint2 {

	private float[] vertices = null;
	private int color = 0;
	private float width = 0;

	public void setVertices(float[] vertices) {
		this.vertices = vertices;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void draw(GridCell cell) {
		if (width > 0) {
			// Line width is GL state, so it stays set for later line draws.
			cell.gl.glLineWidth(width);
			cell.draw(vertices, color, null, GL10.GL_LINE_LOOP);
		}
	}
}
