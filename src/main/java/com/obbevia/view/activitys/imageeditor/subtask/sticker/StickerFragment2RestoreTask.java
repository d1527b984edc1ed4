/*
 * Refreshes the frame sticker, then restores stamps into the owner's decoController once: from the
 * current EditorState's sticker list if an EditorState exists, otherwise from the saved Bundle if
 * there is one.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker;

import android.os.Bundle;

import com.obbevia.view.activitys.imageeditor.EditorState;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.StampInfo;

import java.util.ArrayList;

final class StickerFragment2RestoreTask implements Runnable {
    
    final StickerFragment2 owner;

    private final Bundle bundle;

    StickerFragment2RestoreTask(com.obbevia.view.activitys.imageeditor.subtask.sticker.StickerFragment2 _owne, Bundle _b) {

        this.owner = _owne;
        this.bundle = _b;
    }

    @Override
    public final void run() {
        owner.updateFrameSticker();

        // Set before the guard, so it becomes true even when restoring is skipped.
        owner.restoreStickers = true;
        if (owner.loaded && !owner.skipRestore) {
            EditorState s = EditorState.getInstance();
            if (s != null) {
                ArrayList<StampInfo> stamps = s.stickers;
                if (stamps != null) {
                    owner.decoController.restoreStamps(stamps);
                }
            } else if (bundle != null) {
                owner.decoController.restoreFromBundle(bundle);
            }
            // Marks the restore as done; later runs skip it while this stays true, even if neither
            // source held any stamps.
            owner.skipRestore = true;
        }
    }
}
