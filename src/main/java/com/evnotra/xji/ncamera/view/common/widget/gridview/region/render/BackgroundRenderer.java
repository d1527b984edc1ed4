/*
 * Covers an area of the GL surface with an image region. draw does nothing until both the bounds
 * and the region are set, then hands the area's four corners to GridCell as a textured triangle
 * fan.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview.region.render;

import android.graphics.Rect;

import javax.microedition.khronos.opengles.GL10;

import com.evnotra.xji.ncamera.view.common.widget.gridview.region.TextureRegion;

/**
 * Covers an area of the GL surface with an image region.
 */
public final class BackgroundRenderer {

	private Rect bounds = null;
	private TextureRegion region = null;

	public void setBounds(Rect bounds) {
		this.bounds = bounds;
	}

	public void setRegion(TextureRegion region) {
		this.region = region;
	}

	public void draw(GridCell cell) {
		if (bounds != null && region != null) {
			// Corners run top-left, top-right, bottom-right, bottom-left; colour 0 is passed
			// because the region supplies the pixels.
			cell.draw(new float[]{bounds.left, bounds.top, bounds.right, bounds.top,
					bounds.right, bounds.bottom, bounds.left, bounds.bottom}, 0, region, GL10.GL_TRIANGLE_FAN);
		}
	}
}
