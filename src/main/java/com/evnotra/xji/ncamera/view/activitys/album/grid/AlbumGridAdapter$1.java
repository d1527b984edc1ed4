/*
 * Click handler bound to one grid cell's record and position, reading and writing state held on
 * the owning AlbumGridAdapter. Outside selection mode a click forwards the record to the adapter's
 * long-click listener. In selection mode it toggles the cell's entry in the adapter's shared
 * SparseBooleanArray, updates the cell's check view to match, and then passes the record to the
 * click listener.
 */
package com.evnotra.xji.ncamera.view.activitys.album.grid;

import android.util.SparseBooleanArray;
import android.view.View;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.model.datamanager.containers.UploadRecord;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.menu.CheckableImageView;

final class AlbumGridAdapter$1 implements View.OnClickListener {
    final AlbumGridAdapter this$0;
    private final int val$position;
    private final UploadRecord val$record;

    AlbumGridAdapter$1(AlbumGridAdapter adapter, UploadRecord uploadRecord, int position) {
        this.this$0 = adapter;
        this.val$record = uploadRecord;
        this.val$position = position;
    }

    @Override
    public final void onClick(View v) {
        if (!this.this$0.selectionMode) {
            if (this.this$0.longClickListener != null) {
                this.this$0.longClickListener.onItemClick(this.val$record);
            }
        } else {
            if (this.this$0.checkedStates == null) {
                // Created on first use, with column count times group count as its starting
                // capacity only.
                this.this$0.checkedStates = new SparseBooleanArray(this.this$0.columnCount * this.this$0.groups.size());
            }
            boolean checked = this.this$0.checkedStates.get(this.val$position, false);
            // Checked positions are stored as true and unchecked ones are deleted, so the array
            // holds only selected positions.
            if (!checked) {
                this.this$0.checkedStates.put(this.val$position, !checked);
            } else {
                this.this$0.checkedStates.delete(this.val$position);
            }
            ((CheckableImageView) v.findViewById(R.id.album_list_item_check)).setChecked(!checked);
            if (this.this$0.clickListener != null) {
                this.this$0.clickListener.onItemClick(this.val$record);
            }
        }
    }
}
