/*
 * Records one texture made by TextureLoader: the shape it serves, its source URI (null for
 * bitmaps) and the texture, null if decoding failed or after release.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.polygon;

import android.net.Uri;

import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridShape;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.TextureRegion;

final class TextureEntry {
    final TextureLoader owner;
    GridShape polygon = null;
    Uri uri = null;
    TextureRegion texture = null;

    TextureEntry(TextureLoader owner, GridShape polygon, Uri uri) {
        this.owner = owner;
        this.polygon = polygon;
        this.uri = uri;
    }
}
