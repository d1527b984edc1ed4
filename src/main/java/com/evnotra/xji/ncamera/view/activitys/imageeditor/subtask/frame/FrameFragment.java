/*
 * Hosts one matrix-scaled preview view that draws the chosen frame over the editor image, and
 * signals its owner when that view is first about to draw. The owner passes a base matrix to
 * setBaseMatrix; FramePreviewView reads baseMatrix, translucent and drawMatrix straight from this
 * fragment on each draw. setReadyCallback must be called before the first layout pass, or the
 * one-shot pre-draw listener fires with no callback.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.evnotra.xji.ncamera.common.logging.Logger;
import com.obbevia.view.activitys.imageeditor.EditorState;

public class FrameFragment extends Fragment {

	static final String TAG = FrameFragment.class.getSimpleName();
	
	ImageView imageView;
	
	Runnable readyCallback;
	
    Matrix baseMatrix;
	/**
	 * Frame matrix, then the inverted stored inverse, then the base matrix; rebuilt by
	 * FramePreviewView on every draw.
	 */
	Matrix drawMatrix;
	boolean translucent = false;
	
	ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		
		@Override
		public boolean onPreDraw() {
			Logger.debug(TAG, "frame display predraw");
			// Removing itself first makes the callback run at most once per created view.
			imageView.getViewTreeObserver().removeOnPreDrawListener(this);
			if(readyCallback != null) {
				readyCallback.run();
			}
			// Cancel this draw pass
			return false;
		}
	};
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imageView = new FramePreviewView(this, inflater.getContext());
		imageView.setScaleType(ScaleType.MATRIX);
		imageView.setImageMatrix(new Matrix());
		imageView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
		return imageView;
	}
	
	public final void invalidatePreview() {
		if(imageView != null) {
			imageView.invalidate();
		}
	}
	
	public final void setBaseMatrix(Matrix baseMatrix) {
		this.baseMatrix = new Matrix(baseMatrix);
		EditorState editorState = EditorState.getInstance();
		if(editorState == null) {
			return;
		}
		FrameInfo frameInfo = editorState.frameInfo;
		if(frameInfo != null && frameInfo.getFrameId() != 0) {
			// Frame matrix, then the inverse of the stored matrix, then the base matrix
			drawMatrix = new Matrix(frameInfo.getMatrix());
			// Starts as identity, and Matrix.invert leaves it unchanged when the stored matrix
			// cannot be inverted, so that step then has no effect.
			Matrix inverse = new Matrix();
			if(frameInfo.getInverseMatrix() != null) {
				frameInfo.getInverseMatrix().invert(inverse);
			}
			drawMatrix.postConcat(inverse);
			drawMatrix.postConcat(baseMatrix);
		}
	}
	
	public final void setReadyCallback(Runnable callback) {
		this.readyCallback = callback;
	}
	
	@Override
	public final void onDestroyView() {
		// Covers the case where the view is destroyed before its first pre-draw, so the listener
		// never fires on a dead fragment.
		if(imageView != null) {
			imageView.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
		}
		super.onDestroyView();
	}
}
