/*
 * Follows one shot from the camera to the drive with cloud auto-save on and mobile data not
 * allowed. The test signs in against a local DriveServer, binds NCService, turns backup on and
 * shoots. It checks that the shot's history row has status 1 while nothing has been sent or
 * stored. It then reports Wi-Fi connected, broadcasts the connectivity change and hands the
 * service the start intent that broadcast produced. Finally it waits for status 2 and a stored
 * file of the same size that decodes as an image. The drive server is stopped in finally, so a
 * failing assertion still releases it.
 */
package com.evnotra.xji.ncamera.view.activitys.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.TestHost;
import com.evnotra.xji.ncamera.common.util.DownloadHistoryDb;
import com.evnotra.xji.ncamera.constants.AppConstants;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.obbevia.service.BackupTestSupport;
import com.obbevia.service.NCService;
import com.obbevia.service.NCServiceBinderStub;

import driveserver.DriveServer;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A shot taken with the cloud auto-save on is queued by the camera and lands on the drive.
 * With Wi-Fi only chosen it waits while the device has mobile data alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.class, TestHost.DeviceEnvironment.class})
public class ShotBackupTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aShotWithAutoSaveOnWaitsForWiFiThenArrivesOnTheDriveAndItsRowGoesFromWaitingToDone() throws Exception {
        Controller app = (Controller) RuntimeEnvironment.getApplication();
        CameraHost.install(100);
        // The drive keeps files in a per-test temporary folder and is given Long.MAX_VALUE as its
        // limit, so the quota never stops the upload.
        DriveServer drive = new DriveServer(tmp.newFolder("drive"), Long.MAX_VALUE);
        try {
            BackupTestSupport.signIn(app, drive);
            NCService service = BackupTestSupport.bindService(app);
            SettingsManager.getInstance(app).getAppPrefs().setBackupEnabled(true);
            // With mobile data not allowed, the shot must wait while no Wi-Fi is reported.
            SettingsManager.getInstance(app).getShootSettings().setMobileDataAllowed(false);
            CameraActivity activity = CameraHost.launch(CameraHost.launcherIntent());

            activity.findViewById(R.id.btn_shoot).performClick();
            // The wait needs both the saved file and its history row with status 1, since the row
            // is written after the photo.
            CameraHost.awaitSaved(() -> CameraHost.savedPhoto() != null
                    && DownloadHistoryDb.existsWithStatus(app.getContentResolver(), CameraHost.savedPhoto().getPath(), 1));
            File shot = CameraHost.savedPhoto();
            assertTrue(DownloadHistoryDb.existsWithStatus(app.getContentResolver(), shot.getPath(), 1));
            File stored = drive.file(BackupTestSupport.USER, AppConstants.getUploadFolder() + shot.getName());
            // An empty sending-file name from the service's binder means no upload is in progress
            // while the shot waits.
            assertEquals("", NCServiceBinderStub.asInterface(service.onBind(null)).getSendingFile());
            assertFalse(stored.exists());

            // Wi-Fi comes back: the connectivity broadcast starts the backup service, as Android would
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // The broadcast is limited to the app's package, so only the app's own receivers get
            // the connectivity change.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
            // Idling the main looper delivers the broadcast; the receiver's startService call is
            // then recorded by the application shadow.
            shadowOf(Looper.getMainLooper()).idle();
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(NCService.class.getName(), start.getComponent().getClassName());
            // The service shadow does not run onStartCommand by itself, so the recorded intent is
            // passed in by hand, as the system would.
            service.onStartCommand(start, 0, 1);

            // Status 2 marks the row done; the wait lets the upload finish on its own thread.
            CameraHost.awaitSaved(() -> DownloadHistoryDb.existsWithStatus(app.getContentResolver(), shot.getPath(), 2));
            assertTrue(DownloadHistoryDb.existsWithStatus(app.getContentResolver(), shot.getPath(), 2));
            // Equal lengths, together with a successful decode, show the whole JPEG arrived on the
            // drive.
            assertEquals(shot.length(), stored.length());
            assertTrue(BitmapFactory.decodeFile(stored.getPath()) != null);
        } finally {
            drive.stop();
        }
    }
}
