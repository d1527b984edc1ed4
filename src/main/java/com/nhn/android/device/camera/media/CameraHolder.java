/*
 * Process-wide holder of at most one open android.hardware.Camera and the id it was opened with,
 * reached through a lazily created singleton. Opening returns the held camera when the id matches;
 * otherwise it releases that camera and opens the requested one, and any pending release message
 * is cancelled first. scheduleRelease records the request time and posts message 1 to a
 * ReleaseHandler, and releaseCamera closes the camera and clears that time. Public methods
 * synchronize on the instance.
 */
package com.nhn.android.device.camera.media;

import android.annotation.TargetApi;
import android.hardware.Camera;

import com.nhn.android.device.camera.helper.CameraHelper;
import com.evnotra.xji.ncamera.common.logging.Logger;

import java.util.ArrayList;

public class CameraHolder {
    private static final String LOG_TAG = CameraHolder.class.getSimpleName();
    private static CameraHolder instance;
    /**
     * Nonzero while a release is pending; scheduleRelease ignores repeat requests until this is
     * cleared.
     */
    long releaseRequestTimeMs = 0;
    private int cameraId = 0;
    private Camera camera;
    private ArrayList<CameraHelper.CameraCallback> callbacks = new ArrayList<>();
    private ReleaseHandler releaseHandler = new ReleaseHandler(this, (byte) 0);

    private CameraHolder() {
    }

    public static synchronized CameraHolder getInstance() {
        if (instance == null) {
            instance = new CameraHolder();
        }
        return instance;

    }

    public final synchronized Camera openDefaultCamera() {
        cancelScheduledRelease();

        if (this.camera != null) {
            return this.camera;
        } else {

            try {
                this.camera = Camera.open();
                // -1 marks a camera obtained through the default open, so a later openCamera2 call
                // with a real id sees a mismatch and reopens.
                this.cameraId = -1;
            } catch (RuntimeException e) {
                Logger.error(LOG_TAG, "open err : " + e.toString());
                return null;
            }
            Logger.debug(LOG_TAG, "openCamera() : " + this.camera);
            return this.camera;
        }
    }

    @TargetApi(9)
    public final synchronized Camera openCamera2(int cameraId) {
        cancelScheduledRelease();

        Camera c = null;
        // Switching ids releases the current camera first, because only one camera is held at a
        // time.
        if (this.camera != null && this.cameraId != cameraId) {
            releaseCamera();
            this.camera = null;
        }

        if (this.camera != null) {
            c = this.camera;
        } else {
            try {
                this.camera = Camera.open(cameraId);
                this.cameraId = cameraId;
            } catch (RuntimeException e) {
                Logger.error(LOG_TAG, "open err : " + e.toString());
                // c is still null here, so a failed open returns null and this.camera stays null.
                return c;
            }
            Logger.debug(LOG_TAG, "openCamera(" + this.cameraId + ") , mCamera = " + this.camera);
            c = this.camera;
        }
        return c;
    }


    public final synchronized void scheduleRelease() {
        if (this.releaseRequestTimeMs > 0 || this.camera == null) {
            Logger.info(LOG_TAG, "tryReleaseCamera mRequestRelaseTimeMs : " + this.releaseRequestTimeMs + ", mCamera is null ? " + (this.camera == null));

        } else {
            Logger.info(LOG_TAG, "tryReleaseCamera");
            this.releaseRequestTimeMs = System.currentTimeMillis();
            // Uptime 0 is already past, so the message is due as soon as the handler's looper
            // reaches it.
            this.releaseHandler.sendEmptyMessageAtTime(1, 0);
        }
    }

    /**
     * Called with the lock held by both open methods; it does nothing when no camera is held.
     */
    private void cancelScheduledRelease() {
        if (this.camera != null) {
            this.releaseRequestTimeMs = 0;
            this.releaseHandler.removeMessages(1);
        }
    }

    public final synchronized void releaseCamera() {
        if (this.camera != null) {
            this.camera.release();
            this.camera = null;
            this.releaseRequestTimeMs = 0;
            for (CameraHelper.CameraCallback callback : callbacks) {
            }
            Logger.info(LOG_TAG, "releaseCamera");
        }
    }
}
