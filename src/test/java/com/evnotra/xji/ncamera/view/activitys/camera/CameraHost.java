package com.evnotra.xji.ncamera.view.activitys.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.evnotra.xji.ncamera.view.activitys.camera.capture.CaptureTimer;
import com.evnotra.xji.ncamera.view.activitys.preview.media.TestMediaProvider;
import com.nhn.android.device.camera.CameraManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.nio.ByteBuffer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: what the device and Android do around the camera screens — two cameras (back 0,
 * front 1) with flash and zoom, external storage with free space, the MediaStore, the preview
 * surface coming up — and the waits for the app's save threads.
 */
final class CameraHost {
    static final long MB = 1024 * 1024;

    private CameraHost() {
    }

    /** Cameras, {@code freeMb} of free external storage, the MediaStore. */
    static void install(long freeMb) {
        // Robolectric's native graphics (and their NIO buffer classes) set up on the main thread: a
        // save thread that is the first to use them can abort the JVM
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        // the process's camera holders outlive an activity (and a test): start from a closed camera
        CameraManager.getDevice().release();
        CaptureTimer.getInstance().stop();
        CaptureTimer.getInstance().clearListeners();
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
            equip(id);
        }
        setFreeSpace(freeMb);
        TestMediaProvider.install();
        DeviceCamera.shots = 0;
    }

    static void setFreeSpace(long freeMb) {
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        ShadowStatFs.registerStats(root, 100000, (int) (freeMb * MB / 4096), (int) (freeMb * MB / 4096));
    }

    /** Camera {@code id} reports flash modes, a 10-step zoom and focus areas, like a phone's. */
    private static void equip(int id) {
        Camera camera = Camera.open(id);
        Camera.Parameters params = camera.getParameters();
        shadowOf(params).setSupportedFlashModes("off", "on", "auto", "torch");
        params.set("zoom-supported", "true");
        params.set("max-zoom", "10");
        params.set("zoom", "0");
        shadowOf(params).setMaxNumFocusAreas(1);
        shadowOf(params).setMaxNumMeteringAreas(1);
        camera.setParameters(params);
        camera.release();
    }

    static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle(400);
        return controller;
    }

    /** The camera screen, started by the intent, with its preview up and focused. */
    static CameraActivity launch(Intent intent) {
        CameraActivity activity = start(CameraActivity.class, intent).get();
        surfacesCreated(activity.getWindow().getDecorView());
        focused();
        idle(400);
        return activity;
    }

    /** The launcher intent of the manifest: MAIN / LAUNCHER of this package. */
    static Intent launcherIntent() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return intent;
    }

    /** The window shows the preview: each SurfaceView under {@code root} gets its surface. */
    static void surfacesCreated(View root) {
        if (root instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) root).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                callback.surfaceCreated(holder);
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                surfacesCreated(((ViewGroup) root).getChildAt(i));
            }
        }
        idle(0);
    }

    /** The lens reports focus done, as a camera does after autoFocus. */
    static void focused() {
        Camera camera = CameraManager.getDevice().getCamera();
        if (shadowOf(camera).hasRequestedAutoFocus()) {
            shadowOf(camera).invokeAutoFocusCallback(true, camera);
        }
        idle(0);
    }

    /** Runs the main looper for {@code ms} of clock time, step by step. */
    static void idle(long ms) {
        long step = 50;
        for (long t = 0; t <= ms; t += step) {
            shadowOf(Looper.getMainLooper()).idle();
            if (t < ms) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(step));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (real time, at most 10 s) for the save threads, running the main looper meanwhile. */
    static void awaitSaved(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        idle(100);
    }

    /** The saved photo, once its MediaStore row (made after its EXIF) is there; else null. */
    static File savedPhoto() {
        File[] files = saved("P");
        if (files.length != 1) {
            return null;
        }
        try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?",
                new String[]{files[0].getPath()}, null)) {
            return c != null && c.getCount() == 1 ? files[0] : null;
        }
    }

    static File saveFolder() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/NaverCamera");
    }

    static File[] saved(String prefix) {
        File[] files = saveFolder().listFiles((dir, name) -> name.startsWith(prefix));
        return files == null ? new File[0] : files;
    }
}
