/*
 * Runs camera preview frames through the live filter library and renders them on this view. It
 * registers itself as the library callback, so the library's render and one-shot preview requests
 * come back here. requestOneShotPreview asks the camera for a single frame, onPreviewFrame hands
 * that frame with its size, format and flip flag to processPreviewFrame, and scheduleRender asks
 * for a redraw. Surface size changes and pauses are forwarded to an optional SurfaceListener.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget.livefilter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.nhn.android.common.image.filter.LiveFilterCallback;
import com.nhn.android.common.image.filter.LiveFilterLib;
import com.nhn.android.common.image.filter.LiveFilterView;
import com.nhn.android.device.camera.CameraDevice;
import com.nhn.android.device.camera.CameraManager;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.logging.error.AppErrorLog;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 将相机预览帧送入实时滤镜并渲染
 */
public class LiveFilterRenderer extends LiveFilterView implements Camera.PreviewCallback, LiveFilterCallback
{
    private static final String TAG = LiveFilterRenderer.class.getSimpleName();
    /**
     * Camera source taken from CameraManager's shared instance; its flip state is copied into
     * previewFlipped on each resume.
     */
    private CameraDevice cameraManager = null;
    private boolean previewFlipped = false;

    private SurfaceListener listener = null;

    public LiveFilterRenderer(Context ctx)
    {
        super(ctx);
        LiveFilterLib.getInstance().setCallback(this);

        cameraManager = CameraManager.getInstance();
        setFilter(LiveFilterLib.FILTER_ORIGINAL);
    }

    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config)
    {
        super.onSurfaceCreated(gl, config);
        try
        {
            // Passes the installed APK path to the filter library as bytes in the platform default
            // charset; if the package lookup fails, only an error is logged and no path is set.
            final PackageInfo info = getContext().getPackageManager().getPackageInfo("com.evnotra.xji.ncamera", 0);
            final String packPath = info.applicationInfo.sourceDir;
            LiveFilterLib.getInstance().setPackagePath(packPath.getBytes());
        }
        catch (PackageManager.NameNotFoundException e)
        {
            AppErrorLog.error(TAG, e.toString());
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        try
        {
            // Size and format are read from the camera on every frame, so a changed preview
            // configuration is picked up; a runtime failure only drops that frame with a debug
            // log.
            final Camera.Parameters params = camera.getParameters();
            final Camera.Size previewSize = params.getPreviewSize();
            processPreviewFrame(data, previewSize.width, previewSize.height, params.getPreviewFormat(), previewFlipped);
        }
        catch (RuntimeException e)
        {
            Logger.debug(TAG, "onPreviewFrame : " + e.toString());
        }
    }

    public final void setListener(SurfaceListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height)
    {
        super.onSurfaceChanged(gl, width, height);
        if (null != listener)
        {
            // Fires on every size change of the surface, not only the first.
            listener.onSurfaceReady();
        }
    }

    @Override
    public final void requestOneShotPreview()
    {
        Camera camera = cameraManager.getCamera();
        if (camera != null)
        {
            try
            {
                // A one-shot callback is registered only while previewing, so each request yields
                // at most one frame; a request made with no camera or no preview is ignored.
                if (cameraManager.isPreviewing())
                {
                    camera.setOneShotPreviewCallback(this);
                }
            }
            catch (Exception e)
            {
                Logger.debug(TAG, e.toString());
            }
        }
    }

    @Override
    public void onResume()
    {
        // Read before resuming the base view so the cached flip flag is in place for the next
        // frames.
        previewFlipped = cameraManager.isPreviewFlipped();
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (null != listener)
        {
            listener.onSurfacePaused();
        }
    }

    @Override
    public final void scheduleRender()
    {
        requestRender();
    }
}
