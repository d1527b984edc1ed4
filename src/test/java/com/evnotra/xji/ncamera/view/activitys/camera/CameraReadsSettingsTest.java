package com.evnotra.xji.ncamera.view.activitys.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.view.activitys.setting.StorageFileListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** Issue 14: the storage folder chosen on the settings' folder screen is where the camera saves. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class CameraReadsSettingsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        CameraHost.install(100);
    }

    private CameraActivity shoot() {
        CameraActivity camera = CameraHost.start(CameraActivity.class, CameraHost.launcherIntent()).get();
        CameraHost.surfacesCreated(camera.getWindow().getDecorView());
        CameraHost.focused();
        CameraHost.idle(400);
        camera.findViewById(R.id.btn_shoot).performClick();
        CameraHost.idle(100);
        return camera;
    }

    @Test
    public void theNextShotIsSavedInTheChosenStorageFolder() {
        File trips = new File(Environment.getExternalStorageDirectory(), "Trips");
        trips.mkdirs();
        StorageFileListActivity folders = CameraHost.start(StorageFileListActivity.class,
                new Intent(context, StorageFileListActivity.class).putExtra("CurrentPath", trips.getPath())).get();
        folders.findViewById(R.id.current_storage_folder_save).performClick();

        shoot();
        File chosen = new File(trips, "SnapAlbum");
        CameraHost.awaitSaved(() -> chosen.list().length == 1);
        assertEquals(1, chosen.list().length);
        assertTrue(chosen.list()[0].matches("P\\d{6}_\\d{6}\\.jpg"));
    }
}
