/*
 * Shoots a burst of stills on top of standard capture: shooting starts only when the device
 * reports ready, each picture is saved on its own thread, and further shots follow one second
 * apart until burstCount is reached.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

import android.content.Context;
import android.hardware.Camera;

import com.nhn.android.device.camera.CameraDevice;

class BurstShooter extends StandardCapture {

    private static final String logTag = BurstShooter.class.getSimpleName();

    BurstShooter(Context context) {
        super(context);
    }

    @Override
    protected final boolean initShoot(CameraDevice adapter, String shutterSound, boolean cancel) {
        if (!adapter.isReady()) {
            return false;
        }
        return super.initShoot(adapter, shutterSound, cancel);
    }

    @Override
    public final void processPicture(byte[] data, Camera camera) {
        PhotoSaveThread saveThread = new PhotoSaveThread(this, data, savePath);
        saveThread.start();

        shotIndex += 1;
        // With burstCount 3, the third picture makes shotIndex 3 and the burst ends.
        if (burstCount > shotIndex) {
            camera.stopPreview();
            camera.startPreview();

            scheduleShoot(1000L);
        }
    }

}
