package com.evnotra.xji.ncamera.view.activitys.album.grid;

import com.evnotra.xji.ncamera.model.datamanager.containers.UploadRecord;

/**
 * Receives the tapped cell's record in selection mode, after its check has changed.
 */
public interface ItemClickListener {
    void onItemClick(UploadRecord item);
}
