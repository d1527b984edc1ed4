package com.evnotra.xji.ncamera.view.common.widget;

/**
 * Told when an AsyncLoadImageView has shown a loaded image.
 */
public interface ImageLoadListener {
    void onImageLoaded(LoadRequest request, AsyncLoadImageView view);
}
