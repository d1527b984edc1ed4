/*
 * Runs the backup list screen against a DriveServer kept in a temporary folder, with the app
 * signed in and the backup service bound through BackupTestSupport. setUp seeds three history rows
 * with statuses 2, 1 and 0, whose paths are held in done, waiting and failed. Each test opens the
 * screen and waits for its service binder. It then acts through buttons or an upload progress
 * listener and polls until the lists or the progress bar show the expected state. tearDown stops
 * the server after each test.
 */
package com.evnotra.xji.ncamera.view.activitys.backuplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.util.DownloadHistoryDb;
import com.evnotra.xji.ncamera.constants.TransferEvent;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.UiCallbackRelay;
import com.evnotra.xji.ncamera.model.datamanager.transaction.UploadProgressListener;
import com.obbevia.service.BackupTestSupport;

import driveserver.DriveServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BackupListViewActivityTest {
    /**
     * JUnit deletes this folder, drive data and photos included, after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Controller app;
    private ContentResolver resolver;
    private DriveServer drive;
    private String done, waiting, failed;

    @Before
    public void setUp() throws Exception {
        app = (Controller) RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        drive = new DriveServer(tmp.newFolder("drive"), 1000000);
        BackupTestSupport.signIn(app, drive);
        BackupTestSupport.bindService(app);
        done = row("IMG_done.jpg", 2);
        waiting = row("IMG_wait.jpg", 1);
        failed = row("IMG_fail.jpg", 0);
    }

    @After
    public void tearDown() throws Exception {
        drive.stop();
    }

    /**
     * Creates a photo file, inserts its history row and then sets its status; the path is returned
     * because the history rows are looked up by path.
     */
    private String row(String name, int status) throws Exception {
        String path = BackupTestSupport.photo(tmp.getRoot(), name, 0);
        DownloadHistoryDb.insertHistory(resolver, path, System.currentTimeMillis(), "image/jpeg");
        DownloadHistoryDb.updateStatusByPath(resolver, path, System.currentTimeMillis(), status);
        return path;
    }

    private BackupListViewActivity open() throws Exception {
        BackupListViewActivity activity = Robolectric.buildActivity(BackupListViewActivity.class,
                new Intent(app, BackupListViewActivity.class)).setup().get();
        // Binding completes asynchronously, so the screen is not used until serviceBinder is set.
        BackupTestSupport.await(() -> activity.serviceBinder != null);
        return activity;
    }

    private static int rows(BackupListViewActivity activity, int id) {
        return ((ListView) activity.findViewById(id)).getAdapter().getCount();
    }

    @Test
    public void theScreenShowsTheListsAndTheUploadProgress() throws Exception {
        BackupListViewActivity activity = open();
        // The status-1 and status-2 rows share the backup list and the status-0 row sits alone in
        // the failed list; "Sent 1 of 2" counts the one status-2 row out of those two.
        assertEquals(2, rows(activity, R.id.backup_list));
        assertEquals(1, rows(activity, R.id.backup_fail_list));
        assertEquals("Sent 1 of 2", ((TextView) activity.findViewById(R.id.sending_count)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_backupfail_new_image).getVisibility());

        // the upload transaction reports half of the waiting file through the service's relay
        UploadProgressListener progress = new UploadProgressListener(new UiCallbackRelay(null, null), waiting);
        progress.setUiListener(new UiCallbackRelay(activity.uiInterface, null));
        progress.onProgress(50, 50, 100, TransferEvent.FILE_UPLOAD_STARTED);
        // 75 matches one finished file plus half of the second (50 of 100) over two files: (1 +
        // 0.5) / 2.
        BackupTestSupport.await(() -> ((ProgressBar) activity.findViewById(R.id.status_progress)).getProgress() == 75);
    }

    @Test
    public void stopMovesTheWaitingFilesToTheFailedList() throws Exception {
        BackupListViewActivity activity = open();
        activity.findViewById(R.id.backup_cancel).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Stop asks first; the positive button confirms it.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The waiting row is moved to status 0, so the failed list grows to two and the stop
        // button is disabled.
        BackupTestSupport.await(() -> rows(activity, R.id.backup_fail_list) == 2);
        assertTrue(DownloadHistoryDb.existsWithStatus(resolver, waiting, 0));
        assertFalse(activity.findViewById(R.id.backup_cancel).isEnabled());
    }

    @Test
    public void theClearButtonsEmptyTheFailedAndDoneLists() throws Exception {
        BackupListViewActivity activity = open();
        // Each clear button is clicked after its list header.
        activity.findViewById(R.id.list_backupfail_header).performClick();
        activity.findViewById(R.id.backup_delete_fail).performClick();
        BackupTestSupport.await(() -> rows(activity, R.id.backup_fail_list) == 0);

        activity.findViewById(R.id.list_backup_header).performClick();
        activity.findViewById(R.id.backup_delete_finish).performClick();
        // Clearing the done list leaves only the waiting row; the done and failed rows no longer
        // exist with their old statuses.
        BackupTestSupport.await(() -> rows(activity, R.id.backup_list) == 1);
        assertTrue(DownloadHistoryDb.existsByPath(resolver, waiting));
        assertFalse(DownloadHistoryDb.existsWithStatus(resolver, done, 2));
        assertFalse(DownloadHistoryDb.existsWithStatus(resolver, failed, 0));
    }
}
