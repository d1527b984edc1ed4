/*
 * Single or burst capture. prepareShoot records orientation and schedules an immediate shot, and
 * each JPEG is announced to the listener, then saved on a PhotoSaveThread. processPicture
 * schedules the next burst shot 1000 ms later until burstCount shots are taken.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

import android.content.Context;
import android.hardware.Camera;

import com.nhn.android.device.camera.CameraDevice;
import com.nhn.android.device.camera.media.CameraCompat;
import com.evnotra.xji.ncamera.common.logging.Logger;

class StandardCapture extends PhotoCapture implements Camera.PictureCallback {
	static final String TAG2 = StandardCapture.class.getSimpleName();
	protected int burstCount = 1;
	protected int shotIndex = 0;
	protected boolean legacyDevice = false;

	StandardCapture(Context context) {
		super(context);
		burstCount = 1;
		shotIndex = 0;
		boolean bool = false;
		if (CameraCompat.isNotHtcDesire())
			bool = true;
		this.legacyDevice = bool;
	}

	@Override
	protected boolean initShoot(CameraDevice cameraDevice, String savePath,
			boolean shutterSoundParam) {
		shotIndex = 0;
		return true;
	}

	@Override
	protected final boolean prepareShoot(CameraDevice cameraDevice) {
		// Refuses while autofocus runs. The field camera equals cameraDevice here because shoot
		// stores it first.
		if (camera.isAutoFocusing()) {
			Logger.info(TAG2, "afterShoot current isAutoFocusing....");
			return false;
		}

		if (cameraDevice.isFrontFacing()) {
			orientation = cameraDevice.getOrientation();

			cameraDevice.setOrientation(0);

			if (android.os.Build.MODEL.contains("SHW-M380")) {
				// For this model the saved orientation shifts by 270: 90 becomes 0 and 180 becomes
				// 90.
				orientation = (270 + orientation) % 360;
			}
		} else if (legacyDevice) {
			orientation = cameraDevice.getOrientation();

			cameraDevice.setOrientation(0);
		}

		if (cameraDevice.isBackFacing()) {
			resetMirror();
		}
		scheduleShoot(0);

		return true;
	}

	@Override
	public void onPictureTaken(final byte[] jpegData, Camera camera) {
		if (callback != null) {
			callback.onSizeChosen(burstCount, shotIndex);
			callback.onImageReady(savePath, jpegData);
		}

		super.onPictureTaken(jpegData, camera);
	}

	@Override
	public void processPicture(byte[] jpegData, Camera camera) {
		new PhotoSaveThread(this, jpegData, savePath).start();

		// 연속촬영
		int tempIdx = 1 + this.shotIndex;
		// With burstCount 3, tempIdx is 1 after shot 0, 2 after shot 1, and 3 after shot 2, where
		// the burst stops. The default of 1 never schedules a second shot.
		if (this.burstCount > tempIdx) {
			scheduleShoot(1000L);
			this.shotIndex = tempIdx;
		}
	}
}
