/*
 * Checks that a helper-event broadcast reaches the backup list screen while it is resumed, and
 * that the same broadcast opens no dialog once the screen is paused. The test binds the service,
 * sets up the screen, sends the report to the app's own package and drains the main looper so the
 * receiver runs. It then reads the latest dialog. Comparing that dialog by identity after the
 * pause shows whether a second dialog appeared.
 */
package com.evnotra.xji.ncamera.view.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.view.activitys.backuplist.BackupListViewActivity;
import com.obbevia.service.BackupTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the backup service reports reaches the screen that is open, and only while it is. */
@RunWith(RobolectricTestRunner.class)
public class NCBroadcastReceiverTest {

    @Test
    public void theBackupServicesReportReachesTheOpenScreenUntilItIsPaused() {
        Controller app = (Controller) RuntimeEnvironment.getApplication();
        // The binder is registered before setup, so the screen's bind during setup finds the
        // service.
        BackupTestSupport.bindService(app);
        ActivityController<BackupListViewActivity> screen = Robolectric.buildActivity(BackupListViewActivity.class,
                new Intent(app, BackupListViewActivity.class)).setup();

        // result 2: another file is being sent
        Intent report = new Intent(NCBroadcastReceiver.ACTION_HELPER_EVENT).setPackage(app.getPackageName())
                .putExtra("resultCode", 2);
        app.sendBroadcast(report);
        // The receiver runs on the main looper, so idling it is what delivers the broadcast and
        // shows the dialog before the check.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_send_busy), shadowOf(warning).getMessage().toString());

        warning.dismiss();
        // Pausing comes after dismissing the first dialog. A second dialog after this point would
        // replace it as the latest one.
        screen.pause();
        app.sendBroadcast(report);
        shadowOf(Looper.getMainLooper()).idle();
        // The identity check passes only if the report sent after the pause created no new dialog.
        assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
    }
}
