package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/** Bitmaps in memory by key, the least recently used dropped once the budget is spent. */
public class BitmapCache {
    private final LruCache<String, Bitmap> memCache;

    public BitmapCache(Context context, CacheConfig config) {
        memCache = new LruCache<String, Bitmap>(config.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public Bitmap get(String key) {
        return memCache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        memCache.put(key, bitmap);
    }
}
