/*
 * Holds one effect row's cell image views and the effects bound to them; trailing slots hold null
 * when the row is short.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.adapter;

import android.widget.ImageView;

import com.obbevia.view.activitys.imageeditor.subtask.sticker.BrushEffect;

@SuppressWarnings("javadoc")
public final class StickerRowHolder
{
    public ImageView[] images;
    public BrushEffect[] items;
    final StickerGridAdapter owner;
    
    public StickerRowHolder(StickerGridAdapter owner) {
        this.owner = owner;
    }
}
