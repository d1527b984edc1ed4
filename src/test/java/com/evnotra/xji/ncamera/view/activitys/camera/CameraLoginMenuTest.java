/*
 * A single test of the sign-in path from the camera. It signs out every account, resets the camera
 * setup and binds the backup service, then starts the camera screen and chooses the login menu
 * item. LoginScreensTest completes the sign-in on the screen that was started. The test then
 * checks that screen's class and that the account data shows the signed-in user.
 */
package com.evnotra.xji.ncamera.view.activitys.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.obbevia.service.BackupTestSupport;
import com.quanenix.app.ncamera.applogin.LoginScreensTest;
import com.quanenix.app.ncamera.applogin.NLoginSimpleBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The sign-in screen opens from the camera's menu and its result reaches the account. */
@RunWith(RobolectricTestRunner.class)
public class CameraLoginMenuTest {

    @Test
    public void theMenuOpensTheSignInScreenAndTakesItsResult() {
        // Starts signed out so the sign-in result, not an earlier session, sets the account.
        LoginScreensTest.signOutAll();
        CameraHost.install(100);
        BackupTestSupport.bindService(RuntimeEnvironment.getApplication());
        CameraActivity camera = CameraHost.start(CameraActivity.class, CameraHost.launcherIntent()).get();

        shadowOf(camera).clickMenuItem(R.id.menu_login);
        // Finds the screen the camera started for a result, signs in there and feeds the result
        // back to the camera.
        ShadowActivity.IntentForResult started = LoginScreensTest.signInOnTheScreenStartedBy(camera, "secret");

        assertEquals(NLoginSimpleBaseActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(SettingsManager.getInstance(camera).getAccountData().isLoggedIn());
        assertEquals("camuser", SettingsManager.getInstance(camera).getAccountData().getUserId());
    }
}
