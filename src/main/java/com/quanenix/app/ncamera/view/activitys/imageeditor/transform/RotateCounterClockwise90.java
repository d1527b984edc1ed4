/*
 * Rotates content 90° counterclockwise about the centre of the rect mapped through the matrix. As
 * with the clockwise turn, swapping the centre's coordinates in the final shift moves the box back
 * into positive space.
 */
package com.quanenix.app.ncamera.view.activitys.imageeditor.transform;

import android.graphics.Matrix;
import android.graphics.RectF;

public final class RotateCounterClockwise90 implements MatrixTransform {
	private int angle;
	
	public RotateCounterClockwise90() {
		angle = -90;
	}

	public final void apply(Matrix m, RectF rectFrom) {
		RectF mapedRect = new RectF();
		m.mapRect(mapedRect, rectFrom);
		
		float centerX = (mapedRect.left + mapedRect.right)/2;
		float centerY = (mapedRect.top + mapedRect.bottom)/2;
		
		m.postTranslate(-centerX, -centerY);
		m.postRotate(this.angle);
		// For example, a mapped rect (0,0,400,200) spans x −100..100 and y −200..200 after the
		// −90° turn. The shift by (100,200) then lands it at (0,0,200,400).
		m.postTranslate(centerY, centerX);
	}
}
