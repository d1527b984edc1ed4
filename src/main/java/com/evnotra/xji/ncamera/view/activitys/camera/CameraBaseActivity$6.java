/*
 * A dialog click listener that finishes the CameraBaseActivity it was built with, whichever button
 * the which value names.
 */
package com.evnotra.xji.ncamera.view.activitys.camera;

import android.content.DialogInterface;

final class CameraBaseActivity$6 implements android.content.DialogInterface.OnClickListener {
    final CameraBaseActivity activity;

    CameraBaseActivity$6(CameraBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.activity.finish();
    }
}
