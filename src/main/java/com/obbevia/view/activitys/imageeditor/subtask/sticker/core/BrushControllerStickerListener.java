/*
 * Forwards sticker-view callbacks to the owning BrushController's listener as numeric event codes,
 * doing nothing while that listener is null.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

import com.obbevia.view.activitys.imageeditor.subtask.sticker.StickerData;
import com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view.StickerViewListener;

final class BrushControllerStickerListener implements StickerViewListener {

    final BrushController controller;

    BrushControllerStickerListener(final BrushController controller) {
        this.controller = controller;
    }

    @Override
    public final void onStickerChanged(StickerData newSticker) {
        if (controller.listener != null) {
            // The same code 256 is sent by the transform listener with a Matrix, so receivers must
            // tell the two apart by the argument's type.
            controller.listener.onEvent(256, newSticker);
        }
    }

    @Override
    public final void onStickerClick() {
        if (controller.listener != null) {
            controller.listener.onEvent(32);
        }
    }
}
