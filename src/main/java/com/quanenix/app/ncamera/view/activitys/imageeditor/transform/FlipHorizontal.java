/*
 * Mirrors content left to right. The rect is mapped through the current matrix, then the matrix is
 * post-scaled by (−1, 1) about the mapped centre so the content stays in place.
 */
package com.quanenix.app.ncamera.view.activitys.imageeditor.transform;

import android.graphics.Matrix;
import android.graphics.RectF;

public final class FlipHorizontal implements MatrixTransform {
	private float scaleX;
	private float scaleY;

	public FlipHorizontal() {
		this.scaleX = -1;
		this.scaleY = 1;
	}

	public final void apply(Matrix m, RectF rectTo) {
		RectF mapedRect = new RectF();
		m.mapRect(mapedRect, rectTo);
		
		float centerX = (mapedRect.left + mapedRect.right)/2;
		float centerY = (mapedRect.top + mapedRect.bottom)/2;

		// For example, with a mapped rect from 0 to 200 the centre is at x = 100, so x = 20 ends
		// up at x = 180.
		m.postScale(this.scaleX, this.scaleY, centerX, centerY);
	}
}
