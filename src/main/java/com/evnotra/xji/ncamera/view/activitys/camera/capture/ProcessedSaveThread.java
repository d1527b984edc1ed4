/*
 * Saves the merged frame of a BaseShooter on a background thread, tags it with location and
 * orientation, and reports the result. It then frees the bitmaps and clears the shooter's shooting
 * flag.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

import android.graphics.Bitmap;
import android.location.Location;

import com.nhn.android.device.camera.media.ExifWriter;

final class ProcessedSaveThread extends Thread {
    final BaseShooter shooter;
    Bitmap bitmap;
    String path;
    final int orientation;
    Location location;

    ProcessedSaveThread(BaseShooter _shooter, Bitmap bitmap, String name, int or, Location location) {
        shooter = _shooter;
        this.bitmap = bitmap;
        path = name;
        orientation = or;
        this.location = location;
        // A missing location becomes an empty "gps" Location, so EXIF writing and the result
        // report always receive an object.
        if (this.location == null) {
            this.location = new Location("gps");
        }
    }

    @Override
    public final void run() {
        long shoot = System.currentTimeMillis();
        if (this.shooter.mirror) {
            // With mirroring, the frame is rotated before saving.
            this.bitmap = BaseShooter.rotateBitmap(this.bitmap, this.orientation);
        }
        boolean save = BaseShooter.saveBitmap(this.path, this.bitmap);
        if (save) {
            ExifWriter.setLocationInfo(this.path, this.location, false);
            ExifWriter.setOrientation(this.path, this.orientation);
            this.shooter.notifyResult(1, this.path, "image/jpeg", this.orientation, this.location, shoot);
            // The shooter's frame is freed only after a successful save.
            if (this.shooter.processedBitmap != null) {
                this.shooter.processedBitmap.recycle();
                this.shooter.processedBitmap = null;
            }
        } else {
            this.shooter.notifyResult(3, path, (String)null, -1, (Location)null, 0L);
        }

        this.bitmap.recycle();
        this.bitmap = null;
        this.location = null;
        this.path = null;
        // Cleared last, after the result is sent and the bitmap recycled.
        this.shooter.shooting = false;
    }
}
