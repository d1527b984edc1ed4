/*
 * Mirrors content top to bottom. The matrix is post-scaled by (1, −1) about the centre of the rect
 * mapped through it, so the content stays in place.
 */
package com.quanenix.app.ncamera.view.activitys.imageeditor.transform;

import android.graphics.Matrix;
import android.graphics.RectF;

public final class FlipVertical implements MatrixTransform {
	private float scaleX;
	private float scaleY;

	public FlipVertical() {
		this.scaleX = 1;
		this.scaleY = -1;
	}

	public final void apply(Matrix m, RectF r) {
		RectF mapedRect = new RectF();
		m.mapRect(mapedRect, r);
		
		float centerX = (mapedRect.left + mapedRect.right)/2;
		float centerY = (mapedRect.top + mapedRect.bottom)/2;
		
		// For example, with a mapped height from 0 to 300 the centre is at y = 150, so y = 30 ends
		// up at y = 270.
		m.postScale(this.scaleX, this.scaleY, centerX, centerY);
	}
}
