package com.obbevia.view.activitys.imageeditor.subtask.sticker;

import android.content.Intent;

import com.nhn.android.device.camera.CameraCallback;

final class StickerFragment2CameraCallback implements CameraCallback {


    final StickerFragment2 owner;

    private final Intent intent;

    StickerFragment2CameraCallback(com.obbevia.view.activitys.imageeditor.subtask.sticker.StickerFragment2 _owner, Intent _intent) {

        this.owner = _owner;
        this.intent = _intent;
    }


    @Override
    public final void onComplete() {
        // Dismisses the loading dialog first, then starts the picker with the intent given at
        // construction.
        owner.dismissLoadingDialog();
        owner.startActivityForResult(intent, 17);
    }
}
