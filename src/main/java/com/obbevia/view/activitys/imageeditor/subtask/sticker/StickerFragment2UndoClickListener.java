package com.obbevia.view.activitys.imageeditor.subtask.sticker;

import android.view.View;

import com.obbevia.view.activitys.imageeditor.EditorState;
import com.obbevia.view.activitys.imageeditor.ImageEditorActivity;

final class StickerFragment2UndoClickListener implements View.OnClickListener {

    final StickerFragment2 owner;

    StickerFragment2UndoClickListener(com.obbevia.view.activitys.imageeditor.subtask.sticker.StickerFragment2 _owner) {
        this.owner = _owner;
    }

    @Override
    public final void onClick(View view) {
        owner.undo();

        EditorState s = EditorState.getInstance();
        // Stores the stickers as delete and clear do, then updates the save button. The activity
        // must be an ImageEditorActivity.
        owner.saveStickers(s);
        ((ImageEditorActivity) owner.getActivity()).updateSaveButton();
    }
}
