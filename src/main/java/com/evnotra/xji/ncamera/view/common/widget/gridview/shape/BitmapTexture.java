/*
 * Holds a Bitmap as a selectable texture and caches its size; the bitmap is either decoded from a
 * drawable resource through the grid info's Context or supplied directly. getBounds reports that
 * size at the origin, and TextureRegion divides by it to get normalized coordinates. deselect
 * recycles the bitmap and zeroes the size, after which getBitmap returns null and getBounds is
 * empty; select does nothing.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview.shape;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.view.common.widget.gridview.GridViewInfo;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.Selectable;

/**
 * 持有一张 Bitmap 作为纹理
 */
public class BitmapTexture implements Selectable<Bitmap> {

    private static final String TAG = BitmapTexture.class.getSimpleName();

    private int width	= 0;
    private int height	= 0;

    private Bitmap bitmap = null;

    private GridViewInfo<CanvasTarget> gridInfo;

    public BitmapTexture(GridViewInfo<CanvasTarget> gridInfo, int resId) {

        if(gridInfo == null){
            throw new IllegalArgumentException("CNTexture(GridViewInfo gridInfo, Bitmap image) : argument is null");
        }

        this.gridInfo = gridInfo;

        // Needs gridInfo to have its View set, because getContext reads from it. A failed decode
        // returns null, which becomes an IllegalArgumentException.
        Bitmap map = BitmapFactory.decodeResource(this.gridInfo.getContext().getResources(), resId);
        if(map == null){
            throw new IllegalArgumentException("a drawable resource load fail");
        }

        setBitmap(map);
    }

    public BitmapTexture(GridViewInfo<CanvasTarget> gridInfo, Bitmap image) {

        if(image == null){
            throw new IllegalArgumentException("CNTexture(GridViewInfo gridInfo, Bitmap image) : argument is null");
        }

        this.gridInfo = gridInfo;

        setBitmap(image);
    }

    private void setBitmap(Bitmap image) {
        this.bitmap = image;
        this.width = image.getWidth();
        this.height = image.getHeight();
    }

    @Override
    public final void select() {

    }

    @Override
    public final void deselect() {

        if(this.bitmap != null){
            Logger.d(TAG, "dispose mTexture recycle()");
            // Recycling frees the pixels at once, so no region or shape may draw this texture
            // afterwards.
            this.bitmap.recycle();
            this.bitmap = null;
        }

        this.width = 0;
        this.height = 0;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    @Override
    public final Rect getBounds() {
        return new Rect(0, 0, this.width, this.height);
    }

    public String toString() {

        String output = String.format("texture width = %d, height = %d", width, height);
        return output;
    }
}
