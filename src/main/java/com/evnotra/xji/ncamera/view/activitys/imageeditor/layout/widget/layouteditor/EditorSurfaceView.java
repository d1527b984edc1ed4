/*
 * A SurfaceView that shows an editable grid of polygon cells, forwards touches to a BaseGridView
 * controller, and hands all loading and drawing to a GridRenderThread. Surface callbacks and
 * resume, pause and stop become messages to that thread (load, deactivate, destroy), and the
 * thread in turn writes the shared package-private fields surfaceReady, activated, gridResourceId
 * and backBuffer. Texture changes are wrapped in Runnables and run on the render thread, in order
 * with its draws. The controller must be set before the view becomes active, because touch
 * handling and the thread use it without a null check. setTextureAtChild has no effect while the
 * thread is absent, but setGridResourceId stores the id so that a later activation can inflate it.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.layout.widget.layouteditor;

import android.content.Context;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.view.common.widget.gridview.BaseGridView;
import com.evnotra.xji.ncamera.view.common.widget.gridview.GridChangeListener;
import com.evnotra.xji.ncamera.view.common.widget.gridview.GridLifecycle;
import com.evnotra.xji.ncamera.view.common.widget.gridview.GridViewInfo;
import com.evnotra.xji.ncamera.view.common.widget.gridview.GridViewProvider;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridNode;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.polygon.TextureLoader;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.TextureRegion;
import com.evnotra.xji.ncamera.view.common.widget.gridview.shape.CanvasTarget;

import java.util.ArrayList;

public class EditorSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback, GridViewProvider<CanvasTarget>, GridChangeListener {
    static final String TAG = EditorSurfaceView.class.getSimpleName();
    /**
     * Set true in surfaceChanged and false in surfaceDestroyed; the render thread activates only
     * while it is true.
     */
    boolean surfaceReady;
    BaseGridView controller;

    GridViewInfo<CanvasTarget> gridContainer;
    /**
     * -1 means no layout; onGridResourceChanged never inflates a negative id.
     */
    int gridResourceId = -1;
    TextureLoader layerManager;
    /**
     * Filled lazily by the render thread on the first frame it draws.
     */
    CanvasTarget backBuffer = null;
    SurfaceHolder surfaceHolder;
    /**
     * Written only by the render thread's activate and deactivate messages, but read on the UI
     * thread by touch and texture calls.
     */
    boolean activated = false;
    private GridRenderThread renderThread;
    GridLifecycle listener;


    public EditorSurfaceView(Context context) {
        super(context);

        gridContainer = new GridViewInfo<CanvasTarget>();
        renderThread = null;
        surfaceReady = false;
        activated = false;

        listener = null;
        // 将SurfaceView中的SurfaceHolder绑定到回调函数中
        surfaceHolder = getHolder();
        // Registering here lets the surface lifecycle drive the render thread through the three
        // callbacks below.
        surfaceHolder.addCallback(this);
        gridContainer.setView((View) this);
        gridContainer.setListener(this);
        // The texture loader works on the same GridViewInfo as the grid, so textures it creates
        // belong to this view.
        layerManager = new TextureLoader(gridContainer);
    }

    @Override
    public boolean isActivated() {
        return activated;
    }

    public final void setController(BaseGridView controller) {
        // The old controller is released before it is replaced, so only one grid holds resources
        // at a time.
        if (this.controller != null) this.controller.release();
        this.controller = controller;
    }


    /**
     * Looks for the root's direct child whose getIndex equals childId, then either removes that
     * child's texture (uri null) or replaces it with one loaded from uri. Calls made while
     * inactive, or while no render thread exists, are dropped without effect, and an unknown
     * childId also does nothing.
     */
    public final void setTextureAtChild(final int childId, final Uri uri) {
        if (activated) {
            Logger.info(TAG,"setTextureAtChild id = "+childId+", uri is "+uri);
            Runnable exec = new Runnable() {
                @Override
                public void run() {
                    GridNode<CanvasTarget> item = null;
                    // Runs on the render thread, so the grid tree is not read while a frame is
                    // being drawn.
                    GridNode<CanvasTarget> root = controller.getController();
                    TextureRegion t = null;
                    if (root != null) {
                        ArrayList<GridNode<CanvasTarget>> nodes = root.getChildren();
                        for (GridNode<CanvasTarget> node : nodes) {
                            if (node.getIndex() == childId) {
                                item = node;
                                break;
                            }
                        }
                    }
                    if (item != null) {
                        if(uri == null) {
                            t = item.getTexture();
                            // uri为空时则移除纹理
                            item.setTexture((TextureRegion) null);
                            layerManager.removeTexture(t);
                        } else {
                            // 移除限制控件的移除原纹理
                            layerManager.removeTexture(item.getTexture());
                            // The texture budget is shared out by area against the root's outline.
                            layerManager.setMainPolygon(controller.getController().getPolygon());
                            // The new texture is fitted to the child's own polygon.
                            t = layerManager.addUriTexture(item.getPolygon(), uri);
                            item.setTexture(t);
                        }
                        // A redraw is requested only when a matching child was found.
                        requestRender();
                    }
                }
            };
            if(renderThread != null){
                renderThread.postTask(exec);
            }
        }
    }




    /**
     * The id is kept even without a thread; message 4 later compares it with the thread's loaded
     * id and inflates it if they differ.
     */
    public final void setGridResourceId(int resId) {
        gridResourceId = resId;
        Logger.info(TAG, "setGridXMLResource = " + gridResourceId);
        if (renderThread != null) {
            Logger.info(TAG, "setGridXMLResource.doSetGridViewXMLResource()");
            renderThread.requestGridResource(gridResourceId);
        }
    }

    public final void setListener(GridLifecycle listener) {
        this.listener = listener;
    }

    @Override
    public final GridViewInfo<CanvasTarget> getGridInfo() {
        return gridContainer;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
        Logger.info(TAG, "surfaceChanged");
        // Activation is requested from here, not from surfaceCreated; the thread's activate
        // message checks surfaceReady, so the flag has to be set before requestLoad.
        surfaceReady = true;
        if(renderThread != null) {
            renderThread.requestLoad();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.info(TAG, "surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // 窗体销毁
        Logger.info(TAG, "surfaceDestroyed");
        surfaceReady = false;
        // pause sends a deactivate message only when the grid is active, so a surface lost before
        // activation sends nothing.
        pause();
    }

    public final void startRenderThread() {
        if(renderThread == null) {
            renderThread = new GridRenderThread(this);
            renderThread.start();
        }
    }

    /**
     * Starts the thread on first use, then asks it to activate; if the surface is not ready yet,
     * that request does nothing and the later surfaceChanged activates instead.
     */
    public final void resume() {
        Logger.info(TAG, "resume");
        if(renderThread == null) {
            startRenderThread();
        }
        renderThread.requestLoad();
    }

    public final void pause() {
        if(activated) {
            Logger.info(TAG, "pause");
            if (renderThread != null) {
                renderThread.requestDeactivate();
            }
        }
    }

    public final void stop() {
        Logger.info(TAG, "stop");
        if (renderThread != null) {
            // The destroy message jumps the queue; dropping the reference lets a later resume
            // start a fresh thread.
            renderThread.requestDestroy();
            renderThread = null;
        }

    }

    public final void requestRender() {
        if (renderThread != null) {
            renderThread.requestDraw();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed but ignored until the thread has activated the grid; the redraw is
        // posted to the UI queue so it follows the dispatch.
        if (activated) {
            controller.dispatchTouchEvent(event);
            post(new Runnable() {
                @Override
                public void run() {
                    requestRender();
                }
            });
        }
        return true;
    }

    /**
     * Called by the grid through GridChangeListener whenever its content changes.
     */
    @Override
    public final void onChanged() {
        requestRender();
    }
}
