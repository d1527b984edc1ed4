/*
 * Holds one grid cell, then its pixel offset once composeFrame converts it in place.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

final class GridOffset {
    public int column;
    public int row;

    GridOffset(GridPhotoShooter owner) {
        column = 0;
        row    = 0;
    }
}
