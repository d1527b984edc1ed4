/*
 * Captures a Matrix as its nine float values so it can be held by a Serializable object, and
 * rebuilds a fresh Matrix from them on demand. Null input records identity.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker;

import android.graphics.Matrix;

import java.io.Serializable;

public final class MatrixSnapshot implements Serializable {

    private float[] values;

    public MatrixSnapshot(Matrix matrix) {
        if (matrix == null) {
            matrix = new Matrix();
        }
        values = new float[9];
        matrix.getValues(values);
    }

    public final Matrix toMatrix() {
        final Matrix matrix = new Matrix();
        if (values != null && values.length == 9) {
            matrix.setValues(values);
        }

        return matrix;
    }
}
