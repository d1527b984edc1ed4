/*
 * Turns any click on its view into a call to the owner's toggleContinuousAdd; the clicked view
 * itself is not used.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker;

import android.view.View;

final class StickerFragment2ContinuousAddClickListener implements View.OnClickListener {

    final StickerFragment2 owner;

    StickerFragment2ContinuousAddClickListener(com.obbevia.view.activitys.imageeditor.subtask.sticker.StickerFragment2 _onwer) {

        this.owner = _onwer;
    }

    @Override
    public final void onClick(View view) {
        owner.toggleContinuousAdd();
    }
}
