package com.obbevia.view.activitys.imageeditor.subtask.sticker;

import android.graphics.Rect;

/**
 * The drawing after a change: the area its strokes cover (empty when nothing is drawn).
 */
public final class StickerData {
    public final Rect bounds;

    public StickerData(Rect bounds) {
        this.bounds = bounds;
    }
}
