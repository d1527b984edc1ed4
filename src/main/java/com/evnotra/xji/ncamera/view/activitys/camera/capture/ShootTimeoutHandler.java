/*
 * Enforces the FilterShooter timeout: message 1, posted five seconds after pixels reach the filter
 * engine, reports the capture as failed unless onImageCaptured removed it first.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

import android.os.Handler;
import android.os.Message;

import com.evnotra.xji.ncamera.common.logging.Logger;

final class ShootTimeoutHandler extends Handler {
    final FilterShooter shooter;

    ShootTimeoutHandler(FilterShooter filterShooter) {
        this.shooter = filterShooter;
    }

    @Override
    public final void handleMessage(Message message) {
        switch(message.what) {
            case 1:
                Logger.log(FilterShooter.TAG, "request shoot timeout");
                this.shooter.onImageCaptured(false);
            default:
        }
    }
}
