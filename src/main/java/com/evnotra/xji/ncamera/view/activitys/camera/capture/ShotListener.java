/*
 * Callbacks carrying the chosen picture size, an image path with its bytes, and a saved shot's
 * effect id, path, title, category, location and timestamp.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

import android.location.Location;

public interface ShotListener {

    void onSizeChosen(int width, int height);

    void onImageReady(String path, byte[] buffer);

    void onShotSaved(
            int effectId,
            String shotPath,
            String title,
            int category,
            Location location,
            long imageTimeStamp);

}
