package com.nhn.android.device.camera;

import android.hardware.Camera;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.evnotra.xji.ncamera.common.logging.Logger;
import com.nhn.android.device.camera.media.CameraHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's camera: one android.hardware.Camera taken from CameraHolder, with the state the
 * screens ask about (previewing, capturing, focusing), the rotation and location of the next
 * shot, and the parameter calls (sizes, zoom, flash, focus).
 */
public class CameraDevice {
    private static final String TAG = CameraDevice.class.getSimpleName();

    private Camera camera;
    private int cameraId = -1;
    private SurfaceHolder previewHolder;
    private boolean previewing = false;
    private boolean capturing = false;
    private boolean autoFocusing = false;
    private int orientation = 0;
    private Location location;

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public static int getNumberOfCameras() {
        return getCameraCount();
    }

    /** Opens camera {@code id} (the one already open is kept); false when it can't be opened. */
    public synchronized boolean open(int id) {
        Camera c = CameraHolder.getInstance().openCamera2(id);
        if (c == null) {
            return false;
        }
        if (c != camera) {
            previewing = false;
            capturing = false;
            autoFocusing = false;
        }
        camera = c;
        cameraId = id;
        return true;
    }

    public synchronized void release() {
        stopPreview();
        CameraHolder.getInstance().releaseCamera();
        camera = null;
    }

    public final boolean isOpened() {
        return camera != null;
    }

    public final Camera getCamera() {
        return camera;
    }

    public final int getCameraId() {
        return cameraId;
    }

    public final boolean isFrontCamera() {
        if (camera == null || cameraId < 0 || cameraId >= getCameraCount()) {
            return false;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public final boolean isFrontFacing() {
        return isFrontCamera();
    }

    public final boolean isBackFacing() {
        return !isFrontCamera();
    }

    /** The back camera's pictures keep their rotation; the front one's are mirrored. */
    public final boolean isRotationFixed() {
        return isBackFacing();
    }

    /** The front camera's preview is shown mirrored. */
    public final boolean isPreviewFlipped() {
        return isFrontCamera();
    }

    public final boolean isPreviewing() {
        return camera != null && previewing;
    }

    public final boolean isCapturing() {
        return capturing;
    }

    public final boolean isAutoFocusing() {
        return autoFocusing;
    }

    public final boolean isReady() {
        return isPreviewing() && !capturing;
    }

    public final boolean isBusy() {
        return capturing || autoFocusing;
    }

    /** Tablets of the first generation (large screen, API 11-13) record without torch checks. */
    public final boolean isTabletGen() {
        return Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT <= 13;
    }

    /** Devices with a small heap take pictures of at most 1280x960 pixels. */
    public final boolean isMaxSizeLimited() {
        return Runtime.getRuntime().maxMemory() < 32L * 1024 * 1024;
    }

    public synchronized void startPreview(SurfaceHolder holder) throws IOException {
        previewHolder = holder;
        camera.setPreviewDisplay(holder);
        camera.startPreview();
        previewing = true;
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
        }
        previewing = false;
        capturing = false;
        autoFocusing = false;
    }

    /** Starts the preview again after a picture (the camera stops it itself for takePicture). */
    public synchronized void restartPreview() {
        if (camera != null) {
            camera.startPreview();
            previewing = true;
        }
        capturing = false;
    }

    public final void pausePreview() {
        stopPreview();
    }

    public final void resumePreview() {
        if (camera != null && previewHolder != null) {
            try {
                startPreview(previewHolder);
            } catch (IOException e) {
                Logger.error(TAG, "resumePreview err : " + e.toString());
            }
        }
    }

    public synchronized void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                         Camera.PictureCallback postView, Camera.PictureCallback jpeg) {
        capturing = true;
        Camera.Parameters params = camera.getParameters();
        params.setRotation(orientation);
        if (location != null) {
            params.setGpsLatitude(location.getLatitude());
            params.setGpsLongitude(location.getLongitude());
            params.setGpsTimestamp(location.getTime() / 1000);
            params.setGpsProcessingMethod(location.getProvider());
        } else {
            params.removeGpsData();
        }
        camera.setParameters(params);
        previewing = false;
        camera.takePicture(shutter, raw, postView, jpeg);
    }

    public synchronized void cancelCapture() {
        capturing = false;
        if (camera != null && !previewing) {
            restartPreview();
        }
    }

    /** Focuses and sends {@code what} to {@code handler} (arg1 1 when in focus); false when busy. */
    public synchronized boolean autoFocus(final Handler handler, final int what) {
        if (camera == null || !previewing || autoFocusing || capturing) {
            return false;
        }
        autoFocusing = true;
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera c) {
                autoFocusing = false;
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(what, success ? 1 : 0, 0));
                }
            }
        });
        return true;
    }

    public final boolean isFocusAvailable() {
        return camera != null && camera.getParameters().getSupportedFocusModes() != null
                && camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    public final void setFocusMode(String mode) {
        Camera.Parameters params = camera.getParameters();
        params.setFocusMode(mode);
        camera.setParameters(params);
    }

    public final int getMaxZoom() {
        Camera.Parameters params = camera.getParameters();
        return params.isZoomSupported() ? params.getMaxZoom() : 0;
    }

    public final void setZoom(int zoom) {
        Camera.Parameters params = camera.getParameters();
        if (params.isZoomSupported()) {
            params.setZoom(zoom);
            camera.setParameters(params);
        }
    }

    public final int getZoom() {
        return camera.getParameters().getZoom();
    }

    public final boolean hasFlash() {
        if (camera == null) {
            return false;
        }
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && (modes.contains(Camera.Parameters.FLASH_MODE_ON)
                || modes.contains(Camera.Parameters.FLASH_MODE_TORCH));
    }

    /** Sets a flash mode the camera lists (off, on, auto, torch); others are ignored. */
    public final void setFlashMode(String mode) {
        if (camera == null || mode == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        List<String> modes = params.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            params.setFlashMode(mode);
            camera.setParameters(params);
        }
    }

    public final String getFlashMode() {
        return camera == null ? null : camera.getParameters().getFlashMode();
    }

    public final List<String> getSupportedFlashModes() {
        return camera == null ? null : camera.getParameters().getSupportedFlashModes();
    }

    /** The rotation, in degrees, the next picture is taken with. */
    public final int getOrientation() {
        return orientation;
    }

    public final void setOrientation(int degrees) {
        orientation = degrees;
    }

    public final void setRotation(int degrees) {
        setOrientation(degrees);
    }

    public final Location getLocation() {
        return location;
    }

    public final void setLocation(Location location) {
        this.location = location;
    }

    /** A fresh list of the supported picture sizes each call (callers filter it in place). */
    public final List<Camera.Size> getSupportedSizes() {
        return new ArrayList<Camera.Size>(camera.getParameters().getSupportedPictureSizes());
    }

    public final List<Camera.Size> getSupportedPreviewSizes() {
        return new ArrayList<Camera.Size>(camera.getParameters().getSupportedPreviewSizes());
    }

    public final Camera.Size getPictureSize() {
        return camera == null ? null : camera.getParameters().getPictureSize();
    }

    public final Camera.Size getPreviewSize() {
        return camera == null ? null : camera.getParameters().getPreviewSize();
    }

    /** The aspect the pictures should keep: that of the preview. */
    public final Camera.Size getAspectRatio() {
        return getPreviewSize();
    }

    public final void setPictureSize(int width, int height) {
        Camera.Parameters params = camera.getParameters();
        params.setPictureSize(width, height);
        camera.setParameters(params);
    }

    public final void setPreviewSize(int width, int height) {
        Camera.Parameters params = camera.getParameters();
        params.setPreviewSize(width, height);
        camera.setParameters(params);
    }

    /**
     * A settings screen is about to read the parameter (CameraParameterKeys): the camera is opened
     * for it when it is closed; release() closes it again.
     */
    public final void setParameterKey(String key) {
        if (!isOpened()) {
            open(cameraId < 0 ? CameraParameterKeys.BACK : cameraId);
        }
    }
}
