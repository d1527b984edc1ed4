/*
 * Rotates content 90° clockwise about the centre of the rect mapped through the matrix. The final
 * shift swaps the centre's coordinates, which moves the rotated box back into positive space.
 */
package com.quanenix.app.ncamera.view.activitys.imageeditor.transform;

import android.graphics.Matrix;
import android.graphics.RectF;

public final class RotateClockwise90 implements MatrixTransform {
	private int angle;
	
	public RotateClockwise90() {
		this.angle = 90;
	}

	public final void apply(Matrix m, RectF rectTo) {
		RectF mapedRect = new RectF();
		m.mapRect(mapedRect, rectTo);
		
		float centerX = (mapedRect.left + mapedRect.right)/2;
		float centerY = (mapedRect.top + mapedRect.bottom)/2;
		
		m.postTranslate(-centerX, -centerY);
		m.postRotate(this.angle);
		// For example, a mapped rect (0,0,400,200) has centre (200,100). After the rotation it
		// spans x −100..100 and y −200..200, and the shift by (100,200) lands it at (0,0,200,400).
		m.postTranslate(centerY, centerX);
	}
}
