/*
 * Turns upload records into album items, prepending one checked header whose title comes from a
 * string resource and whose count is the number of records.
 */
package com.evnotra.xji.ncamera.view.activitys.album.data;

import android.content.Context;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.model.datamanager.containers.UploadRecord;

import java.util.ArrayList;
import java.util.List;

public final class AlbumItemBuilder {
    public static ArrayList<AlbumItem> buildAlbumItems(Context context, List<UploadRecord> list) {
        // A null list yields null rather than an empty list, while an empty list yields just the
        // header with count 0.
        if (list != null) {
            ArrayList<AlbumItem> albumItems = new ArrayList<>();
            AlbumItem allRecordsItem = new AlbumItem();
            allRecordsItem.setTitle(context.getResources().getString(R.string.album_align_all_header));
            allRecordsItem.setCount(list.size());
            allRecordsItem.markChecked();
            albumItems.add(allRecordsItem);
            // Three records give four items, with the header first and its count set to 3.
            for (UploadRecord record : list) {
                albumItems.add(new AlbumItem(record));
            }
            return albumItems;
        }
        return null;
    }
}
