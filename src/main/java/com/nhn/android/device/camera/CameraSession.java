/*
 * Runs the process's single video recording on the shared camera. start takes the camera from the
 * app with unlock, builds and starts a MediaRecorder writing 3GP with H.264 video and AMR-NB
 * audio, and stamps the start time. stop ends the recording, keeps its elapsed length and hands
 * the camera back through releaseRecorder. Both are synchronized on the one instance, and the
 * recording flag keeps a second start from running while one is active.
 */
package com.nhn.android.device.camera;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.Surface;

import com.evnotra.xji.ncamera.common.logging.Logger;

import java.util.List;

/**
 * The one video recording of the process: a MediaRecorder on the open camera, writing a 3GP file.
 * Video modes 1 (blog) and 2 (mail) cap the file size.
 */
public final class CameraSession {
    private static final String TAG = CameraSession.class.getSimpleName();
    /** Largest file, in bytes, of video modes 0 (general: none), 1 (blog) and 2 (mail). */
    private static final long[] MAX_FILE_SIZES = {0L, 100857600L, 10000000L};
    private static final CameraSession instance = new CameraSession();

    private MediaRecorder recorder;
    private boolean recording = false;
    /**
     * Wall-clock ms of the last successful start; getDuration subtracts it while recording.
     */
    private long startTime = 0;
    /**
     * Length kept after stop; it is 0 after a failed stop and is reset to 0 by each start.
     */
    private long duration = 0;

    private CameraSession() {
    }

    public static CameraSession getInstance() {
        return instance;
    }

    public static long getMaxFileSize(int videoMode) {
        // Modes outside 1..2, negative ones included, give 0, which start reads as no cap, so
        // general mode 0 never reads the table's first entry; mode 2 gives 10000000.
        return videoMode > 0 && videoMode < MAX_FILE_SIZES.length ? MAX_FILE_SIZES[videoMode] : 0L;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isRecordingActive() {
        return recording && recorder != null;
    }

    public List<String> getSupportedFlashModes() {
        return CameraManager.getDevice().getSupportedFlashModes();
    }

    /** Records the device's camera shown on {@code preview} into {@code path}; false on failure. */
    public synchronized boolean start(CameraDevice device, Surface preview, String path, int videoMode,
                                      MediaRecorder.OnErrorListener errorListener,
                                      MediaRecorder.OnInfoListener infoListener) {
        Camera camera = device.getCamera();
        // A running recording or a device with no open camera refuses the start without creating a
        // recorder.
        if (recording || camera == null) {
            return false;
        }
        recorder = new MediaRecorder();
        try {
            // MediaRecorder can only take the camera once the app unlocks it; releaseRecorder
            // locks it again on the failure path and after stop.
            camera.unlock();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Sources are set before the output format, and size and encoders after it, the order
            // MediaRecorder demands before prepare.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            Camera.Size size = device.getPreviewSize();
            // With no preview size the recorder keeps its default frame size.
            if (size != null) {
                recorder.setVideoSize(size.width, size.height);
            }
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.setPreviewDisplay(preview);
            recorder.setOrientationHint(device.getOrientation());
            long maxFileSize = getMaxFileSize(videoMode);
            if (maxFileSize > 0) {
                recorder.setMaxFileSize(maxFileSize);
            }
            recorder.setOnErrorListener(errorListener);
            recorder.setOnInfoListener(infoListener);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Logger.error(TAG, "record start err : " + e.toString());
            // Any failure from unlock to start frees the half-built recorder and relocks the
            // camera, leaving recording false.
            releaseRecorder(camera);
            return false;
        }
        startTime = System.currentTimeMillis();
        duration = 0;
        recording = true;
        return true;
    }

    /** Stops the recording; returns its length in ms. */
    public synchronized long stop() {
        if (recording) {
            try {
                // MediaRecorder.stop throws when no valid data was written, as when stopping right
                // after start; the length is then 0.
                recorder.stop();
                duration = System.currentTimeMillis() - startTime;
            } catch (RuntimeException e) {
                Logger.error(TAG, "record stop err : " + e.toString());
                duration = 0;
            }
            recording = false;
            // Relocks the camera of the shared device, not the one passed to start.
            releaseRecorder(CameraManager.getDevice().getCamera());
        }
        return duration;
    }

    public long getDuration() {
        // While recording this is the live elapsed time, otherwise the length kept by the last
        // stop.
        return recording ? System.currentTimeMillis() - startTime : duration;
    }

    private void releaseRecorder(Camera camera) {
        if (recorder != null) {
            // reset returns the recorder to idle before release; nulling the field lets a later
            // call skip this block.
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.lock();
        }
    }
}
