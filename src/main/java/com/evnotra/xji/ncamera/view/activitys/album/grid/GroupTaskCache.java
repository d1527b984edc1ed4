/*
 * Holds the running ImageLoadTask for each row position, at most two since every entry counts as
 * size 1. Whenever an entry leaves by eviction, removal, replacement or evictAll, entryRemoved
 * sets that task's done flag while holding the adapter's lock.
 */
package com.evnotra.xji.ncamera.view.activitys.album.grid;

final class GroupTaskCache extends android.util.LruCache {

    final AlbumGridAdapter adapter;

    @Override
    protected final int sizeOf(Object key, Object value) {
        return 1;
    }

    public GroupTaskCache(AlbumGridAdapter adapter) {
        super(2);
        this.adapter = adapter;
    }

    @Override
    protected final void entryRemoved(boolean evicted, Object key, Object oldValue,
                           Object newValue) {
        Integer position = (Integer) key;
        ImageLoadTask oldTask = (ImageLoadTask) oldValue;
        ImageLoadTask newTask = (ImageLoadTask) newValue;

        synchronized (adapter.lock) {
            super.entryRemoved(evicted, position, oldTask, newTask);
            oldTask.done = true;
        }
    }
}
