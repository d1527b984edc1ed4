/*
 * Raw stage callback for takePicture that only logs. The bytes and the stored capture reference
 * are not used.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

import android.hardware.Camera;

import com.evnotra.xji.ncamera.common.logging.Logger;

final class RawPictureCallback implements Camera.PictureCallback {
	final PhotoCapture capture;

	RawPictureCallback(PhotoCapture capture) {
		this.capture = capture;
	}

	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {
		Logger.info(PhotoCapture.TAG, "RawPictureCallback");
	}
}
