/*
 * Postview stage callback that stamps postViewTime, which PhotoCapture.onPictureTaken uses to time
 * the preview restart, and logs.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

import android.hardware.Camera;

import com.evnotra.xji.ncamera.common.logging.Logger;

final class PostViewCallback implements Camera.PictureCallback {
	final PhotoCapture capture;

	PostViewCallback(PhotoCapture capture) {
		this.capture = capture;
	}

	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {
		this.capture.postViewTime = System.currentTimeMillis();
		Logger.info(PhotoCapture.TAG, "PostViewPictureCallback");
	}
}
