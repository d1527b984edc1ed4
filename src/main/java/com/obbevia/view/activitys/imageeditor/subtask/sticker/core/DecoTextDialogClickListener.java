/*
 * Handles the exit dialog's positive button by ending the activity through finishWithStamp.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

import android.content.DialogInterface;

final class DecoTextDialogClickListener implements DialogInterface.OnClickListener {

    final DecoTextWriteActivity activity;

    DecoTextDialogClickListener(DecoTextWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finishWithStamp();
    }
}
