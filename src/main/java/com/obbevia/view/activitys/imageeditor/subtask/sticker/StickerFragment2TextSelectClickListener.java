/*
 * Forwards any click on the view it is attached to onto the owner's onClickTextSelectBtn, passing
 * that view through unchanged.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker;

import android.view.View;

final class StickerFragment2TextSelectClickListener implements View.OnClickListener {

    final StickerFragment2 owner;

    StickerFragment2TextSelectClickListener(com.obbevia.view.activitys.imageeditor.subtask.sticker.StickerFragment2 _owner) {

        this.owner = _owner;
    }

    @Override
    public final void onClick(View view) {
        owner.onClickTextSelectBtn(view);
    }
}
