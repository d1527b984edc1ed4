/*
 * Reports a transform's start, each step's Matrix, and its end.
 */
package com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view;

import android.graphics.Matrix;

public interface TransformListener
{
	public void onStart();

	public void onTransform(Matrix matrix);

	public void onEnd();
}
