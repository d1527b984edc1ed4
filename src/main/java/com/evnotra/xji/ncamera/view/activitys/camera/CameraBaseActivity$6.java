package com.evnotra.xji.ncamera.view.activitys.camera;

import android.content.DialogInterface;

/**
 * This dialog button listener finishes the given activity, whatever button was pressed.
 */
final class CameraBaseActivity$6 implements android.content.DialogInterface.OnClickListener {
    final CameraBaseActivity activity;

    CameraBaseActivity$6(CameraBaseActivity paramCameraBaseActivity) {
        this.activity = paramCameraBaseActivity;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        this.activity.finish();
    }
}
