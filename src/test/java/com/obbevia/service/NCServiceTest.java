/*
 * Runs the backup service against a local DriveServer that has a set quota. start signs in,
 * creates the service and wraps its binder through NCServiceBinderStub. Each test then queues
 * photos with sendNDrive and polls DownloadHistoryDb for a status. The tests cover a quota refusal
 * followed by a resend of the failed list, a stop during an upload, and a name clash on the drive.
 * tearDown waits until nothing is being sent before stopping the drive.
 */
package com.obbevia.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.RemoteException;

import com.evnotra.xji.ncamera.common.util.DownloadHistoryDb;
import com.evnotra.xji.ncamera.constants.AppConstants;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.ResponseData;
import com.evnotra.xji.ncamera.model.datamanager.UiInterfaceStub;

import driveserver.DriveServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NCServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DriveServer drive;
    private ContentResolver resolver;
    private NCServiceBinder binder;
    private File photos;

    /**
     * Each test must call this first, because tearDown and stored use the resolver, drive and
     * binder it sets. The quota is measured against file lengths.
     */
    private void start(long quota) throws Exception {
        Controller app = (Controller) RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        photos = tmp.newFolder("photos");
        drive = new DriveServer(tmp.newFolder("drive"), quota);
        BackupTestSupport.signIn(app, drive);
        NCService service = Robolectric.buildService(NCService.class).create().get();
        binder = NCServiceBinderStub.asInterface(service.onBind(new Intent(app, NCService.class)));
    }

    @After
    public void tearDown() throws Exception {
        // Waiting for the sending list to empty keeps upload threads from reaching a drive that
        // has already stopped.
        BackupTestSupport.await(() -> binder.getSendingFile().isEmpty());
        drive.stop();
    }

    private File stored(String path) {
        // The stored copy sits in the upload folder under the photo's bare name, so the local
        // folder of the photo does not matter.
        return drive.file(BackupTestSupport.USER, AppConstants.getUploadFolder() + new File(path).getName());
    }

    @Test
    public void aRefusedUploadGoesToTheFailedListAndARetrySendsIt() throws Exception {
        // The first photo is written before start because its length sets the quota. With a quota
        // of that length plus 10, only 10 bytes remain once it is stored, too few for the second
        // JPEG.
        String first = BackupTestSupport.photo(tmp.getRoot(), "IMG_A.jpg", 0);
        start(new File(first).length() + 10);
        String second = BackupTestSupport.photo(photos, "IMG_B.jpg", 0xFF00FF00);

        binder.sendNDrive(first, "image/jpeg");
        binder.sendNDrive(second, "image/jpeg");
        // The second upload ends at status 0, without a stored copy. The first ends at status 2,
        // the status the resent file also reaches once its copy exists.
        BackupTestSupport.await(() -> DownloadHistoryDb.existsWithStatus(resolver, second, 0));
        assertTrue(DownloadHistoryDb.existsWithStatus(resolver, first, 2));
        assertFalse(stored(second).exists());

        // room is made on the drive, then the failed list is sent again
        assertTrue(stored(first).delete());
        binder.sendNDriveAllFailList();
        BackupTestSupport.await(() -> DownloadHistoryDb.existsWithStatus(resolver, second, 2));
        assertTrue(stored(second).exists());
    }

    @Test
    public void aStopWhileAFileIsSentStopsItsUploadLeavesItFailedAndReportsNothingMore() throws Exception {
        start(1000000);
        String photo = BackupTestSupport.photo(photos, "IMG_S.jpg", 0);
        // One-slot arrays let the anonymous callback record the upload thread and count late
        // reports.
        Thread[] upload = new Thread[1];
        int[] late = {0};
        // the backup list hears the upload's progress, and its user stops the backups at the first report
        binder.setBackupActivity(new UiInterfaceStub() {
            // The first report stops the backups and records the calling thread as the upload
            // thread. Any report after that counts as late.
            public void onSuccess(ResponseData data) throws RemoteException {
                if (upload[0] != null) {
                    late[0]++;
                } else {
                    // The stop is requested from inside the callback, on the thread that is doing
                    // the upload.
                    binder.stopNDriveBackups(true);
                    upload[0] = Thread.currentThread();
                }
            }
            public void onSuccessWithClassName(String className, ResponseData data) {
            }
            public void onProgress(int progress, int progressMax) {
            }
            public void onError(int code, ResponseData data, String tag, String message) {
            }
        });

        binder.sendNDrive(photo, "image/jpeg");
        // the upload's thread is done when it waits for work again
        BackupTestSupport.await(() -> upload[0] != null && upload[0].getState() == Thread.State.WAITING);
        // After the stop the photo is left at status 0, no copy reached the drive and no report
        // arrived.
        assertTrue(DownloadHistoryDb.existsWithStatus(resolver, photo, 0));
        assertFalse(stored(photo).exists());
        assertEquals(0, late[0]);
    }

    @Test
    public void aNameTakenOnTheDriveIsStoredUnderTheNextFreeNumberedName() throws Exception {
        start(1000000);
        String photo = BackupTestSupport.photo(photos, "IMG_D.jpg", 0);
        File folder = stored(photo).getParentFile();
        // mkdirs must create the folder here, so the folder did not exist before this test.
        assertTrue(folder.mkdirs());
        // Empty files take the plain name and the (1) name, so the upload has to move on to the
        // (2) name.
        new java.io.FileOutputStream(new File(folder, "IMG_D.jpg")).close();
        new java.io.FileOutputStream(new File(folder, "IMG_D_(1).jpg")).close();

        binder.sendNDrive(photo, "image/jpeg");
        BackupTestSupport.await(() -> DownloadHistoryDb.existsWithStatus(resolver, photo, 2));
        // Equal bytes prove that the photo landed under the (2) name. The zero-length plain file
        // shows that it was not overwritten.
        assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), Files.readAllBytes(new File(folder, "IMG_D_(2).jpg").toPath()));
        assertEquals(0, new File(folder, "IMG_D.jpg").length());
    }
}
