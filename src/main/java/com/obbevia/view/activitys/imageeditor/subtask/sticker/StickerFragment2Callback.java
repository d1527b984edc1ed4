/*
 * Implements the core Callback; running it only writes a log line under StickerFragment2's tag and
 * changes no sticker state.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker;

import com.obbevia.view.activitys.imageeditor.subtask.sticker.core.Callback;
import com.evnotra.xji.ncamera.common.logging.Logger;

final class StickerFragment2Callback implements Callback {


    final StickerFragment2 owner;

    StickerFragment2Callback(com.obbevia.view.activitys.imageeditor.subtask.sticker.StickerFragment2 _owner) {
        this.owner = _owner;
    }

    /**
     * Called when a stamp is selected.
     */
    @Override
    public final void run() {
        Logger.log(StickerFragment2.TAG, "deco onStampSelected");
    }
}
