package com.evnotra.xji.ncamera.model.datamanager.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.store.SettingsStore;
import com.evnotra.xji.ncamera.view.activitys.setting.SettingsHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A setting written under one of its names is read back under the others. */
@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {
    final Context app = RuntimeEnvironment.getApplication();
    final SettingsManager settings = SettingsManager.getInstance(app);

    @Test
    public void eachSettingIsOneStoredValueWhateverNameWritesIt() {
        assertEquals(-1, settings.getCacheData().getScreenBrightness());
        settings.getShootSettings().setBrightness(60);
        assertEquals(60, settings.getCacheData().getScreenBrightness());
        assertEquals(60, settings.getDisplaySettings().getScreenBrightness());

        settings.getPreferences().setStoragePath("/sdcard/Pictures/SnapAlbum");
        assertEquals("/sdcard/Pictures/SnapAlbum", settings.getShootSettings().getStoragePath());
        assertEquals("/sdcard/Pictures/SnapAlbum", settings.getStoragePrefs().getSavePath());
        assertEquals("/sdcard/Pictures/SnapAlbum", SettingsManager.getStoragePath(app));

        settings.getShootSettings().setNDriveAutoSave(true);
        assertTrue(settings.getAppPrefs().isBackupEnabled());
        assertTrue(settings.getAccount().isBackupEnabled());
        assertTrue(settings.getConfig().isAutoUploadEnabled());
        assertTrue(settings.getCaptureOptions().isEnabled());

        SettingsHub.getSettings().setAlwaysOn(true);
        assertTrue(settings.getShootSettings().isMobileDataAllowed());

        settings.getCacheData().setTimerEnabled(true);
        settings.getCacheData().setTimerSeconds(5);
        assertTrue(settings.getShootSettings().isSelfTimer());
        assertEquals(5, settings.getShootSettings().getTimerDelay());
        settings.getCacheData().setTouchEnabled(true);
        assertTrue(settings.getShootSettings().isTouchShoot());

        settings.getFlashSettings().setFlashMode("torch");
        assertEquals("torch", settings.getCameraSettings().getFlashMode());
        assertEquals("torch", settings.getCameraPrefs().getFlashMode());

        settings.getShootSettings().setLocationTagging(true);
        assertTrue(settings.getConfig().isGpsEnabled());

        settings.getAppPrefs().setFlags(settings.getAppPrefs().getFlags() & ~4);
        assertEquals(3, settings.getSettingsStore().getFlags());
        assertEquals(3, settings.getConfig().getGuideFlags());

        settings.getCameraSettings().setPictureSize(2048, 1536);
        assertEquals(2048, settings.getPictureSize().getRect().width());
        assertEquals(1536, settings.getCameraSettings().getTargetRect().height());
    }

    @Test
    public void theAccountIsReadyOnlyWhenSignedInAndTheMenusLoginFlagIsALoginUnderWay() {
        assertFalse(DataManager.isReady());
        settings.getAccountData().setLoggingIn(true);
        assertTrue(settings.getLoginPrefs().isLoggedIn());
        assertTrue(settings.getSettings().isLoginBlocked());
        assertFalse(DataManager.isReady());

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
        assertTrue(store.isBlogNoticeConfirmRequired());
        store.markChecked();
        assertFalse(store.isBlogNoticeConfirmRequired());
        assertFalse(store.hasPendingCheck());

        store.clearChecked();
        assertTrue(store.isBlogNoticeConfirmRequired());
        assertTrue(store.hasPendingCheck());
        store.clearPendingCheck();
        assertFalse(store.hasPendingCheck());
    }
}
