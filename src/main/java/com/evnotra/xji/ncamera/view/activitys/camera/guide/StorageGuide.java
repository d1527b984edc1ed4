/*
 * Guide step that shows a backup guide dialog once when the settings say it is needed, and
 * otherwise continues directly. Both buttons and cancelling the dialog all continue the chain, so
 * the user's choice does not change the path.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.guide;

import android.content.DialogInterface;

import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.dialog.DialogHelper;
import com.evnotra.xji.ncamera.view.activitys.BaseActivity;

public final class StorageGuide extends GuideStep {

    private final SettingsManager settings;
    private final DialogHelper dialogBuilder;

    public StorageGuide(BaseActivity activity, SettingsManager settings) {
        this.settings = settings;
        dialogBuilder = new DialogHelper(activity);
    }

    @Override
    public final void execute() {
        if (settings.getConfig().isBackupGuideNeeded()) {
            showBackupDialog();
            // Marked as shown as soon as the dialog opens, before the user answers. Closing the
            // app with the dialog open therefore still counts as shown.
            settings.getConfig().setBackupGuideShown();
        } else {
            super.proceed();
        }
    }

    public final void showBackupDialog() {
        dialogBuilder.createBackupGuideDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        proceed();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        proceed();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        proceed();
                    }
                }).show();
    }
}
