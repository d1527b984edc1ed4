/*
 * Sets the shared contract for steps that change a Matrix or a RectF in place. Being Serializable,
 * these steps can be written out with saved state.
 */
package com.quanenix.app.ncamera.view.activitys.imageeditor.transform;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.Serializable;

public interface MatrixTransform extends Serializable {
	public abstract void apply(Matrix m, RectF r);
}
