/*
 * Maps a capture mode number to a new shooter: 0 standard, 1 burst, 10 slot, 20 strip, 30 grid
 * collage, 100 GridShooter.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

import android.content.Context;

public final class ShooterFactory extends EmptyCapture {

    public static PhotoCapture create(Context context, int captureMode) {
        PhotoCapture shooter = null;

        switch (captureMode) {
        case 0:
            shooter = new StandardCapture(context);
            break;

        case 1:
            shooter = new BurstShooter(context);
            break;

        case 10:
            shooter = new SlotShooter(context);
            break;

        case 20:
            shooter = new StripPhotoShooter(context);
            break;

        case 30:
            shooter = new GridPhotoShooter(context);
            break;
        default:
            break;
        }

        // modes without a dedicated shooter above
        if (shooter == null) {
            switch (captureMode) {
            case 100:
                shooter = new GridShooter(context);
                break;

            default:
                shooter = new FilterShooter(context);
                break;
            }
        }

        return shooter;
    }

}
