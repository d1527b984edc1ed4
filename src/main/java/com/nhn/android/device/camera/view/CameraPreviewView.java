/*
 * Photo preview view: a full-size SurfaceView whose holder callbacks drive the shared camera, plus
 * two fractional rectangles drawn over it. surfaceCreated opens the current camera, or camera 0,
 * and starts its preview, reporting each stage to the CameraViewListener. surfaceDestroyed
 * releases the camera, so it is reopened the next time the surface comes back.
 */
package com.nhn.android.device.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.evnotra.xji.ncamera.common.logging.Logger;
import com.nhn.android.device.camera.CameraDevice;
import com.nhn.android.device.camera.CameraManager;

/**
 * The photo preview: a surface the camera draws on, with the guide rectangle of a multi-shot slot
 * and the zoom rectangle drawn over it. The preview starts when the surface is created and stops
 * when it goes.
 */
public class CameraPreviewView extends FrameLayout implements SurfaceHolder.Callback {
    private static final String TAG = CameraPreviewView.class.getSimpleName();

    private final SurfaceView surfaceView;
    private final Paint guidePaint = new Paint();
    private CameraViewListener listener;
    /**
     * Set true in surfaceCreated and false in surfaceDestroyed; it only reports the state and
     * gates nothing here.
     */
    private boolean surfaceReady = false;
    private RectF guideRect;
    private RectF zoomRect;

    public CameraPreviewView(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        // The holder callbacks below are what start and release the camera, so they are registered
        // before the surface can exist.
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(3f);
        guidePaint.setColor(Color.WHITE);
        setWillNotDraw(false);
    }

    public final void setListener(CameraViewListener listener) {
        this.listener = listener;
    }

    public final boolean isSurfaceReady() {
        return surfaceReady;
    }

    /** Opens camera {@code cameraId} if another (or none) is open and starts its preview. */
    public final void startPreview(int cameraId) {
        CameraDevice device = CameraManager.getDevice();
        // open is called only when no camera is open or a different id is open; an already open
        // camera with the same id is reused.
        if ((!device.isOpened() || device.getCameraId() != cameraId) && !device.open(cameraId)) {
            if (listener != null) {
                listener.onCameraOpenFailed();
            }
            return;
        }
        if (listener != null) {
            // Sent before the preview starts, so a later preview failure sends onCameraOpenFailed
            // after onCameraOpened.
            listener.onCameraOpened(device);
        }
        try {
            device.startPreview(surfaceView.getHolder());
        } catch (Exception e) {
            Logger.error(TAG, "startPreview err : " + e.toString());
            if (listener != null) {
                listener.onCameraOpenFailed();
            }
            return;
        }
        if (listener != null) {
            listener.onPreviewReady();
        }
    }

    public final void stopPreview() {
        CameraManager.getDevice().stopPreview();
    }

    /** The slot the next multi-shot frame fills, in view fractions (0..1); null hides it. */
    public final void setGuideRect(RectF rect) {
        guideRect = rect;
        invalidate();
    }

    /**
     * Uses the same fractional coordinates as the guide; null hides it, and invalidate makes
     * dispatchDraw repaint.
     */
    public final void setZoomRect(RectF rect) {
        zoomRect = rect;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so both outlines lie on top of the surface; each edge is scaled
        // by the view size, so left 0.25 on a 1080-pixel-wide view lands at 270.
        for (RectF r : new RectF[]{guideRect, zoomRect}) {
            if (r != null) {
                canvas.drawRect(r.left * getWidth(), r.top * getHeight(),
                        r.right * getWidth(), r.bottom * getHeight(), guidePaint);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        CameraDevice device = CameraManager.getDevice();
        // A negative id falls back to camera 0, BACK in CameraParameterKeys.
        startPreview(device.getCameraId() < 0 ? 0 : device.getCameraId());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // The camera is freed while there is no surface to show it; surfaceCreated opens it again.
        CameraManager.getDevice().release();
    }
}
