/*
 * Keeps bitmaps in an LRU cache whose maxSize counts bytes of pixel data rather than entries.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.filter;

import android.graphics.Bitmap;

final class BitmapCache extends android.util.LruCache<Object, Object> {

    @Override
    protected final int sizeOf(Object key, Object value) {
        Bitmap bitmap = (Bitmap) value;
        if (bitmap != null && !bitmap.isRecycled()) {
            // Four bytes per pixel, so a 95 by 95 bitmap weighs 36,100; a null or recycled bitmap
            // weighs 0.
            return bitmap.getWidth() * bitmap.getHeight() * 4;
        } else {
            return 0;
        }
    }

    final FilterThumbAdapter adapter;

    public BitmapCache(FilterThumbAdapter owner, int maxSize) {
        super(maxSize);
        adapter = owner;
    }
}
