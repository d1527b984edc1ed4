/*
 * Long-click handler for one grid cell; the result it returns depends only on whether the adapter
 * has a callback set.
 */
package com.evnotra.xji.ncamera.view.activitys.album.grid;

import android.view.View;

import com.evnotra.xji.ncamera.model.datamanager.containers.UploadRecord;

final class AlbumGridAdapter$2 implements View.OnLongClickListener {
    final AlbumGridAdapter this$0;
    private final UploadRecord val$record;

    AlbumGridAdapter$2(AlbumGridAdapter adapter, UploadRecord uploadRecord) {
        this.this$0 = adapter;
        this.val$record = uploadRecord;
    }

    // The long click is consumed whenever a callback is set.
    @Override
    public final boolean onLongClick(View v) {
        // With no callback the click is not consumed, so the view's normal long-click handling
        // continues.
        if (this.this$0.callback == null) {
            return false;
        }
        ItemLongClickCallback callback = this.this$0.callback;
        UploadRecord uploadRecord = this.val$record;
        return true;
    }
}
