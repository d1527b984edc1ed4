/*
 * Handles the answer to a dialog: only the positive button logs the click event and clears every
 * stamp through the owner's decoController.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker;

import android.content.DialogInterface;
import android.view.View;

import com.evnotra.xji.ncamera.model.datamanager.DataManager;

final class StickerFragment2ClearAllListener implements DialogInterface.OnClickListener {


    final StickerFragment2 owner;

    private final View view;

    StickerFragment2ClearAllListener(com.obbevia.view.activitys.imageeditor.subtask.sticker.StickerFragment2 _owner, View _view) {
        this.owner = _owner;
        this.view = _view;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (i == DialogInterface.BUTTON_POSITIVE) {
            DataManager.getInstance().sendClick("dec.clearall");
            owner.decoController.clearAll();
        }
        // Runs for any button, so the view given at construction is made clickable again whether
        // or not the clear happened.
        view.setClickable(true);
    }
}
