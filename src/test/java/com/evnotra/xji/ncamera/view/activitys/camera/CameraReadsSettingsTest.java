/*
 * Tests that a setting changed on a settings screen takes effect on the camera's next shot. Each
 * test first opens the settings or storage screen and taps an option, then launches the camera
 * from the launcher and shoots. It then waits for the screen the camera opens or for the file it
 * saves. setUp gives each test fresh cameras and 100 MB of free storage.
 */
package com.evnotra.xji.ncamera.view.activitys.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.TestHost;
import com.evnotra.xji.ncamera.view.activitys.filter.FilterSelectActivity;
import com.evnotra.xji.ncamera.view.activitys.preview.PreviewActivity;
import com.evnotra.xji.ncamera.view.activitys.setting.MainSettingActivity;
import com.evnotra.xji.ncamera.view.activitys.setting.StorageFileListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** What the settings screens set is what the camera does with the next shot. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.class, TestHost.DeviceEnvironment.class})
public class CameraReadsSettingsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        CameraHost.install(100);
    }

    // Launches the camera, clicks the shutter and runs 100 ms of looper time; the save itself is
    // awaited by the caller.
    private CameraActivity shoot() {
        CameraActivity camera = CameraHost.launch(CameraHost.launcherIntent());
        camera.findViewById(R.id.btn_shoot).performClick();
        CameraHost.idle(100);
        return camera;
    }

    /** Waits for the camera to open the screen, dropping the others it opens meanwhile. */
    private static boolean opens(Activity camera, Class<?> screen) {
        // A one-element array so the lambda can record the match.
        boolean[] seen = {false};
        CameraHost.awaitSaved(() -> {
            // Drains every started intent on each poll, since the camera may start other screens
            // before or after the awaited one.
            for (Intent i = shadowOf(camera).getNextStartedActivity(); i != null; i = shadowOf(camera).getNextStartedActivity()) {
                seen[0] |= i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName());
            }
            return seen[0];
        });
        return seen[0];
    }

    private void tapSetting(int checkBox) {
        // Starts the settings screen and clicks the row holding the checkbox rather than the
        // checkbox itself.
        Activity settings = CameraHost.start(MainSettingActivity.class, new Intent(context, MainSettingActivity.class)).get();
        ((View) settings.findViewById(checkBox).getParent()).performClick();
    }

    @Test
    public void shotConfirmShowsTheShot() {
        tapSetting(R.id.nc_setting_shoot_confirm);
        assertTrue(opens(shoot(), PreviewActivity.class));
    }

    @Test
    public void goToFilterOpensTheFiltersOnTheShot() {
        tapSetting(R.id.nc_setting_shoot_gotofilter);
        assertTrue(opens(shoot(), FilterSelectActivity.class));
    }

    @Test
    public void theNextShotIsSavedInTheChosenStorageFolder() {
        File trips = new File(Environment.getExternalStorageDirectory(), "Trips");
        trips.mkdirs();
        // Opens the folder list at Trips and saves that folder as the storage choice.
        StorageFileListActivity folders = CameraHost.start(StorageFileListActivity.class,
                new Intent(context, StorageFileListActivity.class).putExtra("CurrentPath", trips.getPath())).get();
        folders.findViewById(R.id.current_storage_folder_save).performClick();

        shoot();
        // The chosen folder gets a SnapAlbum subfolder, where the next shot must land as a single
        // file named like the camera's other photos.
        File chosen = new File(trips, "SnapAlbum");
        CameraHost.awaitSaved(() -> chosen.list().length == 1);
        assertEquals(1, chosen.list().length);
        assertTrue(chosen.list()[0].matches("P\\d{6}_\\d{6}\\.jpg"));
    }
}
