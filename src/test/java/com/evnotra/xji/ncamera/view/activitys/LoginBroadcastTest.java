/*
 * Checks that the settings screen follows account changes made through the login manager
 * singleton, not through the screen itself. openSettings registers the binder of a
 * Robolectric-built backup service, so that binding from the application resolves to it. It then
 * sets up the settings activity and drains the main looper. Each test triggers a login, a login
 * start or a logout and idles the main looper again. Only then does it check the stored account
 * data, DataManager readiness and the account text view.
 */
package com.evnotra.xji.ncamera.view.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.settings.AccountData;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.activitys.setting.MainSettingActivity;
import com.nhn.android.naver.login.LoginAccountManager;
import com.obbevia.service.NCService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A login and a logout made through the sign-in SDK reach the screen that is open. */
@RunWith(RobolectricTestRunner.class)
public class LoginBroadcastTest {

    /** The settings screen, bound to the backup service as on a device. */
    static MainSettingActivity openSettings() {
        // setComponentNameAndServiceForBindService makes a bindService for that component return
        // this binder; the service is only created, never started.
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, NCService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(NCService.class, bind).create().get().onBind(bind));
        MainSettingActivity screen = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
        // Robolectric delivers onServiceConnected through the main looper, so idling here lets the
        // screen see the service before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void aLoginAndALogoutReachTheOpenScreen() {
        MainSettingActivity screen = openSettings();
        TextView account = screen.findViewById(R.id.nc_setting_naver_account_comment);
        // Before any login the account line shows the signed-out string resource.
        String signedOut = screen.getString(R.string.nc_setting_naver_account_comment);
        assertEquals(signedOut, account.getText().toString());

        // what the login screen does
        LoginAccountManager.getBaseInstance().login("kim", "secret", true, LoginAccountManager.LoginType.NormalLogin);
        // Idling runs whatever the login posted to the main thread, so the stored data and the
        // screen text can be checked afterwards.
        shadowOf(Looper.getMainLooper()).idle();

        AccountData stored = SettingsManager.getInstance(screen).getAccountData();
        assertTrue(DataManager.isReady());
        assertEquals("kim", stored.getUserId());
        assertTrue(stored.getCookie().contains("NID_SES="));
        // Once the login has completed, the login settings' isLoggedIn flag is expected to read
        // false while the account data stays stored.
        assertFalse(SettingsManager.getInstance(screen).getLoginSettings().isLoggedIn());
        assertEquals("kim", account.getText().toString());

        // Logout goes through the screen's controller and takes the screen as its argument.
        screen.getController().logout(screen);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(DataManager.isReady());
        // After logout the account line returns to the signed-out string.
        assertEquals(signedOut, account.getText().toString());
    }

    @Test
    public void aLoginUnderWayBlocksTheMenusAndAFailedOneLeavesTheUserSignedOut() {
        MainSettingActivity screen = openSettings();
        SettingsManager settings = SettingsManager.getInstance(screen);
        // Calling onLoginStarted directly raises the start event with no real login; it must mark
        // the prefs logged in and the settings busy while DataManager stays not ready.
        screen.getController().loginEventListener.onLoginStarted(0);
        assertTrue(settings.getLoginPrefs().isLoggedIn());
        assertTrue(settings.getLoginSettings().isBusy());
        assertFalse(DataManager.isReady());

        // An empty password is expected to make this login fail.
        LoginAccountManager.getBaseInstance().login("kim", "", false, LoginAccountManager.LoginType.NormalLogin);
        shadowOf(Looper.getMainLooper()).idle();

        // The failure must clear the login block, and the user stays signed out.
        assertFalse(settings.getSettings().isLoginBlocked());
        assertFalse(DataManager.isReady());
        assertEquals(screen.getString(R.string.nc_setting_naver_account_comment),
                ((TextView) screen.findViewById(R.id.nc_setting_naver_account_comment)).getText().toString());
    }
}
