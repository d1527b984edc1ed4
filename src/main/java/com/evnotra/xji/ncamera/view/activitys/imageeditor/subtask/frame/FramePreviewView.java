/*
 * Draws the selected frame's bitmap through a matrix that is recomputed on each draw from the
 * shared editor state and the owning fragment's base matrix. super.onDraw is never called, so this
 * view shows only the frame bitmap. Nothing is drawn when there is no editor state, no frame, or
 * the frame id is 0.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.evnotra.xji.ncamera.controller.Controller;
import com.obbevia.view.activitys.imageeditor.EditorState;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.view.CropableImageView;
import com.evnotra.xji.ncamera.common.logging.Logger;

final class FramePreviewView extends CropableImageView {

	/**
	 * Anti-aliasing and bitmap filtering keep the scaled and rotated frame edges smooth.
	 */
	Paint paint = new Paint();
	
	final FrameFragment fragment;
	
	public FramePreviewView(FrameFragment fragment, Context context) {
		super(context, null, 0);
		this.fragment = fragment;
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		EditorState editorState = EditorState.getInstance();
		if(editorState == null) {
			return;
		}
		FrameInfo frameInfo = editorState.frameInfo;
		
		Matrix baseMatrix = fragment.baseMatrix;

		if(frameInfo != null && canvas != null && frameInfo.getFrameId() != 0) {
			// With no base matrix yet, identity is used, so the frame is drawn with its own
			// matrices alone.
			if(baseMatrix == null) {
				baseMatrix = new Matrix();
			}
			if(fragment.translucent) {
				// 128 of 255 draws the frame at about half opacity.
				paint.setAlpha(128);
			} else {
				paint.setAlpha(255);
			}
			// Same composition as FrameFragment.setBaseMatrix; a point goes through the frame
			// matrix, then the inverted stored matrix, then the base matrix. For example, a stored
			// scale of 2 inverts to 0.5, so that step undoes a doubling.
			fragment.drawMatrix = new Matrix(frameInfo.getMatrix());
			Matrix inverse = new Matrix();
			if(frameInfo.getInverseMatrix() != null) {
				frameInfo.getInverseMatrix().invert(inverse);
			}
			fragment.drawMatrix.postConcat(inverse);
			fragment.drawMatrix.postConcat(baseMatrix);
			Controller application = (Controller) getContext().getApplicationContext();
			Bitmap bitmap = FrameBitmaps.loadFrameBitmap(application, frameInfo.getShape());
			// A missing or recycled bitmap is skipped, which leaves this draw pass empty rather
			// than throwing.
			if(bitmap != null && !bitmap.isRecycled()) {
				Logger.debug(FrameFragment.TAG, "bitmap width : " + bitmap.getWidth() + ", bitmap height" + bitmap.getHeight());
				canvas.drawBitmap(bitmap, fragment.drawMatrix, paint);
			}
		}
	}
}
