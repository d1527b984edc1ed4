package com.evnotra.xji.ncamera.view.activitys.album.grid;

import com.evnotra.xji.ncamera.model.datamanager.containers.UploadRecord;

/**
 * Receives the tapped or long-pressed cell's record while selection mode is off.
 */
public interface ItemLongClickListener {
    void onItemLongClick(UploadRecord item);
}
