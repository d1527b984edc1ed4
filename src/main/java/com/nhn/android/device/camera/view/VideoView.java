/*
 * Video preview and recording view over the shared camera. openCamera and restartPreview go
 * through restartPreviewWithSize, which stops the preview, opens the camera if needed, picks the
 * supported preview size nearest in area to the requested one and restarts the preview once the
 * surface exists. Recording is delegated to the CameraSession singleton with the mode set by
 * openCamera and the recorder listeners given earlier, so those listeners take effect only if set
 * before startRecording. The surface callbacks open the camera when the surface appears and stop
 * recording and release the camera when it goes.
 */
package com.nhn.android.device.camera.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.model.datamanager.store.SettingsStore;
import com.nhn.android.device.camera.CameraDevice;
import com.nhn.android.device.camera.CameraManager;
import com.nhn.android.device.camera.CameraSession;

/**
 * The video preview and recorder: shows the camera on a surface and records it through the
 * CameraSession in the chosen video mode (0 general, 1 blog, 2 mail).
 */
public class VideoView extends FrameLayout implements SurfaceHolder.Callback {
    private static final String TAG = VideoView.class.getSimpleName();

    private final SurfaceView surfaceView;
    private final CameraDevice device = CameraManager.getDevice();
    private CameraViewListener listener;
    private MediaRecorder.OnErrorListener errorListener;
    private MediaRecorder.OnInfoListener infoListener;
    private boolean surfaceReady = false;
    /**
     * Chosen by openCamera and read at each startRecording; CameraSession caps the file size only
     * for modes 1 and 2.
     */
    private int videoMode = 0;
    private SettingsStore.Size previewSize;
    /**
     * Length returned by the last stop, served once the session is no longer recording.
     */
    private long duration = 0;

    public VideoView(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public final void setCameraViewListener(CameraViewListener listener) {
        this.listener = listener;
    }

    public final void setRecorderListeners(MediaRecorder.OnErrorListener errorListener,
                                           MediaRecorder.OnInfoListener infoListener) {
        this.errorListener = errorListener;
        this.infoListener = infoListener;
    }

    public final CameraDevice getCameraController() {
        return device;
    }

    /** The preview size wanted; the camera's closest one is used. */
    public final void setPreviewSize(SettingsStore.Size previewSize) {
        this.previewSize = previewSize;
    }

    public final SettingsStore.Size getPreviewSize() {
        return previewSize;
    }

    /** Opens camera {@code cameraId} for video mode {@code mode} and starts its preview. */
    public final void openCamera(int cameraId, int mode) {
        videoMode = mode;
        restartPreviewWithSize(cameraId, previewSize);
    }

    public final void restartPreview(int cameraId) {
        restartPreviewWithSize(cameraId, previewSize);
    }

    public final void restartPreviewWithSize(int cameraId, SettingsStore.Size previewSize) {
        this.previewSize = previewSize;
        // The preview is stopped before any reopen or size change below.
        device.stopPreview();
        if ((!device.isOpened() || device.getCameraId() != cameraId) && !device.open(cameraId)) {
            if (listener != null) {
                listener.onCameraOpenFailed();
            }
            return;
        }
        if (previewSize != null) {
            Camera.Size best = null;
            for (Camera.Size size : device.getSupportedPreviewSizes()) {
                // Picks by pixel count only, not aspect ratio: asked 1280x720 (921600) with
                // 1920x1080, 1280x960 and 640x480 offered, the differences are 1152000, 307200 and
                // 614400, so 1280x960 wins; strict less-than keeps the earlier size on a tie.
                if (best == null || Math.abs(size.width * size.height - previewSize.width * previewSize.height)
                        < Math.abs(best.width * best.height - previewSize.width * previewSize.height)) {
                    best = size;
                }
            }
            if (best != null) {
                device.setPreviewSize(best.width, best.height);
            }
        }
        // Before the surface exists no preview starts; surfaceCreated calls openCamera, which
        // comes back here with surfaceReady true.
        if (surfaceReady) {
            try {
                device.startPreview(surfaceView.getHolder());
            } catch (Exception e) {
                // A preview failure is only logged; onCameraSetup below is still sent.
                Logger.error(TAG, "startPreview err : " + e.toString());
            }
        }
        if (listener != null) {
            listener.onCameraSetup(device);
        }
    }

    /** Starts recording into {@code path}; false when the recorder could not be prepared. */
    public final boolean startRecording(String path) {
        boolean started = CameraSession.getInstance().start(device, surfaceView.getHolder().getSurface(),
                path, videoMode, errorListener, infoListener);
        // CameraSession also returns false when a recording is already running or no camera is
        // open, and each of these cases reports onPrepareFailed too.
        if (!started && listener != null) {
            listener.onPrepareFailed();
        }
        return started;
    }

    public final void stopRecording() {
        if (CameraSession.getInstance().isRecording()) {
            // Keeps the session's length so getDuration still answers once the session has
            // stopped.
            duration = CameraSession.getInstance().stop();
        }
    }

    /** Length of the last (or running) recording in ms. */
    public final long getDuration() {
        return CameraSession.getInstance().isRecording() ? CameraSession.getInstance().getDuration() : duration;
    }

    public final long getVideoDuration() {
        return getDuration();
    }

    public final void releaseCamera() {
        // Recording stops first so the recorder gives the camera back before the device is
        // released.
        stopRecording();
        device.release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // A negative id falls back to camera 0, and the mode last chosen is kept.
        openCamera(device.getCameraId() < 0 ? 0 : device.getCameraId(), videoMode);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // Stops any recording and frees the camera while there is no surface; surfaceCreated
        // reopens it.
        releaseCamera();
    }
}
