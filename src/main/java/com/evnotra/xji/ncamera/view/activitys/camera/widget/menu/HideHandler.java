/*
 * Handles the delayed message 1 that AutoHideLayout posts by starting that layout's hideAnimation,
 * whose end listener then makes it invisible; other message codes are ignored.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget.menu;

import android.os.Handler;
import android.os.Message;

final class HideHandler extends Handler {
    final AutoHideLayout layout;

    HideHandler(AutoHideLayout autoHideLayout) {
        this.layout = autoHideLayout;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                //hide
                layout.startAnimation(layout.hideAnimation);
                break;
        }
    }
}
