/*
 * Picks the camera's picture size and then a preview size whose aspect ratio matches it, writing
 * both to a CameraDevice. Each public method first sets a picture size through applyPictureSize,
 * then reads the resulting size back from the device and derives a preview size from it and from
 * the screen's width in pixels. findClosestSize is the shared matcher: it keeps sizes within an
 * aspect tolerance and picks the one whose height is nearest a target. Every public method catches
 * any exception and only logs it, so a failure leaves whatever sizes were already applied on the
 * device.
 */
package com.evnotra.xji.ncamera.view.activitys.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

import com.nhn.android.device.camera.CameraDevice;
import com.nhn.android.device.camera.media.CameraCompat;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.logging.error.AppErrorLog;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.CameraHelper2;

/**
 * 카메라의 picture / preview 크기를 설정하는 클래스
 */
public class CameraSizeApplier {
    private static final String TAG = CameraSizeApplier.class.getSimpleName();

    /**
     * On the back camera the picture size comes from the configured picture-size rectangle; on the
     * front camera CameraHelper2.RECT_1024X768 is used.
     */
    public static void applyFitSizes(Context context, CameraDevice device, SettingsManager cameraConfig) {
        try {
            if (device.isBackFacing()) {
                Rect rect = cameraConfig.getPictureSize().getRect();
                applyPictureSize(device, rect.width(), rect.height());
            } else {
                applyPictureSize(device, CameraHelper2.RECT_1024X768.width(), CameraHelper2.RECT_1024X768.height());
            }
            // The preview is chosen after the picture size is set because its target aspect ratio
            // is taken from the picture size the device now reports.
            applyOptimalPreview(context, device, device.getPictureSize());
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
        }
    }

    /**
     * Runs the same steps as applyFitSizes: configured size on the back camera,
     * CameraHelper2.RECT_1024X768 on the front, then a matching preview.
     */
    public static void applyFillSizes(Context context, CameraDevice device, SettingsManager cameraConfig) {
        try {
            if (device.isBackFacing()) {
                Rect rect = cameraConfig.getPictureSize().getRect();
                applyPictureSize(device, rect.width(), rect.height());
            } else {
                applyPictureSize(device, CameraHelper2.RECT_1024X768.width(), CameraHelper2.RECT_1024X768.height());
            }
            applyOptimalPreview(context, device, device.getPictureSize());
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
        }
    }

    /**
     * Uses CameraHelper2.RECT_1280X960 for the picture size whichever way the camera faces, then
     * matches the preview to it.
     */
    public static void applyDefaultSizes(Context context, CameraDevice device) {
        try {
            applyPictureSize(device, CameraHelper2.RECT_1280X960.width(), CameraHelper2.RECT_1280X960.height());
            applyOptimalPreview(context, device, device.getPictureSize());

        } catch (Exception e) {
            Logger.error(TAG, e.toString());
        }
    }

    /**
     * Sets the picture size from the pixel area 1024*1024 on the back camera, or from
     * CameraHelper2.RECT_1024X768 on the front. It then tries up to three preview searches, each
     * used only if the one before found nothing: ratio match near 60% of the screen width, ratio
     * match near the full screen width, then nearest height with no ratio check.
     */
    public static void applyPreviewSizes(Context context, CameraDevice device) {
        try {
            Camera.Size pictureSize = null;
            if (device.isBackFacing()) {
                pictureSize = applyPictureSize(device, 1024, 1024);
            } else {
                pictureSize = applyPictureSize(device, CameraHelper2.RECT_1024X768.width(), CameraHelper2.RECT_1024X768.height());
            }
            int pictureWidth = pictureSize.width;
            int pictureHeight = pictureSize.height;

            List<Camera.Size> previews = device.getSupportedPreviewSizes();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            // Walks the list from the end so that removing an entry does not shift the indices
            // still to be visited; any size of 76800 pixels or fewer, such as 320x240 itself, is
            // dropped from the list.
            for (int i = previews.size() - 1; i >= 0; --i) {
                Camera.Size size = previews.get(i);
                if (size.width * size.height <= 320 * 240) {
                    Logger.debug(TAG, "previewSize remove size : " + size.width + ", " + size.height);
                    previews.remove(i);
                }
            }

            int targetHeight = metrics.widthPixels;
            double targetRatio = (double) pictureWidth / (double) pictureHeight;
            // The compound assignment multiplies as a double and truncates back to int, e.g. a
            // 1080 px wide screen gives a target height of 648.
            targetHeight *= 0.6;

            Camera.Size targetSize = findClosestSize(previews, targetRatio, targetHeight);
            if (targetSize == null) {
                targetHeight = metrics.widthPixels;
                targetSize = findClosestSize(previews, targetRatio, targetHeight);
            }

            // Last resort ignores the aspect ratio and takes the height nearest the full-width
            // target; if the filtered list is empty targetSize stays null and only an error is
            // logged.
            if (targetSize == null) {
                double minDiff = Double.MAX_VALUE;
                for (Camera.Size size : previews) {
                    if (Math.abs(size.height - targetHeight) < minDiff) {
                        targetSize = size;
                        minDiff = Math.abs(size.height - targetHeight);
                    }
                }
            }

            if (targetSize == null) {
                AppErrorLog.error(TAG, String.format("previewSize is null : pictureSize width = %d, height = %d", pictureSize.width, pictureSize.height));
            } else {
                device.setPreviewSize(targetSize.width, targetSize.height);
            }
        } catch (Exception e) {
            AppErrorLog.error(TAG, e.toString());
        }
    }

    /**
     * Passes the requested pixel area, e.g. 1280*960 = 1228800, to CameraCompat.findClosestSize
     * and applies whatever size it returns. A null result is logged and thrown as
     * NullPointerException, which the public callers catch, so no preview is set in that case.
     */
    private static Camera.Size applyPictureSize(CameraDevice device, int width, int height) {
        Camera.Size size = CameraCompat.findClosestSize(width * height, device);
        if (size == null) {
            AppErrorLog.error(TAG, "camera picture size is null");
            throw new NullPointerException("camera picture size is null");
        }

        device.setPictureSize(size.width, size.height);
        return size;
    }

    private static void applyOptimalPreview(Context context, CameraDevice device, Camera.Size pictureSizes) {
        List<Camera.Size> previewSizes = device.getSupportedPreviewSizes();
        int width = pictureSizes.width;
        int height = pictureSizes.height;

        if (previewSizes == null) {
            throw new NullPointerException("getOptimalPreviewSize() >>>> sizes is null");
        }

        int orientation = context.getResources().getConfiguration().orientation;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The screen width in pixels is the value compared against each preview size's height.
        int targetHeight = metrics.widthPixels;
        Camera.Size optimalSize = null;
        double targetRatio = (double) width / (double) height;
        optimalSize = findClosestSize(previewSizes, targetRatio, targetHeight);

        // If no size is within the ratio tolerance, falls back to the size whose height is closest
        // to the target regardless of shape.
        if (optimalSize == null) {
            double minDiff = Double.MAX_VALUE;
            for (Camera.Size size : previewSizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        if (optimalSize == null) {
            AppErrorLog.warn(TAG, String.format("previewSize is null : size = %d, picture width = %d, height = %d", device.getSupportedPreviewSizes().size(), pictureSizes.width, pictureSizes.height));
        } else {
            device.setPreviewSize(optimalSize.width, optimalSize.height);
        }

    }

    /**
     * Skips sizes whose width/height ratio differs from targetRatio by more than 0.05, then keeps
     * the one with the smallest height difference. For a 4:3 target (1.333) and target height
     * 1080, 1920x1080 (1.778) is skipped and 1440x1080 (diff 0) beats 1280x960 (diff 120). Returns
     * null for an empty list or when nothing fits the ratio.
     */
    private static Camera.Size findClosestSize(List<Camera.Size> previewSizes, double targetRatio, int targetHeight) {
        final double ASPECT_TOLERANCE = 0.05;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        for (Camera.Size size : previewSizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            // The strict comparison means that on equal height distance the earlier size in the
            // list is kept.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        return optimalSize;
    }

}
