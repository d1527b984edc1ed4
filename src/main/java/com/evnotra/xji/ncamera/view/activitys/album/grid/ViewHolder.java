package com.evnotra.xji.ncamera.view.activitys.album.grid;

import android.view.View;

import com.evnotra.xji.ncamera.model.datamanager.containers.UploadRecord;

/**
 * The cells of one grid row and the records they show, kept as the row view's tag.
 */
final class ViewHolder {
    final AlbumGridAdapter owner;
    int position;
    View[] views;
    UploadRecord[] records;

    ViewHolder(AlbumGridAdapter owner) {
        this.owner = owner;
    }
}
