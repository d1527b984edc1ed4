package com.obbevia.view.activitys.imageeditor.subtask.sticker;

import android.view.View;

import com.obbevia.view.activitys.imageeditor.EditorState;

final class StickerFragment2ConfirmClearClickListener implements View.OnClickListener {

    final StickerFragment2 owner;

    StickerFragment2ConfirmClearClickListener(com.obbevia.view.activitys.imageeditor.subtask.sticker.StickerFragment2 _owner) {
        this.owner = _owner;
    }

    @Override
    public final void onClick(View view) {
        owner.confirmClearAll(view);

        EditorState s = EditorState.getInstance();
        // Stores the stickers into the current EditorState, which may be null, after requesting
        // the clear confirmation.
        owner.saveStickers(s);
    }
}
