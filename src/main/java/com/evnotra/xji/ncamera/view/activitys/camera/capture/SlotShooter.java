/*
 * Two-shot variant of StripPhotoShooter: columns is set to 2, and decorateBitmap makes the
 * background frame. getSlotRect gives each shot's place as fractions of the frame, and getCropRect
 * gives the pixel region for a shot.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.nhn.android.device.camera.media.CameraCompat;
import com.evnotra.xji.ncamera.common.logging.Logger;

class SlotShooter extends StripPhotoShooter {
    private final static String TAG4=SlotShooter.class.getSimpleName();

    SlotShooter(Context context) {
        super(context);
        this.columns = 2;
    }

    @Override
    protected final Bitmap decorateBitmap(Bitmap bitmap) {
        // Adds a 12-pixel margin left and right and 8 pixels top and bottom: a 1600x1200 photo
        // gives a 1624x1216 frame filled light grey; the photo itself is not drawn here.
        int newWidth = bitmap.getWidth() + 12*2;
        int newHeight = bitmap.getHeight() + 8*2;
        Bitmap back = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        int color = Color.rgb(225, 225, 225);
        back.eraseColor(color);
        return back;
    }

    @Override
    public final RectF getSlotRect(int slotNo, int orientation) {
        RectF rect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
        // For EXIF values 3 and 8, the slot order is reversed before falling through: with two
        // columns, slot 0 becomes 1.
        switch(CameraCompat.orientationToExifValue(orientation)) {
            case 3:
            case 8:
                slotNo = this.columns - slotNo - 1;
            case 1:
            default:
                // Slot 0 spans 0.16 to 0.66 of the width and slot 1 spans 0.327 to 0.827, so the
                // two overlap.
                rect.left = 0.16F + (float)slotNo * 0.167F;
                rect.top = 0.0F;
                rect.right = rect.left + 0.5F;
                rect.bottom = 1.0F;
                // In portrait, the rectangle's x and y are swapped, turning the horizontal band
                // into a vertical one.
                if(this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    RectF temp = new RectF(rect);
                    temp.left = rect.top;
                    temp.top = rect.left;
                    temp.right = rect.bottom;
                    temp.bottom = rect.right;
                    return temp;
                }

                return rect;
        }
    }

    @Override
    protected final Rect getCropRect(Bitmap bitmap, int imageCount, int shootIndex, final int orientation) {
        int cropX;
        int cropY;
        int cropWidth;
        int cropHeight;
        switch (orientation) {
            case 6:
            case 8:
                cropWidth = bitmap.getWidth() / imageCount;
                cropHeight = bitmap.getHeight();
                // Each crop is a 1/imageCount share of the width starting at the slot's fraction:
                // a 1600-wide image with two shots gives width 800, and shot 1 starts at
                // 1600*0.327 = 523 and ends at 1323.
                cropX = (int)((float)bitmap.getWidth() * (0.16F + (float)shootIndex * 0.167F));
                cropY = 0;
                break;
            case 1:
            case 3:
                cropWidth = bitmap.getWidth() / imageCount;
                cropHeight = bitmap.getHeight();
                cropX = (int)((float)bitmap.getWidth() * (0.16F + (float)shootIndex * 0.167F));
                cropY = 0;
                break;
            // Any other orientation is logged and returns an empty rectangle at the origin.
            default:
                Logger.log(TAG4, "not support orientation = " + orientation);
                cropWidth = 0;
                cropHeight = 0;
                cropX = 0;
                cropY = 0;
        }

        return new Rect(cropX, cropY, cropX + cropWidth, cropY + cropHeight);
    }
}
