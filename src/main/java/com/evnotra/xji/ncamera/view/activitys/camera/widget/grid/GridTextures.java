/*
 * Holds the grid's textures in static fields and hands out named TextureRegions from them. init
 * frees any earlier set, decodes the sprite sheet with density scaling and pads it to a
 * power-of-two size. It also tiles the background pattern into a 256 by 256 bitmap, wraps both
 * bitmaps as GridTextures and records four regions under string keys. get looks up a region and
 * returns null before init or after release, which empties the map.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget.grid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.DisplayMetrics;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.view.common.widget.gridview.GridViewInfo;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.TextureRegion;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.render.GridTexture;

import java.util.HashMap;

/**
 * 网格纹理管理器
 */
public final class GridTextures {

    /**
     * 相机纹理区域
     */
    private static HashMap<String, TextureRegion> regions = null;

    /**
     * 相机纹理
     */
    private static GridTexture cameraTexture = null;

    /**
     * 背景纹理
     */
    private static GridTexture patternTexture = null;

    /**
     * 初始化Texture
     *
     * @param info 网格组件信息
     */
    public static void init(GridViewInfo info) {
        //释放资源
        release();
        //位图
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = true;
        options.inDensity = DisplayMetrics.DENSITY_HIGH;
        // Decoding scales from high density (240 dpi) to the device density, so at 480 dpi the
        // sheet comes out at twice its stored size.
        options.inTargetDensity = info.getContext().getResources().getDisplayMetrics().densityDpi;
        Bitmap bp = BitmapFactory.decodeResource(info.getContext().getResources(), R.drawable.bg_pattern);
        Bitmap bitmap = BitmapFactory.decodeResource(info.getContext().getResources(), R.raw.camera_grid, options);
        Bitmap paddedBitmap = padToPowerOfTwo(bitmap);
        //背景位图着色器
        BitmapShader shader = new BitmapShader(bp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        //创建背景位图
        Bitmap canvasBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        //创建画布
        Canvas canvas = new Canvas();
        //创建画笔
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        //设置画布位图
        canvas.setBitmap(canvasBitmap);
        //绘制背景
        canvas.drawPaint(paint);
        //密度调整倍数
        float adjustScale = (float) options.inTargetDensity / options.inDensity;
        //背景位图缩放倍数
        int bm = 0;
        // bm counts the whole pattern tiles that fit along the pattern's longer side of the 256 px
        // bitmap. A 40 by 30 tile gives bm 6 and a 240 by 180 region, so the region ends on tile
        // edges. A tile longer than 256 px on that side gives bm 0 and an empty region.
        if (bp.getWidth() > bp.getHeight())
            bm = canvasBitmap.getWidth() / bp.getWidth();
        else
            bm = canvasBitmap.getHeight() / bp.getHeight();
        //背景位图的宽度
        int backgroundWidth = bm * bp.getWidth();
        //背景位图的高度
        int backgroundHeight = bm * bp.getHeight();
        cameraTexture = new GridTexture(info, paddedBitmap);
        patternTexture = new GridTexture(info, canvasBitmap);
        //创建纹理区域
        regions = new HashMap<String, TextureRegion>();
        // Region sizes follow the same scale as the sheet. At 320 dpi adjustScale is 4/3, and the
        // int cast truncates 64 * 1.333 to 85 and 38 * 1.333 to 50.
        regions.put("R.raw.camera_grid.camera_normal", new TextureRegion(cameraTexture, 0, (int) ((float) 64 * adjustScale), (int) ((float) 64 * adjustScale)));
        regions.put("R.raw.camera_grid.camera_press", new TextureRegion(cameraTexture, (int) ((float) 64 * adjustScale) - 1, (int) ((float) 64 * adjustScale), (int) ((float) 64 * adjustScale)));
        regions.put("R.raw.camera_grid.close_normal", new TextureRegion(cameraTexture, (int) ((float) 64 * 2 * adjustScale) + 1, (int) ((float) 38 * adjustScale), (int) ((float) 38 * adjustScale)));
        regions.put("R.drawable.bg_pattern", new TextureRegion(patternTexture, 0, backgroundWidth, backgroundHeight));
        //资源回收
        bp.recycle();
        // The bitmaps are recycled as soon as the GridTexture objects exist, so GridTexture must
        // not read them afterward.
        bitmap.recycle();
        paddedBitmap.recycle();
        canvasBitmap.recycle();
    }

    /**
     * 释放纹理资源
     */
    public static void release() {
        // Called by init and by CameraGridView.onPause. Each field is set to null, so a second
        // call does nothing.
        if (regions != null) {
            regions.clear();
            regions = null;
        }
        if (cameraTexture != null) {
            cameraTexture.release();
            cameraTexture = null;
        }
        if (patternTexture != null) {
            patternTexture.release();
            patternTexture = null;
        }
    }

    /**
     * 获取纹理区域
     *
     * @param key 区域名称
     * @return 纹理区域, 未初始化时为null
     */
    public static TextureRegion get(String key) {
        return regions == null ? null : regions.get(key);
    }

    /**
     * 调整位图
     *
     * @param bitmap 原始位图
     * @return 调整后的位图
     */
    private static Bitmap padToPowerOfTwo(Bitmap bitmap) {
        // Starts at 2 and doubles until it reaches the size, giving the smallest power of two that
        // is at least 2. A 300 by 90 bitmap becomes 512 by 128, with the original drawn at the
        // top-left corner. The input is not recycled here; init does that.
        int powerOfTwoWidth = 2;
        int powerOfTwoHeight = 2;
        while (powerOfTwoWidth < bitmap.getWidth()) {
            powerOfTwoWidth <<= 1;
        }
        while (powerOfTwoHeight < bitmap.getHeight()) {
            powerOfTwoHeight <<= 1;
        }

        Bitmap backgroundTexture = Bitmap.createBitmap(powerOfTwoWidth, powerOfTwoHeight, Bitmap.Config.ARGB_8888);
        Canvas backgroundTextureCanvas = new Canvas();
        Paint paint = new Paint();
        backgroundTextureCanvas.setBitmap(backgroundTexture);
        backgroundTextureCanvas.drawBitmap(bitmap, 0, 0, paint);

        return backgroundTexture;
    }
}
