/*
 * Writes one captured JPEG for StandardCapture on a background thread, adds location and
 * orientation EXIF tags, and reports the result to the controller. The constructor runs on the
 * caller's thread and reads orientation and location from the camera at that moment. run does the
 * file work and finally clears the controller's shooting flag.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

import android.graphics.Bitmap;
import android.location.Location;

import com.nhn.android.device.camera.media.CameraCompat;
import com.nhn.android.device.camera.media.ExifWriter;
import com.nhn.android.device.camera.media.exif.jpeg.ExifReader;
import com.nhn.android.device.camera.media.exif.jpeg.error.ExifException;
import com.evnotra.xji.ncamera.common.logging.Logger;

public final class PhotoSaveThread extends Thread {
    final StandardCapture controller;
    byte[] data;
    String path;
    int orientation;
    Location location;

    PhotoSaveThread(StandardCapture _controller, byte[] data, String path) {
        this.controller = _controller;
        this.data = data;
        this.path = path;
        this.orientation = _controller.camera.getOrientation();
        this.location = _controller.camera.getLocation();
        // When neither mirroring nor legacy handling applies, an EXIF orientation of 0 in the JPEG
        // overrides the camera value; unreadable EXIF keeps the camera value.
        if (!_controller.mirror && !_controller.legacyDevice) {
            try {
                ExifReader ex = new ExifReader(this.data);
                int ori = ex.getOrientation();
                if (ori == 0) {
                    Logger.log(StandardCapture.TAG2, "exifInfo.getOrientation() == 0 , (" + this.orientation + ")");
                    this.orientation = 0;
                }
            } catch (ExifException e) {
                Logger.log(StandardCapture.TAG2, "jpeg read err : " + e.toString());
            }
        } else {
            // Otherwise the orientation the controller recorded is used.
            this.orientation = _controller.orientation;
        }

    }

    @Override
    public final void run() {
        boolean save = false;
        long shoot = System.currentTimeMillis();
        // With mirroring, the image is decoded rotated and re-encoded; otherwise the original
        // bytes are written unchanged.
        if (this.controller.mirror) {
            Bitmap bitmap1 = StandardCapture.decodeRotated(this.data, this.orientation);
            save = StandardCapture.saveBitmap(this.path, bitmap1);
            ExifWriter.setOrientation(this.path, this.orientation);
            bitmap1.recycle();
        } else {
            save = StandardCapture.saveJpegData(this.path, this.data);
        }

        if (save) {
            ExifWriter.setLocationInfo(this.path, this.location, true);
            if (this.controller.legacyDevice) {
                // Legacy devices get the controller's orientation written directly; others go
                // through fixExifOrientation.
                ExifWriter.setOrientation(this.path, this.controller.orientation);
            } else {
                CameraCompat.fixExifOrientation(this.path, this.orientation);
            }

            this.controller.notifyResult(1, this.path, "image/jpeg", this.orientation, this.location, shoot);
        } else {
            // A failed write sends result code 3 with no path, location or time.
            this.controller.notifyResult(3, (String)null, (String)null, 0, (Location)null, 0L);
        }

        // Cleared in both cases after the result is sent; the buffers are dropped so the large
        // JPEG can be collected.
        this.controller.shooting = false;
        this.location = null;
        this.path = null;
        this.data = null;
    }
}
