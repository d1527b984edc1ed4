/*
 * Takes a fixed number of photos one after another and merges them into a single frame bitmap that
 * a subclass creates and fills. prepareShoot records the orientation and schedules the first shot.
 * Each picture then goes through processPicture, which creates the frame on shot 0 and draws the
 * shot into it. It then either schedules the next shot one second later or, after the last one,
 * hands the frame to ProcessedSaveThread. columns is the number of shots and shotIndex counts
 * those already merged.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.hardware.Camera;
import android.location.Location;
import android.os.Build;

import com.nhn.android.device.camera.CameraDevice;
import com.nhn.android.device.camera.media.CameraCompat;
import com.evnotra.xji.ncamera.common.logging.Logger;

public abstract class BaseShooter extends PhotoCapture {
    private static final String TAG3 = BaseShooter.class.getSimpleName();
    /**
     * Frame being built across shots; it is created on shot 0 and recycled by ProcessedSaveThread
     * after a successful save.
     */
    protected Bitmap processedBitmap;
    protected int columns;
    protected int shotIndex;
    protected int slotCount;

    BaseShooter(Context context) {
        super(context);
    }

    @Override
    protected final boolean prepareShoot(CameraDevice device) {
        // A shot is refused while autofocus runs, and no state is changed.
        if (this.camera.isAutoFocusing()) {
            Logger.log(TAG3, "afterShoot current isAutoFocusing....");
            return false;
        } else {
            this.orientation = device.getOrientation();
            device.setRotation(0);
            // On one device model the front camera's orientation is shifted by 270 degrees, so 90
            // becomes (90+270)%360 = 0.
            if (Build.MODEL.contains("SHW-M380") && device.isFrontCamera()) {
                this.orientation = (this.orientation + 270) % 360;
            }
            if (device.isRotationFixed()) {
                resetMirror();
            }
            scheduleShoot(1000L);
            return true;
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        if (this.callback != null) {
            // Reports progress before the base class handles the picture, e.g. (2, 0) for the
            // first of two shots.
            this.callback.onSizeChosen(this.columns, this.shotIndex);
        }
        super.onPictureTaken(data, camera);
    }

    @Override
    public final void processPicture(byte[] data, Camera camera) {
        final int type;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (this.shotIndex == 0) {
            this.processedBitmap = this.decorateBitmap(bitmap);
        }
        // A null frame is handled as out of memory, as the log says; the shot is dropped and
        // result code 4 is sent with no path.
        if (this.processedBitmap == null) {
            Logger.log(TAG3, "onAfterPictureTaken Out of Memory... ");
            type = 4;
            this.notifyResult(type, (String) null, (String) null, -1, (Location) null, 0L);
            bitmap.recycle();
        } else {
            this.composeFrame(this.processedBitmap, bitmap, this.columns, this.shotIndex, CameraCompat.orientationToExifValue(this.orientation));
            bitmap.recycle();
            ++this.shotIndex;
            // With columns 2, shotIndex is 1 after shot 0, so another shot is scheduled; after
            // shot 1 it is 2, and the frame is saved.
            if (this.columns > this.shotIndex) {
                this.scheduleShoot(1000L);
            } else if (this.callback != null) {
                this.callback.onImageReady(this.savePath, null);
                ProcessedSaveThread thread = new ProcessedSaveThread(this, this.processedBitmap, this.savePath, this.orientation, this.camera.getLocation());
                thread.start();
            }
        }
    }

    public abstract RectF getSlotRect(int slotNo, int orientation);

    protected abstract Bitmap decorateBitmap(Bitmap original);

    protected abstract void composeFrame(Bitmap canvas, Bitmap data, int columns, int index, int orientation);
}
