package com.evnotra.xji.ncamera.view.activitys.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.TestHost;
import com.evnotra.xji.ncamera.common.util.DownloadHistoryDb;
import com.evnotra.xji.ncamera.constants.AppConstants;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.obbevia.service.BackupTestSupport;

import driveserver.DriveServer;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Issue 4: a shot taken with the cloud auto-save on is queued by the camera and lands on the drive. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.class, TestHost.DeviceEnvironment.class})
public class ShotBackupTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aShotWithAutoSaveOnArrivesOnTheDriveAndItsRowGoesFromWaitingToDone() throws Exception {
        Controller app = (Controller) RuntimeEnvironment.getApplication();
        CameraHost.install(100);
        DriveServer drive = new DriveServer(tmp.newFolder("drive"), Long.MAX_VALUE);
        try {
            BackupTestSupport.signIn(app, drive);
            BackupTestSupport.bindService(app);
            SettingsManager.getInstance(app).getAppPrefs().setBackupEnabled(true);
            CameraActivity activity = CameraHost.launch(CameraHost.launcherIntent());

            activity.findViewById(R.id.btn_shoot).performClick();
            CameraHost.awaitSaved(() -> CameraHost.savedPhoto() != null
                    && DownloadHistoryDb.existsWithStatus(app.getContentResolver(), CameraHost.savedPhoto().getPath(), 2));

            File shot = CameraHost.savedPhoto();
            assertTrue(DownloadHistoryDb.existsWithStatus(app.getContentResolver(), shot.getPath(), 2));
            File stored = drive.file(BackupTestSupport.USER, AppConstants.getUploadFolder() + shot.getName());
            assertEquals(shot.length(), stored.length());
            assertTrue(BitmapFactory.decodeFile(stored.getPath()) != null);
        } finally {
            drive.stop();
        }
    }
}
