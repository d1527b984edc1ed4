/*
 * Caches the swatch image and its selection background so ColorGridAdapter can rebind a recycled
 * row without looking them up again.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.adapter;

import android.widget.ImageView;

final class ColorViewHolder {
    public ImageView backgroundView;
    public ImageView colorView;
    final ColorGridAdapter owner;
    
    ColorViewHolder( ColorGridAdapter owner ) {
        this.owner = owner;
    }
}
