package com.evnotra.xji.ncamera.view.common.widget.gridview.region.render;

import javax.microedition.khronos.opengles.GL10;

import com.evnotra.xji.ncamera.view.common.widget.gridview.region.TextureRegion;

/**
 * Fills an outline on the GL surface with a colour, or with an image region when one is set.
 */
public final class Fill {

	private float[] vertices = null;
	private int color = 0;
	private TextureRegion texture = null;

	public void setVertices(float[] vertices) {
		this.vertices = vertices;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setTexture(TextureRegion texture) {
		this.texture = texture;
	}

	public void clear() {
		vertices = null;
	}

	public void draw(GridCell cell) {
		if (texture != null || (color >>> 24) != 0) {
			cell.draw(vertices, color, texture, GL10.GL_TRIANGLE_FAN);
		}
	}
}
