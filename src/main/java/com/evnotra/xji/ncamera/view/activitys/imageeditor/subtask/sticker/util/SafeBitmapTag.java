package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.util;

/**
 * Marks an ImageView whose image is a resource the view may drop at any time (it holds no bitmap
 * of its own that would need recycling).
 */
public final class SafeBitmapTag {
}
