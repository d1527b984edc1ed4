/*
 * Builds a 2x2 collage from four shots, reusing the strip shooter's flow with a picture size close
 * to 640*500 pixels. Each frame is cropped to 0.7 of its width and height, at an offset set by its
 * grid cell. composeFrame copies that crop into the matching cell of a light-gray base with 8 px
 * borders. The cell depends on the EXIF orientation and on mirror, and getSlotRect returns the
 * same 0.7 window as fractions of the frame.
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

class GridPhotoShooter extends StripPhotoShooter {

    private static final String logTag = GridPhotoShooter.class.getSimpleName();

    GridPhotoShooter(Context context) {
        super(context);
    }

    @Override
    protected final boolean initShoot(CameraDevice adapter, String shutterSound, boolean cancel) {
        // A null size aborts the shot; otherwise the counter restarts and slotCount takes columns,
        // which the strip shooter constructor sets to 4, one per cell.
        if (chooseSize(adapter) == null) {
            return false;
        }
        shotIndex = 0;
        slotCount = columns;
        return true;
    }

    @Override
    protected final Camera.Size chooseSize(CameraDevice adapter) {
        // 슬롯 이미지가 저장될 크기 설정.
        Camera.Size size = CameraCompat.findClosestSizeWithAspect(
                640 * 500, adapter, adapter.getAspectRatio());
        if (size != null) {
            Logger.debug(logTag, "Camera autoPictureSize : width = " + size.width + ", height = " + size.height);
            adapter.setPictureSize(size.width, size.height);
        }
        return size;
    }

    @Override
    protected final Bitmap decorateBitmap(Bitmap bitmap) {
        float scale = 0.7f;

        // Two crops at 0.7 scale plus three 8 px gaps: a 640x480 bitmap gives 448*2+24 = 920 by
        // 336*2+24 = 696.
        int baseWidth = (int) (bitmap.getWidth() * scale) * 2 + 24;

        int baseHeight = (int) (bitmap.getHeight() * scale) * 2 + 24;

        Bitmap composited = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
        composited.eraseColor(0xffe1e1e1);

        return composited;
    }

    @Override
    protected final void composeFrame(Bitmap bitmap, Bitmap bitmap2, int slotCount, int shotIndex, int orientation) {

        GridOffset offset = new GridOffset(this);

        // The mirror branch picks the cell through modTwo and halve; each 2 - x - 1 turns a 0/1
        // coordinate into the other.
        if (mirror) {
            switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                offset.column = 2 - modTwo(shotIndex) - 1;
                offset.row    = halve(shotIndex);
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                offset.column = halve(shotIndex);
                offset.row    = 2 - modTwo(shotIndex + 1) - 1;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                offset.column = modTwo(shotIndex);
                offset.row    = 2 - halve(shotIndex) - 1;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                offset.column = 2 - halve(shotIndex) - 1;
                offset.row    = 2 - modTwo(shotIndex) - 1;
                break;

            default:
                Logger.debug(logTag, "not support orientation = " + orientation);
                break;
            }
        } else {
            switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                // Unmirrored, shots 0 to 3 fill (column,row) cells 0,0 1,0 0,1 1,1, left to right
                // and then down; a negative index falls back to 0,0.
                offset.column = (shotIndex > 0) ? shotIndex % 2 : 0;
                offset.row    = (shotIndex > 0) ? shotIndex / 2 : 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                // Reversing the index fills the cells from the bottom right: with slotCount 4,
                // shot 0 gets correction 3 and cell 1,1.
                int correction = slotCount - shotIndex - 1;
                offset.column = (correction > 0) ? correction % 2 : 0;
                offset.row = (correction > 0) ? correction / 2 : 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                offset.column = (shotIndex != 0) ? shotIndex / 2 : 0;
                // Gives cells 0,1 0,0 1,1 1,0 for shots 0 to 3, filling each column bottom to top.
                offset.row = (shotIndex + 1) % 2;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                offset.column = (shotIndex != 0) ? shotIndex / 2 : 0;
                offset.row = (shotIndex != 0) ? shotIndex % 2 : 0;

                // After the flip, shots 0 to 3 land in cells 1,0 1,1 0,0 0,1.
                offset.column = (offset.column == 1) ? 0 : 1;
                break;
            default:
                Logger.debug(logTag, "not support orientation = " + orientation);
                break;
            }
        }

        // getCropRect picks its own cell, which decides which part of the frame is taken, while
        // offset decides where that part lands in the collage.
        Rect rect = getCropRect(bitmap2, slotCount, shotIndex, orientation);

        // packing
        if (offset.column > 0) {
            // Cell to pixels: each step right adds an 8 px gap plus one crop width, so with 448 px
            // crops column 1 starts at 8 + 448 + 8 = 464 once the padding below is added.
            offset.column = offset.column * 8 + offset.column * rect.width();
        }

        if (offset.row > 0) {
            offset.row = offset.row * 8 + offset.row * rect.height();
        }

        // padding
        offset.column += 8;
        // The outer 8 px border, so cell 0,0 lands at 8,8.
        offset.row    += 8;

        try {
            // If memory runs out while copying, the error is logged and that cell keeps the
            // background color.
            int[] pixels = new int[rect.width() * rect.height()];

            bitmap2.getPixels(pixels, 0, rect.width(), rect.left, rect.top, rect.width(),
                    rect.height());
            bitmap.setPixels(pixels, 0, rect.width(), offset.column, offset.row, rect.width(),
                    rect.height());
        } catch (OutOfMemoryError e) {
            Logger.debug(logTag, "composite err : " + e.toString());
        }
    }

    @Override
    public final RectF getSlotRect(int shotIndex, int orientation) {
        float x1 = 0.0f, y1 = 0.0f, x2 = 1.0f, y2 = 1.0f;

        RectF cameraRect = new RectF(x1, y1, x2, y2);

        Resources r = context.getResources();
        Configuration c = r.getConfiguration();
        // In portrait, orientation is turned back by 90 degrees before the EXIF mapping: 90
        // becomes 0, 180 becomes 90, and any value under 90 becomes 270.
        if (c.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // shift the orientation by 90 degrees in portrait
            if(orientation >= 90) {
                orientation = orientation - 90;
            } else {
                orientation = 270;
            }
        }

        int row = 0;
        int column = 0;
        switch (CameraCompat.orientationToExifValue(orientation)) {
        case ExifInterface.ORIENTATION_NORMAL:
            column = modTwo(shotIndex);
            row    = halve(shotIndex);
            break;

        case ExifInterface.ORIENTATION_ROTATE_90:
            column = halve(shotIndex);
            row    = modTwo(shotIndex + 1);
            break;

        case ExifInterface.ORIENTATION_ROTATE_180:
            column = modTwo(shotIndex) > 0 ? 0 : 1;
            row    = halve(shotIndex) > 0 ? 0 : 1;
            break;

        case ExifInterface.ORIENTATION_ROTATE_270:
            column = halve(shotIndex) > 0 ? 0 : 1;
            row    = modTwo(shotIndex + 1) > 0 ? 0 : 1;
            break;

        default:
            // An unrecognized orientation is logged and leaves cell 0,0.
            Logger.debug(logTag, "not support orientation = " + orientation);
            break;
        }

        float marginWidth = 0.05f;
        float padding     = 0.125f;

        // The window is 0.7 wide and tall, placed 0.125 in plus 0.05 per cell: cell 1,0 spans
        // 0.175 to 0.875 across and 0.125 to 0.825 down, so both cells stay inside 0..1.
        cameraRect.left = padding + (column * marginWidth);
        cameraRect.top  = padding + (row * marginWidth);
        cameraRect.right  = cameraRect.left + 0.7f;
        cameraRect.bottom = cameraRect.top  + 0.7f;

        return cameraRect;
    }

    @Override
    protected final Rect getCropRect(Bitmap bm, int slotCount, int slotIdx, int orientation) {
        float scale = 0.7f;

        // The crop keeps 0.7 of each side, matching the window size in getSlotRect.
        int srcW = (int) (bm.getWidth() * scale);
        int srcH = (int) (bm.getHeight() * scale);

        int correction, column, row;
        switch (orientation) {
        case ExifInterface.ORIENTATION_NORMAL:
            column = modTwo(slotIdx);
            row    = halve(slotIdx);
            break;

        case ExifInterface.ORIENTATION_ROTATE_180:
            correction = slotCount - slotIdx - 1;
            column     = modTwo(correction);
            row        = halve(correction);
            break;

        case ExifInterface.ORIENTATION_ROTATE_90:
            correction = slotIdx;
            column = halve(correction);
            // Here the row comes from the reversed index and the column from the plain one;
            // ROTATE_270 swaps which index feeds each.
            row    = modTwo(slotCount - slotIdx - 1);
            break;

        case ExifInterface.ORIENTATION_ROTATE_270:
            correction = slotCount - slotIdx - 1;
            column = halve(correction);
            row    = modTwo(slotIdx);
            break;

        default:
            Logger.debug(logTag, "not support orientation = " + orientation);
            column = 0;
            row    = 0;
            break;
        }

        if (mirror) {
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90 ||
                    orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                // Mirroring swaps 0 and 1 in the row for the sideways orientations and in the
                // column otherwise.
                row = (row <= 0 ? 1 : 0);
            } else {
                column = (column <= 0 ? 1 : 0);
            }
        }

        float marginWidth = 0.05f;
        float padding     = 0.125f;

        // A 640x480 frame with column 1 and row 0 gives srcX 112 and srcY 60, so the crop runs
        // from 112,60 to 560,396.
        int srcX = (int) (bm.getWidth() * (padding + (column * marginWidth)));
        int srcY = (int) (bm.getHeight() * (padding + (row * marginWidth)));

        return new Rect(srcX, srcY, srcX + srcW, srcY + srcH);
    }
}
