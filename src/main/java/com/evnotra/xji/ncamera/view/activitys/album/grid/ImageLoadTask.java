/*
 * Runs in the background to decode thumbnails for one grid row's items, putting them into the
 * adapter's cache under its lock. Once the task ends it drops itself from the adapter's task cache
 * and starts the next waiting load, if any. It then refreshes the list when at least one thumbnail
 * was loaded. Setting done from outside skips the items not yet started.
 */
package com.evnotra.xji.ncamera.view.activitys.album.grid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ListView;

import com.evnotra.xji.ncamera.view.activitys.album.data.AlbumItem;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.polygon.TextureLoader;

import java.lang.ref.WeakReference;

/**
 * Loads the thumbnails of one row's cells into the adapter's cache, then rebinds the list. It
 * stops early once marked done, which happens when its row leaves the task cache.
 */
final class ImageLoadTask extends AsyncTask<AlbumItem, Void, Boolean> {
    final AlbumGridAdapter adapter;
    /**
     * Held weakly so a running task does not keep the list alive.
     */
    final WeakReference<ListView> listRef;
    final int position;
    /**
     * Volatile because it is set off the worker thread and read between items.
     */
    volatile boolean done;

    ImageLoadTask(AlbumGridAdapter adapter, ListView list, int position) {
        this.adapter = adapter;
        this.listRef = new WeakReference<ListView>(list);
        this.position = position;
    }

    @Override
    protected Boolean doInBackground(AlbumItem... items) {
        boolean loaded = false;
        for (AlbumItem item : items) {
            // Checked before each item; an item already being decoded still finishes.
            if (done) {
                break;
            }
            Bitmap thumbnail = loadThumbnail(item);
            if (thumbnail != null) {
                // The cache is shared with the adapter, so writes go under its lock.
                synchronized (adapter.lock) {
                    adapter.thumbnailCache.put(item.getPath(), thumbnail);
                }
                loaded = true;
            }
        }
        return loaded;
    }

    private Bitmap loadThumbnail(AlbumItem item) {
        // Items whose encoded name is "video" get a frame from the video instead of a decoded
        // image.
        if ("video".equals(item.getEncodedName())) {
            return ThumbnailUtils.createVideoThumbnail(item.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image dimensions, so the sample size can be chosen before
        // decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.getPath(), options);
        // The size is kept at least 1, even when thumbnailSize is below 1.
        int size = Math.max(1, (int) adapter.thumbnailSize);
        options.inSampleSize = TextureLoader.calculateSampleSize(options, size, size);
        options.inJustDecodeBounds = false;
        // A file that cannot be decoded yields null, and the loop skips it.
        return BitmapFactory.decodeFile(item.getPath(), options);
    }

    @Override
    protected void onPostExecute(Boolean loaded) {
        PendingLoad next = null;
        synchronized (adapter.lock) {
            // The entry is removed only when it is still this task, so a newer task for the same
            // row stays.
            if (adapter.taskCache.get(position) == this) {
                adapter.taskCache.remove(position);
            }
            if (!adapter.pendingLoads.isEmpty()) {
                next = adapter.pendingLoads.pop();
            }
        }
        if (next != null) {
            // The next load starts outside the lock.
            adapter.executeLoad(next);
        }
        // The list is refreshed only when something was loaded and the list still exists.
        if (loaded && listRef.get() != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
