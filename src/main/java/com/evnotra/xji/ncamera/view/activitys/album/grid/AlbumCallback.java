/*
 * Declares no methods; AlbumGridAdapter only stores an instance of it.
 */
package com.evnotra.xji.ncamera.view.activitys.album.grid;

public interface AlbumCallback {
}
