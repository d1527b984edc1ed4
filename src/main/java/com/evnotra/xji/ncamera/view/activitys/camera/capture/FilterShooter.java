/*
 * Takes a photo, passes its pixels to the shared LiveFilterLib filter engine, and saves the
 * filtered result the engine returns. initShoot registers this object as the engine's listener.
 * prepareShoot captures orientation and location and schedules the shot. processPicture sends the
 * pixels and starts a five-second timeout. onImageCaptured, called by the engine or by
 * ShootTimeoutHandler, writes the file. The location and orientation captured in prepareShoot are
 * reused for the EXIF tags and for every result report.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.util.Log;

import com.nhn.android.common.image.filter.FilterListener;
import com.nhn.android.common.image.filter.LiveFilterLib;
import com.nhn.android.device.camera.CameraDevice;
import com.nhn.android.device.camera.media.ExifWriter;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.util.ImageUtils;

public class FilterShooter extends PhotoCapture implements FilterListener {
    static final String TAG = FilterShooter.class.getSimpleName();
    private Location location;
    /**
     * Set once a capture has been reported as failed, so a success callback that arrives later is
     * ignored; only initShoot resets it.
     */
    private boolean captureFailed = false;
    private final ShootTimeoutHandler timeoutHandler = new ShootTimeoutHandler(this);

    public FilterShooter(Context context) {
        super(context);
    }

    @Override
    protected final boolean initShoot(CameraDevice camera, String savePath, boolean isTMode) {
        LiveFilterLib.getInstance().setListener(this);
        this.captureFailed = false;
        return true;
    }

    @Override
    protected final boolean prepareShoot(CameraDevice camera) {
        boolean result = false;
        // Shooting is only allowed in portrait; in any other orientation nothing is scheduled and
        // false is returned.
        if (this.context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return result;
        } else {
            if (camera.isRotationFixed()) {
                resetMirror();
            }

            this.orientation = camera.getOrientation();
            this.location = camera.getLocation();
            camera.setRotation(0);
            LiveFilterLib.getInstance().prepareCapture();
            this.scheduleShoot(200L);
            this.shooting = true;
            if (camera.isRotationFixed()) {
                result = true;
            } else {
                Logger.log(TAG, "rotation = " + this.orientation);
                // With mirroring on, sideways orientations are turned by half a turn: 90 becomes
                // 270 and 270 becomes 90, while 0 and 180 stay as they are.
                if (this.mirror && this.orientation != 0 && this.orientation != 180) {
                    this.orientation += 180;
                    this.orientation %= 360;
                }
                result = true;
            }
            return result;
        }
    }

    @Override
    public final void processPicture(byte[] data, Camera camera) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // A 3264x2448 photo exceeds the 2048 limit and is resized; if resizing returns null, the
        // full-size bitmap is kept.
        boolean tooLarge = bitmap.getWidth() > 2048 || bitmap.getHeight() > 2048;
        if (tooLarge) {
            Bitmap result = ImageUtils.resizeBitmap(bitmap);
            if (result != null) {
                bitmap.recycle();
                bitmap = result;
            }
        }

        try {
            // One int per pixel, so a 2048x1536 image needs 3,145,728 ints, about 12 MB, on top of
            // the bitmap.
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            int mirrored = this.camera.isFrontCamera() && this.mirror ? 1 : 0;
            // The timeout is armed before the pixels go to the engine; if no callback arrives
            // within five seconds, ShootTimeoutHandler reports failure.
            this.timeoutHandler.sendEmptyMessageDelayed(1, 5000L);
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            LiveFilterLib.getInstance().captureImage(pixels, bitmap.getWidth(), bitmap.getHeight(), mirrored);
        } catch (OutOfMemoryError e) {
            Logger.log(TAG, e.toString());
            LiveFilterLib.getInstance().endCapture();
            this.notifyResult(2, this.savePath, "image/jpeg", this.orientation, this.location, System.currentTimeMillis());
        }
    }

    @Override
    public final void onImageCaptured(boolean success) {
        // Cancels the pending timeout however the capture ended.
        this.timeoutHandler.removeMessages(1);
        if (!success) {
            Logger.log(TAG, "onImageCaptured err");
            this.notifyResult(2, this.savePath, "image/jpeg", this.orientation, this.location, System.currentTimeMillis());
            LiveFilterLib.getInstance().cancelCapture();
            LiveFilterLib.getInstance().endCapture();
            // Marks the failure so that a success callback arriving afterwards, for example after
            // the timeout fired, is skipped.
            this.captureFailed = true;
        } else if (this.captureFailed) {
            Logger.log(TAG, "onImageCaptured fail... ");
        } else {
            // get filtered bitmap and save
            LiveFilterLib lib = LiveFilterLib.getInstance();
            int width = lib.getCapturedWidth();
            int height = lib.getCapturedHeight();
            int[] pixels = new int[width * height];
            // A nonzero return means the engine did not hand over its pixels; the capture is
            // cancelled and ended, and result code 2 is sent.
            int res = lib.getCapturedImage(pixels);
            if (res != 0) {
                Log.e(TAG, "nGetCapturedImage is error");
                this.notifyResult(2, this.savePath, "image/jpeg", this.orientation, this.location, System.currentTimeMillis());
                LiveFilterLib.getInstance().cancelCapture();
                LiveFilterLib.getInstance().endCapture();
            } else {
                Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
                saveBitmap(this.savePath, bitmap);
                // The EXIF tags are written into the file saveBitmap has just created, so they
                // must come after it.
                ExifWriter.setLocationInfo(this.savePath, this.location, false);
                ExifWriter.setOrientation(this.savePath, this.orientation);
                this.notifyResult(1, this.savePath, "image/jpeg", this.orientation, this.location, System.currentTimeMillis());
                LiveFilterLib.getInstance().endCapture();
            }
        }
    }
}
