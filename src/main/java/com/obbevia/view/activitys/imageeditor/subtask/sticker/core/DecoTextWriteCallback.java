/*
 * Maps the editor's done action to confirmExit, so finishing from the keyboard acts like pressing
 * back.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

import com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view.Callback;

final class DecoTextWriteCallback implements Callback {

    final DecoTextWriteActivity activity;

    DecoTextWriteCallback(DecoTextWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDone() {
        activity.confirmExit();
    }
}
