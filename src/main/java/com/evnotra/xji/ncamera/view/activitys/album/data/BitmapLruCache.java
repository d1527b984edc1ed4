/*
 * LRU bitmap cache whose limit is counted in bytes, logging each removed entry.
 */
package com.evnotra.xji.ncamera.view.activitys.album.data;

import android.graphics.Bitmap;

import com.evnotra.xji.ncamera.common.logging.Logger;

public class BitmapLruCache extends android.util.LruCache {
    private static final String TAG = BitmapLruCache.class.getSimpleName();

    @Override
    protected final void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        // Runs for both evictions and replacements; here it only writes a log line.
        super.entryRemoved(evicted, key, oldValue, newValue);
        Logger.debug(TAG, "cached bitmap recycle");
    }

    @Override
    protected final int sizeOf(Object key, Object entry) {
        Bitmap value = (Bitmap) entry;
        // Null or zero-sized bitmaps weigh 0 bytes, so they never force other entries out.
        if (value == null || value.getWidth() <= 0 || value.getHeight() <= 0) {
            return 0;
        }
        // A 100x50 bitmap with 400 bytes per row weighs 400 × 50 = 20,000 bytes against the limit.
        return value.getRowBytes() * value.getHeight();
    }

    public BitmapLruCache(int maxByteCount) {
        super(maxByteCount);
    }
}
