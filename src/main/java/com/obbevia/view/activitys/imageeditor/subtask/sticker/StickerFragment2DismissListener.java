/*
 * Makes the view given at construction clickable again when the dialog it listens to is dismissed,
 * however that dismissal happened.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker;

import android.content.DialogInterface;
import android.view.View;

final class StickerFragment2DismissListener implements DialogInterface.OnDismissListener {


    final StickerFragment2 owner;

    private final View view;

    StickerFragment2DismissListener(com.obbevia.view.activitys.imageeditor.subtask.sticker.StickerFragment2 _owner, View _view) {
        this.owner = _owner;
        this.view = _view;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        view.setClickable(true);
    }


}
