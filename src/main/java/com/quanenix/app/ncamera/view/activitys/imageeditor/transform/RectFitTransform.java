/*
 * Places a target rectangle, given in the source rectangle's coordinates, into rectTo. A FILL
 * matrix from the source to rectTo maps the target, and the result overwrites rectTo while m is
 * left untouched.
 */
package com.quanenix.app.ncamera.view.activitys.imageeditor.transform;

import android.graphics.Matrix;
import android.graphics.RectF;

public final class RectFitTransform implements MatrixTransform {
	private float[] sourceRect;
	private float[] targetRect;

	public RectFitTransform(float[] sourceRect, float[] targetRect) {
		this.sourceRect = sourceRect;
		this.targetRect = targetRect;
	}

	public final void apply(Matrix m, RectF rectTo) {
		RectF rFrom = new RectF(this.sourceRect[0], this.sourceRect[1], this.sourceRect[2], this.sourceRect[3]);
		RectF rTo = new RectF(this.targetRect[0], this.targetRect[1], this.targetRect[2], this.targetRect[3]);
		
		Matrix temp = new Matrix();
		// For example, with source (0,0,100,100), rectTo (0,0,200,400) and target (10,10,50,50),
		// the result is (20,40,100,200). Each array needs four values in left, top, right, bottom
		// order.
		temp.setRectToRect(rFrom, rectTo, Matrix.ScaleToFit.FILL);
		
		RectF mapedRect = new RectF();
		temp.mapRect(mapedRect, rTo);
		
		rectTo.set(mapedRect);
	}
}
