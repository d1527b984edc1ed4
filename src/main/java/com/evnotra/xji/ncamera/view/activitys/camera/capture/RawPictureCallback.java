package com.evnotra.xji.ncamera.view.activitys.camera.capture;

import android.hardware.Camera;

import com.evnotra.xji.ncamera.common.logging.Logger;

final class RawPictureCallback implements Camera.PictureCallback {
	final PhotoCapture capture;

	RawPictureCallback(PhotoCapture paramPhotoCapture) {
		this.capture = paramPhotoCapture;
	}

	@Override
	public final void onPictureTaken(byte[] paramArrayOfByte, Camera camera) {
		// Only logs; the raw bytes are not used.
		Logger.info(PhotoCapture.TAG, "RawPictureCallback");
	}
}
