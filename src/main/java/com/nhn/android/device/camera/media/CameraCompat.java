/*
 * Static helpers that adjust camera output for particular device models, rewrite the EXIF
 * orientation tag of saved JPEGs, and choose a picture size from the list a CameraDevice reports.
 * The size pickers first narrow that list by area. When the device reports its size as limited,
 * they drop sizes above an area cap; otherwise they drop sizes below an area floor. In either case
 * they fall back to the full list if fewer than two sizes survive. They then scan the narrowed
 * list for the largest area, the largest area not above a target, or that plus a matching aspect
 * ratio.
 */
package com.nhn.android.device.camera.media;

import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Build;

import com.nhn.android.device.camera.CameraDevice;
import com.evnotra.xji.ncamera.common.logging.Logger;

import java.io.IOException;
import java.util.List;

public class CameraCompat {
    private static final String LOG_TAG = CameraCompat.class.getSimpleName();

    static {
        Logger.info(LOG_TAG, "Version : " + Build.VERSION.SDK_INT);
        Logger.info(LOG_TAG, "MODEL: " + Build.MODEL);
        Logger.info(LOG_TAG, "DEVICE: " + Build.DEVICE);
        Logger.info(LOG_TAG, "MANUFACTURER: " + Build.MANUFACTURER);
    }

    private CameraCompat() {
    }

    /**
     * Mutates the given Size in place, so the caller's object changes: on a model whose name
     * contains "SHW-M110", 640x480 becomes 1280x960.
     */
    public static void doubleSizeForModel(Camera.Size size) {
        if (Build.MODEL.contains("SHW-M110")) {
            size.width *= 2;
            size.height *= 2;
        }
    }

    public static boolean isNotShwM110() {
        return !Build.MODEL.contains("SHW-M110");
    }

    public static boolean isNotLgSu660() {
        return !Build.MODEL.contains("LG-SU660");
    }


    /**
     * The tag is rewritten only when the file already has a nonzero orientation that disagrees
     * with the mapped value; a missing tag reads as 0 and is left alone. Example: orientation 90
     * maps to 6, so a stored 1 is replaced by 6 and saved, while a stored 6 causes no write. An
     * IOException from reading or saving is logged and swallowed.
     */
    public static void fixExifOrientation(String filePath, int orientation) {
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientationRotate = orientationToExifValue(orientation);
            int imgOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Logger.info(LOG_TAG, "imgOrientation = " + imgOrientation + ", orientationRotate - " + orientationRotate);
            if (imgOrientation != 0 && imgOrientation != orientationRotate) {
                Logger.info(LOG_TAG, "Model = " + Build.MODEL + "imgOrientation = " + imgOrientation + ", orientationRotate - " + orientationRotate);
                exifInterface.setAttribute(
                        ExifInterface.TAG_ORIENTATION, String.format("%d", orientationRotate));
                exifInterface.saveAttributes();
            }
        } catch (IOException e) {
            Logger.info(LOG_TAG, "err : " + e.toString());
        }
    }

    /**
     * Maps degrees to EXIF orientation codes (0→1, 90→6, 180→3, 270→8); any other value, such as
     * -90 or 450, falls back to 1, the normal orientation.
     */
    public static int orientationToExifValue(int orientation) {
        int orientValue = 1;
        switch (orientation) {
            case 0:
                orientValue = 1;
                break;
            case 90:
                orientValue = 6;
                break;
            case 180:
                orientValue = 3;
                break;
            case 270:
                orientValue = 8;
                break;
        }
        return orientValue;
    }


    /**
     * Removes, in place from the list getSupportedSizes returned, each size whose area exceeds
     * 1228800, walking backwards so removals don't shift indices not yet visited. Example:
     * 1920x1080 (2073600) is dropped and 1280x720 (921600) is kept. If fewer than two sizes
     * remain, a fresh getSupportedSizes result is returned unfiltered.
     */
    private static List<Camera.Size> getSizesUnderMaxArea(CameraDevice cameraDevice) {
        List<Camera.Size> underSizeList = cameraDevice.getSupportedSizes();
        for (int i = underSizeList.size() - 1; i >= 0; --i) {
            Camera.Size size = underSizeList.get(i);
            if ((size.width * size.height) > 1228800) {
                underSizeList.remove(i);
            }
        }
        return (underSizeList.size() < 2) ? cameraDevice.getSupportedSizes() : underSizeList;
    }

    /**
     * Mirrors the cap filter with a floor: 320x240 (76800) is removed, while 640x480 (307200)
     * stays because the test is strict. The same fewer-than-two fallback applies.
     */
    public static List<Camera.Size> getSizesAboveMinArea(CameraDevice cameraDevice) {

        List<Camera.Size> listSizes = cameraDevice.getSupportedSizes();
        for (int i = listSizes.size() - 1; i >= 0; --i) {
            Camera.Size size = listSizes.get(i);
            if ((size.width * size.height) < 307200) {
                listSizes.remove(i);
            }
        }
        return (listSizes.size() < 2) ? cameraDevice.getSupportedSizes() : listSizes;

    }


    /**
     * Returns the largest-area size from the narrowed list. On equal areas the earlier size wins
     * because the comparison is strict, and null comes back only when the list is empty.
     */
    public static Camera.Size getBestPictureSize(CameraDevice cameraDevice) {
        Camera.Size sizeReturn = null;
        List<Camera.Size> listSizes;

        int currentPreviewSize = 0;
        int tempSize = 0;

        if (cameraDevice.isMaxSizeLimited()) {
            listSizes = getSizesUnderMaxArea(cameraDevice);
        } else {
            listSizes = getSizesAboveMinArea(cameraDevice);
        }

        int i = 0;
        while (listSizes != null && i < listSizes.size()) {
            tempSize = listSizes.get(i).width * listSizes.get(i).height;

            if (tempSize > currentPreviewSize) {
                sizeReturn = listSizes.get(i);
                currentPreviewSize = tempSize;
            }
            i++;
        }

        return sizeReturn;
    }

    /**
     * Orders by descending area with a selection-style double loop. Instead of moving list
     * elements, it swaps the width and height fields between Size objects, so the list keeps the
     * same references while their dimensions are reordered, and any other holder of those objects
     * sees the change.
     */
    public static void sortSizesByArea(List<Camera.Size> sizes) {
        int len = sizes.size();
        for (int i = 0; i < len; i++) {
            for (int j = i; j < len; j++) {
                Camera.Size size1 = sizes.get(j);
                Camera.Size size2 = sizes.get(i);

                if ((size1.width * size1.height) > (size2.width * size2.height)) {

                    int w = size1.width;
                    int h = size1.height;
                    size1.width = size2.width;
                    size1.height = size2.height;
                    size2.width = w;
                    size2.height = h;

                }
            }

        }
    }


    /**
     * Prefers the size whose area is closest to baseSize without exceeding it, which is the
     * largest such area; if every size is larger, it returns the smallest-area one. Example: with
     * areas 307200, 921600 and 2073600, a baseSize of 1000000 gives 921600 and a baseSize of
     * 100000 gives 307200.
     */
    public static final Camera.Size findClosestSize(long baseSize, CameraDevice cameraDevice) {
        long minDiffMatchedSize = Long.MAX_VALUE;
        long minDiffBaseSize = Long.MAX_VALUE;
        Camera.Size mostMatchedSize = null;
        Camera.Size baseSizeSize = null;
        long diffSize;
        List<Camera.Size> listSizes;

        if (cameraDevice.isMaxSizeLimited()) {
            listSizes = getSizesUnderMaxArea(cameraDevice);
        } else {
            listSizes = getSizesAboveMinArea(cameraDevice);
        }

        for (Camera.Size size : listSizes) {
            long area = size.width * size.height;

            if (area <= baseSize) {
                diffSize = Math.abs(area - baseSize);
                if (mostMatchedSize == null || (diffSize < minDiffMatchedSize)) {
                    mostMatchedSize = size;
                    minDiffMatchedSize = Math.abs(area - baseSize);
                }
            }

            // Because of the >=, the last of several equally smallest sizes scanned is the
            // fallback, whereas the strict < above keeps the first of equal under-target matches.
            if (minDiffBaseSize >= area) {
                baseSizeSize = size;
                minDiffBaseSize = area;
            }
        }

        if (mostMatchedSize != null) {
            return mostMatchedSize;

        } else {
            return baseSizeSize;

        }
    }


    /**
     * Only sizes whose width/height ratio lies within about 0.05 of aspectSize's ratio count.
     * Among those not above baseSize, the largest area wins; failing that, it takes the narrowest
     * matching size above baseSize, and it returns null if no size matches the ratio. Example with
     * a 4:3 aspect (1.333): 1280x720 (1.778) is never chosen, while 1024x768 and 640x480 both
     * qualify.
     */
    public static final Camera.Size findClosestSizeWithAspect(long baseSize, CameraDevice cameraDevice, Camera.Size aspectSize) {
        Camera.Size matchedSize = null;
        Camera.Size smallSize = null;
        long minDiff = Long.MAX_VALUE;
        List<Camera.Size> listSizes;
        if (cameraDevice.isMaxSizeLimited()) {
            listSizes = getSizesUnderMaxArea(cameraDevice);
        } else {
            listSizes = getSizesAboveMinArea(cameraDevice);
        }

        double aspectRatio = (double) aspectSize.width / aspectSize.height;

        for (Camera.Size size : listSizes) {
            long area = size.width * size.height;
            double ar = (double) size.width / size.height;

            if (area <= baseSize && (Math.abs(ar - aspectRatio) <= 0.05000000074505806)) {
                if (matchedSize == null || (Math.abs(area - baseSize) < minDiff)) {
                    matchedSize = size;
                    minDiff = Math.abs(area - baseSize);
                }
            } else {
                if (Math.abs(ar - aspectRatio) <= 0.05000000074505806) {
                    // Among ratio-matching sizes above baseSize, width alone decides, and the
                    // first of equal widths is kept.
                    if (smallSize == null || (smallSize.width > size.width)) {
                        smallSize = size;
                    }
                }
            }
        }
        if (matchedSize != null) {
            return matchedSize;
        } else {
            return smallSize;
        }
    }


    public static final boolean isNotHtcDesire() {
        return !Build.MANUFACTURER.toUpperCase().contains("HTC Desire");
    }

}
