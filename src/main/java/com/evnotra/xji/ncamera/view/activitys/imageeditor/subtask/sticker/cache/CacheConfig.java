package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.cache;

/** The name and memory budget (bytes) of a BitmapCache. */
public class CacheConfig {
    public final String name;
    public int memCacheSize = 4 * 1024 * 1024;

    public CacheConfig(String name) {
        this.name = name;
    }
}
