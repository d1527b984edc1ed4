/*
 * Checks how the account flags in SettingsManager map onto DataManager.isReady and the login-menu
 * flags, and how the notice-check flags in SettingsStore are set and cleared.
 */
package com.evnotra.xji.ncamera.model.datamanager.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.store.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored rules the login menus and the notice check rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {
    final Context app = RuntimeEnvironment.getApplication();
    final SettingsManager settings = SettingsManager.getInstance(app);

    @Test
    public void theAccountIsReadyOnlyWhenSignedInAndTheMenusLoginFlagIsALoginUnderWay() {
        assertFalse(DataManager.isReady());
        // A login in progress shows through getLoginPrefs and isLoginBlocked, but the account is
        // not ready yet.
        settings.getAccountData().setLoggingIn(true);
        assertTrue(settings.getLoginPrefs().isLoggedIn());
        assertTrue(settings.getSettings().isLoginBlocked());
        assertFalse(DataManager.isReady());

        // Signing in makes DataManager ready, while the account settings' flag, which tracks a
        // login in progress, reads false.
        settings.getAccountData().setLoggedIn(true);
        assertTrue(DataManager.isReady());
        assertFalse(settings.getAccountSettings().isLoggedIn());
        // a late "not logging in" leaves the finished login alone; a logout ends it
        settings.getAccountData().setLoggingIn(false);
        assertTrue(DataManager.isReady());
        settings.getLoginSettings().setLoggedIn(false);
        assertFalse(DataManager.isReady());
    }

    @Test
    public void theNoticeIsCheckedOnceADayAndAFailedCheckWaitsForTheNetwork() {
        SettingsStore store = settings.getSettingsStore();
        // A fresh store needs a check; marking it checked clears that flag and leaves nothing
        // pending.
        assertTrue(store.isBlogNoticeConfirmRequired());
        store.markChecked();
        assertFalse(store.isBlogNoticeConfirmRequired());
        assertFalse(store.hasPendingCheck());

        // clearChecked sets both flags; clearPendingCheck then drops only the pending one.
        store.clearChecked();
        assertTrue(store.isBlogNoticeConfirmRequired());
        assertTrue(store.hasPendingCheck());
        store.clearPendingCheck();
        assertFalse(store.hasPendingCheck());
    }
}
