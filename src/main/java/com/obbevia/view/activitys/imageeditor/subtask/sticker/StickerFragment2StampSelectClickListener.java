/*
 * Forwards any click on the view it is attached to onto the owner's onClickStampSelectBtn, passing
 * that view through unchanged.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker;

import android.view.View;

final class StickerFragment2StampSelectClickListener implements View.OnClickListener {

    final StickerFragment2 owner;

    StickerFragment2StampSelectClickListener(com.obbevia.view.activitys.imageeditor.subtask.sticker.StickerFragment2 _owner) {

        this.owner = _owner;
    }

    @Override
    public final void onClick(View view) {
        owner.onClickStampSelectBtn(view);
    }

}
