/*
 * Describes one row's thumbnail load waiting for a free slot: owner adapter, row position and the
 * row's missing items. The ListView is held weakly, and executeLoad skips the load once it is
 * gone.
 */
package com.evnotra.xji.ncamera.view.activitys.album.grid;

import android.widget.ListView;

import com.evnotra.xji.ncamera.view.activitys.album.data.AlbumItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

final class PendingLoad {

    final AlbumGridAdapter owner;
    WeakReference<ListView> listRef;
    int position;
    ArrayList<AlbumItem> items;

    public PendingLoad(AlbumGridAdapter owner, ListView list, int p, ArrayList<AlbumItem> missing) {
        this.owner = owner;
        this.listRef = new WeakReference<ListView>(list);
        this.position = p;
        this.items = missing;
    }
}
