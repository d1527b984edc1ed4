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
        // Uses the same access$100 step as delete and clear, then updates the save button. m()
        // must be an ImageEditorActivity.
        com.obbevia.view.activitys.imageeditor.subtask.sticker.StickerFragment2.access$100(owner, s);
        ((ImageEditorActivity) owner.m()).updateSaveButton();
    }
}
