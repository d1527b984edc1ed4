package com.evnotra.xji.ncamera.ndrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListAdapter;

import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.view.activitys.setting.MainSettingActivity;
import com.obbevia.service.BackupTestSupport;

import driveserver.DriveServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NdriveFolderListerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theBackupFolderPickerListsTheDrivesFolders() throws Exception {
        Controller app = (Controller) RuntimeEnvironment.getApplication();
        DriveServer drive = new DriveServer(tmp.newFolder("drive"), 1000000);
        try {
            BackupTestSupport.signIn(app, drive);
            BackupTestSupport.bindService(app);
            assertTrue(drive.file(BackupTestSupport.USER, "/NaverCamera").mkdirs());
            assertTrue(drive.file(BackupTestSupport.USER, "/Trips").mkdirs());
            new FileOutputStream(drive.file(BackupTestSupport.USER, "/notes.txt")).close();

            MainSettingActivity settings = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
            settings.onClickSelectNdriveFolder(null);
            BackupTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);

            ListAdapter folders = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < folders.getCount(); i++) {
                names.add(((Credential) folders.getItem(i)).getToken());
            }
            names.sort(null);
            assertEquals("[NaverCamera, Trips]", names.toString());
        } finally {
            drive.stop();
        }
    }
}
