/*
 * Builds a horizontal strip of four narrow crops from successive shots. initShoot picks a picture
 * size and resets the counters, and decorateBitmap makes a light-gray base with 8 px borders.
 * composeFrame copies each shot's vertical slice into its slot, reversing the slot order for some
 * orientations and for mirror. getSlotRect returns the matching slice as fractions of the frame,
 * swapping the axes in portrait.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.ExifInterface;

import com.nhn.android.device.camera.CameraDevice;
import com.nhn.android.device.camera.media.CameraCompat;
import com.evnotra.xji.ncamera.common.logging.Logger;

class StripPhotoShooter extends BaseShooter {

    private static final String logTag = StripPhotoShooter.class.getSimpleName();

    StripPhotoShooter(Context context) {
        super(context);
        // Four slots; initShoot copies this into slotCount.
        columns = 4;
    }

    @Override
    protected boolean initShoot(CameraDevice adapter, String shutterSound, boolean cancel) {
        if (chooseSize(adapter) == null) {
            Logger.debug(logTag, "beforeShoot size = null");
            return false;
        }

        shotIndex = 0;
        slotCount = columns;

        return true;
    }

    protected Camera.Size chooseSize(CameraDevice adapter) {
        // The size closest to 1280*960 pixels at the device aspect is applied to the device and
        // returned; the best size is only a fallback return value and is never applied.
        Camera.Size size = CameraCompat.getBestPictureSize(adapter);
        Camera.Size autoPictureSize = CameraCompat.findClosestSizeWithAspect(
                1280 * 960, adapter, adapter.getAspectRatio());
        if (autoPictureSize != null) {
            Logger.debug(logTag, "Camera autoPictureSize : width = " + autoPictureSize.width + ", " +
                    "height = " + autoPictureSize.height);
            adapter.setPictureSize(autoPictureSize.width, autoPictureSize.height);
        }
        return autoPictureSize != null ? autoPictureSize : size;
    }

    @Override
    protected Bitmap decorateBitmap(Bitmap bitmap) {
        // 테두리 설정
        int width  = 40 + bitmap.getWidth();
        int height = 8 + 8 + bitmap.getHeight();

        Bitmap composited = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        composited.eraseColor(0xffe1e1e1);

        return composited;
    }

    @Override
    protected void composeFrame(Bitmap composited, Bitmap frame, int slotCount, int shotIndex,
                                int orientation) {
        // correction is the slot this shot fills: with mirror it is reversed except at 90 and 180,
        // without mirror it is reversed at 180 and 270; with slotCount 4, shot 0 then becomes slot
        // 3.
        int correction = shotIndex;
        if (mirror) {
            if (orientation != ExifInterface.ORIENTATION_ROTATE_90 &&
                    orientation != ExifInterface.ORIENTATION_ROTATE_180) {
                correction = slotCount - shotIndex - 1;
            }
        } else {
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180 ||
                    orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                correction = slotCount - shotIndex - 1;
            }
        }

        Rect srcRect = getCropRect(frame, slotCount, correction, orientation);

        // Each slot steps one crop width plus 8 px, so slot 2 with 160 px crops starts at 8 + 320
        // + 16 = 344.
        int left = 8 + correction * srcRect.width()
                + (8 * correction);
        int top = 8;

        try {
            // If memory runs out while copying, the error is logged and the slot keeps the
            // background color.
            int[] pixels = new int[srcRect.width() * srcRect.height()];

            frame.getPixels(pixels, 0, srcRect.width(), srcRect.left, srcRect.top, srcRect.width(),
                    srcRect.height());
            composited.setPixels(pixels, 0, srcRect.width(), left, top, srcRect.width(),
                    srcRect.height());
        } catch (OutOfMemoryError e) {
            Logger.debug(logTag, "composite err : " + e.toString());
        }

    }

    @Override
    public RectF getSlotRect(int shotIdx, int orientation) {
        float x1 = 0.0f, y1 = 0.0f, x2 = 1.0f, y2 = 1.0f;
        float margin = 0.083f;
        switch (CameraCompat.orientationToExifValue(orientation)) {
        case ExifInterface.ORIENTATION_ROTATE_90:
        case ExifInterface.ORIENTATION_NORMAL:
            // Slices are 0.25 wide and start 0.083 apart: shot 1 spans 0.333 to 0.583, and shot 3
            // ends at 0.749.
            x1 = 0.25f + shotIdx * margin;
            y1 = 0.0f;
            x2 = x1 + 0.25f;
            y2 = 1.0f;
            break;

        case ExifInterface.ORIENTATION_ROTATE_180:
        case ExifInterface.ORIENTATION_ROTATE_270:
            // The other two orientations count slots from the far end.
            x1 = 0.25f + (columns - shotIdx - 1) * margin;
            y1 = 0.0f;
            x2 = x1 + 0.25f;
            y2 = 1.0f;
            break;

        default:
            break;
        }

        RectF cameraRect = new RectF(x1, y1, x2, y2);

        Resources r = context.getResources();
        Configuration c = r.getConfiguration();
        // In portrait the rectangle is transposed, so the slices run top to bottom.
        if (c.orientation == Configuration.ORIENTATION_PORTRAIT) {
            RectF rect = new RectF(cameraRect);
            rect.left = cameraRect.top;
            rect.top = cameraRect.left;
            rect.right = cameraRect.bottom;
            rect.bottom = cameraRect.right;
            return rect;
        }

        return cameraRect;
    }

    protected Rect getCropRect(Bitmap bm, int slotCount, int slotIdx, int orientation) {
        int srcW = 0;
        int srcH = 0;
        int srcX = 0;
        int srcY = 0;
        switch (orientation) {
        case ExifInterface.ORIENTATION_NORMAL:
        case ExifInterface.ORIENTATION_ROTATE_90:
            // With four slots the crop is a quarter of the width, starting at the same fractions
            // as getSlotRect; a 640-wide frame gives a 160 px slice at x 160 for slot 0.
            srcW = bm.getWidth() / slotCount;
            srcH = bm.getHeight();

            srcX = (int) (bm.getWidth() * (0.25f + slotIdx * 0.083f));
            srcY = 0;

            break;

        case ExifInterface.ORIENTATION_ROTATE_270:
        // Both orientation groups compute the same crop; slot order comes from the index that
        // composeFrame passes in.
        case ExifInterface.ORIENTATION_ROTATE_180:
            srcW = bm.getWidth() / slotCount;
            srcH = bm.getHeight();

            srcX = (int) (bm.getWidth() * (0.25f + slotIdx * 0.083f));
            srcY = 0;

            break;

        default:
            // An unrecognized orientation is logged and yields an empty rectangle at 0,0.
            Logger.debug(logTag, "not support orientation = " + orientation);
            break;
        }

        return new Rect(srcX, srcY, srcX + srcW, srcY + srcH);

    }

}
