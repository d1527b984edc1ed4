/*
 * Holds one stamp row's cell image views and the stamps bound to them; trailing slots hold null
 * when the row is short.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.adapter;

import android.widget.ImageView;

import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.StampItem;

@SuppressWarnings("javadoc")
public final class StampRowHolder
{
    public ImageView[] images;
    public StampItem[] stamps;
    final StampGridAdapter owner;
    
    public StampRowHolder(StampGridAdapter owner){
        this.owner = owner;
    }
}
