/*
 * An OpenGL surface that renders a BaseGridView and its background on demand and serves as that
 * grid's GridViewProvider. onSurfaceCreated creates the GridCell texture. onSurfaceChanged sets
 * the GL state, builds the shared GridTextures and marks the view active, and only then is a
 * stored page index inflated on the GL thread. onPause releases the textures and the grid and
 * clears the flag. A grid view must be set before the surface is ready, because drawing, pausing
 * and page inflation all use it.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget.grid;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.evnotra.xji.ncamera.view.common.widget.gridview.BaseGridView;
import com.evnotra.xji.ncamera.view.common.widget.gridview.GridViewInfo;
import com.evnotra.xji.ncamera.view.common.widget.gridview.GridViewProvider;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridNode;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.TextureRegion;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.render.BackgroundRenderer;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.render.GridCell;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.render.Paint2;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 相机网格视图对象,独立的Gl视图
 */
public final class CameraGridView extends GLSurfaceView implements GLSurfaceView.Renderer, GridViewProvider<GridCell> {

    /**
     * 是否激活
     */
    private boolean active = false;

    /**
     * 网格视图对象
     */
    BaseGridView gridView;

    /**
     * -1 means no page has been chosen. setIndex stores any value, and onSurfaceChanged replays
     * it.
     */
    private int index = -1;

    /**
     * 网格信息
     */
    private GridViewInfo<GridCell> info;

    /**
     * 背景渲染
     */
    private BackgroundRenderer background;

    /**
     * Gl绘制工具
     */
    private Paint2 paint;

    /**
     * 背景区域
     */
    private TextureRegion backgroundRegion;

    /**
     * @param context 上下文
     */
    public CameraGridView(Context context) {
        super(context);
        info = new GridViewInfo<GridCell>();
        background = new BackgroundRenderer();
        paint = new Paint2();
        backgroundRegion = null;
        // Requests 8 bits for each color channel and alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer, matching the RGBA_8888 surface format set next.
        setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        setRenderer(this);
        // Frames are drawn only after requestRender, which setIndex and onTouchEvent call.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        info.setView(this);
    }

    /**
     * 相机网格是否处于激活状态
     */
    @Override
    public final boolean isActivated() {
        return active;
    }

    /**
     * 设置网格布局
     *
     * @param sv 网格布局
     */
    public final void setGridView(BaseGridView sv) {
        // The previous grid is released before it is replaced.
        if (gridView != null)
            gridView.release();
        gridView = sv;
    }

    /**
     * 设置当前页面
     *
     * @param index 页面索引
     */
    public final void setIndex(int index) {
        this.index = index;
        // queueEvent runs inflate on the GL thread, the same thread as onDrawFrame, so inflation
        // never overlaps a frame. Before the surface is ready, the index is only stored.
        if (active && this.index >= 0)
            queueEvent(new Runnable() {
                @Override
                public final void run() {
                    gridView.inflate(CameraGridView.this.index);
                    requestRender();
                }
            });
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        info.setTexture(new GridCell(gl));
    }

    /**
     * The projection maps x from 0 to width and y from 0 to height with y growing downward, so
     * drawing uses view pixel coordinates with the origin at the top left. With face culling on
     * and clockwise as the front face, counterclockwise triangles are not drawn. active is set
     * before setIndex so that the stored page is inflated now.
     */
    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        // 关闭抖动
        gl.glDisable(GL10.GL_DITHER);
        // 开启剔除
        gl.glEnable(GL10.GL_CULL_FACE);
        // 开启平滑着色
        gl.glShadeModel(GL10.GL_SMOOTH);
        // 设置清除颜色
        gl.glClearColor(0f, 0f, 0f, 0f);
        // 清除深度值
        gl.glClearDepthf(1.0f);
        // 开启深度测试
        gl.glEnable(GL10.GL_DEPTH_TEST);
        // 设置深度比较函数
        gl.glDepthFunc(GL10.GL_LEQUAL);
        // 透视校正使用最好质量
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        // 初始化纹理
        GridTextures.init(info);
        // 设置视窗信息
        gl.glViewport(0, 0, width, height);
        // 设置矩阵模式为投影模式
        gl.glMatrixMode(GL10.GL_PROJECTION);
        // 重置矩阵
        gl.glLoadIdentity();
        // 启动正交投影
        gl.glOrthof(0.0F, width, height, 0.0F, 1.0F, -1.0F);
        // 设置混合函数
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // 设置矩阵模式为模型视图
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        // 重置矩阵
        gl.glLoadIdentity();
        // 设置激活状态
        active = true;
        // 设置正面的渲染顺序
        gl.glFrontFace(GL10.GL_CW);
        // 设置渲染索引
        setIndex(index);
        // 加载背景纹理
        if (backgroundRegion == null)
            backgroundRegion = GridTextures.get("R.drawable.bg_pattern");
        // 设置背景纹理
        if (backgroundRegion != null) {
            // The bounds come from the view's size rather than from the width and height
            // arguments. backgroundRegion is fetched only while it is null.
            background.setBounds(new Rect(0, 0, getWidth(), getHeight()));
            background.setRegion(backgroundRegion);
        }
    }

    /**
     * The clear color is set to opaque black for each frame, replacing the transparent color set
     * in onSurfaceChanged. The background, the grid controller if there is one, and paint are then
     * drawn in that order.
     */
    @Override
    public final void onDrawFrame(GL10 gl) {
        // 清理颜色和深度缓冲
        gl.glClearColor(0f, 0f, 0f, 1f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT
                | GL10.GL_DEPTH_BUFFER_BIT);
        background.draw(info.getTexture());
        GridNode node = gridView.getController();
        if (node != null)
            node.draw();
        paint.draw(info.getTexture());
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        // Textures are freed before super.onPause pauses the rendering thread. onSurfaceChanged
        // rebuilds them and sets active again.
        GridTextures.release();
        gridView.release();
        this.active = false;
        super.onPause();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Touches are always consumed, but before the surface is ready they are dropped without
        // reaching the grid.
        if (active) {
            gridView.dispatchTouchEvent(event);
            requestRender();
        }
        return true;
    }

    @Override
    public final GridViewInfo<GridCell> getGridInfo() {
        return info;
    }

    /**
     * 获取网格视图
     *
     * @return 网格布局
     */
    public final BaseGridView getGridView() {
        return gridView;
    }
}
