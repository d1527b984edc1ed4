package com.obbevia.view.activitys.imageeditor.subtask.sticker;

import android.view.View;

import com.obbevia.view.activitys.imageeditor.EditorState;

final class StickerFragment2DeleteClickListener implements View.OnClickListener {

    final StickerFragment2 owner;

    StickerFragment2DeleteClickListener(com.obbevia.view.activitys.imageeditor.subtask.sticker.StickerFragment2 _owner) {
        this.owner = _owner;
    }

    @Override
    public final void onClick(View view) {
        owner.deleteSelected();

        EditorState s = EditorState.getInstance();
        // After deletion, the stickers are stored into the current EditorState, which may be
        // null.
        owner.saveStickers(s);
    }
}
