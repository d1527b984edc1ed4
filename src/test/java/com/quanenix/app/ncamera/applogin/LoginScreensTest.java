/*
 * Drives the sign-in screens from the settings screen under Robolectric and checks that a sign-in
 * result reaches the account data and that the logout dialog clears the session. The helpers take
 * the activity the opener started for a result and build that screen from the same intent. They
 * then type a user ID and password, press the login button and, when the screen finishes, hand its
 * result code and data back to the opener. The login manager is a process-wide singleton, so each
 * test first removes every stored ID. The main looper is idled after actions so posted callbacks
 * run before the checks.
 */
package com.quanenix.app.ncamera.applogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.settings.AccountData;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.activitys.setting.MainSettingActivity;
import com.nhn.android.naver.login.LoginAccountManager;
import com.obbevia.service.BackupTestSupport;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    /**
     * The same singleton the screens use, so what a screen does to it can be checked here.
     */
    private final LoginAccountManager manager = LoginAccountManager.getBaseInstance();
    private AccountData account;

    @Before
    public void setUp() {
        signOutAll();
        // The settings' account data, read after each sign-in to see whether the result reached
        // the app.
        account = SettingsManager.getInstance(RuntimeEnvironment.getApplication()).getAccountData();
        BackupTestSupport.bindService(RuntimeEnvironment.getApplication());
    }

    /** Opens the sign-in screen the settings start, signs in there and hands its result back. */
    private ShadowActivity.IntentForResult signInFromSettings(MainSettingActivity settings, String password) {
        settings.onClickNaverAccount(null);
        return signInOnTheScreenStartedBy(settings, password);
    }

    /** Signs in on the sign-in screen that opener started and hands its result back to opener. */
    public static ShadowActivity.IntentForResult signInOnTheScreenStartedBy(Activity opener, String password) {
        ShadowActivity.IntentForResult started = shadowOf(opener).getNextStartedActivityForResult();
        // The started intent decides the screen to build: the simple sign-in class when its name
        // matches, otherwise the base screen; both extend the base type whose imageView is filled
        // below.
        Class<? extends NSimpleLoginBaseActivity> type = started.intent.getComponent().getClassName()
                .equals(NLoginSimpleLoginActivity.class.getName()) ? NLoginSimpleLoginActivity.class : NLoginSimpleBaseActivity.class;
        NSimpleLoginBaseActivity screen = Robolectric.buildActivity(type, started.intent).setup().get();
        screen.imageView.setIdText("camuser");
        screen.imageView.setPwText(password);
        screen.findViewById(R.id.loginBt).performClick();
        // A screen still open after the press has no result to return, so nothing is passed back
        // to the opener in that case.
        if (screen.isFinishing()) {
            shadowOf(opener).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /** The sign-in stand-in outlives one test: start signed out with no stored ID. */
    public static void signOutAll() {
        LoginAccountManager manager = LoginAccountManager.getBaseInstance();
        // Walks a copy, so each removal does not alter the list being iterated.
        for (String id : new ArrayList<String>(manager.getAccountList())) {
            manager.removeSharedAccount(id);
        }
    }

    @Test
    public void theSignInScreensOpenFromTheSettingsAndReturnTheirResult() {
        MainSettingActivity settings = Robolectric.buildActivity(MainSettingActivity.class).setup().get();

        // An empty password must leave the account signed out; the base screen opens with request
        // code 4.
        ShadowActivity.IntentForResult first = signInFromSettings(settings, "");
        assertEquals(NLoginSimpleBaseActivity.class.getName(), first.intent.getComponent().getClassName());
        assertEquals(4, first.requestCode);
        assertFalse(account.isLoggedIn());

        ShadowActivity.IntentForResult second = signInFromSettings(settings, "secret");
        assertEquals(NLoginSimpleBaseActivity.class.getName(), second.intent.getComponent().getClassName());
        assertTrue(account.isLoggedIn());
        assertEquals("camuser", account.getUserId());
        assertEquals(manager.getCookie(), account.getCookie());

        // with a stored ID the simple sign-in screen opens, the ID filled in
        manager.requestLogout();
        // Lets the logout callback reach the account data before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(account.isLoggedIn());
        // The ID stored by the earlier sign-in survives the logout, so this time the simple screen
        // opens, with request code 3.
        ShadowActivity.IntentForResult third = signInFromSettings(settings, "secret");
        assertEquals(NLoginSimpleLoginActivity.class.getName(), third.intent.getComponent().getClassName());
        assertEquals(3, third.requestCode);
        assertTrue(account.isLoggedIn());
    }

    @Test
    public void theLogoutDialogSignsOutAndCanRemoveTheSimpleSignInId() {
        MainSettingActivity settings = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
        // Signs in through the manager with simple sign-in, which stores the ID that the dialog's
        // checkbox can delete.
        manager.login("camuser", "secret", true, LoginAccountManager.LoginType.SimpleLogin);
        shadowOf(Looper.getMainLooper()).idle();

        ((Controller) settings.getApplication()).logout(settings);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.item_delete_checkbox)).setChecked(true);
        // The delete box is ticked before confirming, so the logout also removes the stored ID and
        // the account list ends empty.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(manager.isLoggedIn());
        assertTrue(manager.getAccountList().isEmpty());
        assertFalse(account.isLoggedIn());
        // Only the start of the toast text is compared.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("간편 로그인 아이디가 삭제되었습니다."));
    }
}
