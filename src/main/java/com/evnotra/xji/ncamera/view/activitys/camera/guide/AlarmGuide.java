/*
 * Guide step that asks for confirmation through a backup alarm dialog when items are waiting. If
 * the download history reports no waiting items of type 1, it confirms at once without a dialog.
 * Otherwise the dialog's two buttons map to onConfirm and onCancel. It never calls proceed itself,
 * so continuing the chain is left to the callback.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.guide;

import android.content.Context;
import android.content.DialogInterface;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.util.DownloadHistoryDb;
import com.evnotra.xji.ncamera.view.dialog.DialogHelper;

public final class AlarmGuide extends GuideStep {
    private final Context context;
    final AlarmCallback callback;
    private final DialogHelper dialogBuilder;
    private final int messageRes;

    public AlarmGuide(Context context, AlarmCallback callback) {
        this.context = context;
        this.callback = callback;
        dialogBuilder = new DialogHelper(context);
        messageRes = R.string.dialog_ndrive_backup_alarm_message;
    }

    @Override
    public final void execute() {
        // A count of zero or less skips the dialog entirely and is treated as a confirmation.
        if (DownloadHistoryDb.getWaitCount(context.getContentResolver(), 1) <= 0) {
            callback.onConfirm();
            return;
        }
        dialogBuilder.createBackupAlarmDialog(new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                callback.onConfirm();
            }
        }, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                callback.onCancel();
            }
        }).setMessage(messageRes).show();
    }
}
