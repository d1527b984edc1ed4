package com.evnotra.xji.ncamera.model.datamanager.store;

import android.graphics.Rect;

import com.evnotra.xji.ncamera.model.datamanager.settings.PrefsGroup;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;

import java.util.Calendar;

/**
 * The app's own settings: shooting, camera, storage, backup, guides and notices. SettingsManager
 * hands this one group out under each name its callers use (getShootSettings, getCameraSettings,
 * getCameraPrefs, getFlashSettings, getConfig, getOptions, getStoragePrefs, getCurrentSettings,
 * getPreferences, getAppPrefs, getBackupManager, getCaptureOptions), so a setting
 * written under one name is read back under the others.
 */
public class SettingsStore extends PrefsGroup {
    private static final String GPS = "gps";
    private static final String STORAGE_PATH = "storage_path";
    private static final String SD_CARD = "use_sd_card";
    private static final String SHOOT_CONFIRM = "shoot_confirm";
    private static final String GO_TO_FILTER = "go_to_filter";
    private static final String SELF_SHOOTING = "self_shooting";
    private static final String GRID_GUIDE = "grid_guide";
    private static final String MOBILE_DATA = "mobile_data";
    private static final String NOTICE_SEQ = "notice_seq";
    private static final String NOTICE_CHECK_DAY = "notice_check_day";
    private static final String NOTICE_PENDING = "notice_pending";

    /** A picture or preview size in pixels. */
    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public Rect getRect() {
            return new Rect(0, 0, width, height);
        }
    }

    public SettingsStore(SettingsManager manager) {
        super(manager);
    }

    /* ---- guides: bit 1 camera, 2 preview, 4 album; a set bit means the guide is still due ---- */
    public int getFlags() {
        return prefs().getInt("guide_flags", 7);
    }

    public void setFlags(int flags) {
        put("guide_flags", flags);
    }

    public int getGuideFlags() {
        return getFlags();
    }

    public void setGuideFlags(int flags) {
        setFlags(flags);
    }

    public boolean isFirstStart() {
        return prefs().getBoolean("first_start", true);
    }

    public boolean isBackupGuideNeeded() {
        return !getBoolean("backup_guide_shown");
    }

    public void setBackupGuideShown() {
        put("backup_guide_shown", true);
    }

    /* ---- cloud backup ---- */
    public boolean isBackupEnabled() {
        return getBoolean(BACKUP);
    }

    public void setBackupEnabled(boolean enabled) {
        put(BACKUP, enabled);
    }

    public boolean isNDriveAutoSave() {
        return isBackupEnabled();
    }

    public void setNDriveAutoSave(boolean enabled) {
        setBackupEnabled(enabled);
    }

    public boolean isBackupOn() {
        return isBackupEnabled();
    }

    public boolean isAutoUploadEnabled() {
        return isBackupEnabled();
    }

    public boolean isUploadEnabled() {
        return isBackupEnabled();
    }

    /** As getCaptureOptions(): backup of new shots is on. */
    public boolean isEnabled() {
        return isBackupEnabled();
    }

    /** Backup may use mobile data, not only Wi-Fi. */
    public boolean isMobileDataAllowed() {
        return getBoolean(MOBILE_DATA);
    }

    public void setMobileDataAllowed(boolean allowed) {
        put(MOBILE_DATA, allowed);
    }

    /* ---- shooting ---- */
    public boolean isShootConfirm() {
        return getBoolean(SHOOT_CONFIRM);
    }

    public void setShootConfirm(boolean on) {
        put(SHOOT_CONFIRM, on);
    }

    public boolean isReviewEnabled() {
        return isShootConfirm();
    }

    public boolean isGoToFilter() {
        return getBoolean(GO_TO_FILTER);
    }

    public void setGoToFilter(boolean on) {
        put(GO_TO_FILTER, on);
    }

    public boolean isFilterEnabled() {
        return isGoToFilter();
    }

    /** A shot opens in the editor when this is on. */
    public boolean isEditEnabled() {
        return getBoolean("edit_after_shoot");
    }

    public boolean isTimerEnabled() {
        return getBoolean(TIMER);
    }

    public void setTimerEnabled(boolean on) {
        put(TIMER, on);
    }

    public boolean isSelfTimer() {
        return isTimerEnabled();
    }

    public void setDelayOn(boolean on) {
        setTimerEnabled(on);
    }

    public int getTimerDelay() {
        return prefs().getInt(TIMER_SECONDS, 3);
    }

    public void setTimerDelay(int seconds) {
        put(TIMER_SECONDS, seconds);
    }

    public boolean isTouchShoot() {
        return getBoolean(TOUCH);
    }

    public boolean isTouchMsgEnabled() {
        return isTouchShoot();
    }

    public boolean isTapShotEnabled() {
        return isTouchShoot();
    }

    /** The shutter takes the next shot as soon as one is handled. */
    public boolean isShutterReady() {
        return true;
    }

    /** Percent of full screen brightness; -1 follows the device. */
    public int getBrightness() {
        return prefs().getInt(BRIGHTNESS, -1);
    }

    public void setBrightness(int brightness) {
        put(BRIGHTNESS, brightness);
    }

    public boolean isGpsEnabled() {
        return getBoolean(GPS);
    }

    public void setGpsEnabled(boolean on) {
        put(GPS, on);
    }

    public void setLocationTagging(boolean on) {
        setGpsEnabled(on);
    }

    /** No location is kept among the settings, so there is nothing to clear. */
    public void clearLocationInfo() {
    }

    /* ---- camera ---- */
    public int getCameraId() {
        return prefs().getInt("camera_id", 0);
    }

    public void setCameraId(int cameraId) {
        put("camera_id", cameraId);
    }

    public String getFlashMode() {
        return prefs().getString("flash_mode", "off");
    }

    public void setFlashMode(String mode) {
        put("flash_mode", mode);
    }

    public boolean isSelfShootingOn() {
        return getBoolean(SELF_SHOOTING);
    }

    public void setSelfShootingOn(boolean on) {
        put(SELF_SHOOTING, on);
    }

    /** The mirror flag a shot is taken with: the self-shooting setting. */
    public boolean getResolution() {
        return isSelfShootingOn();
    }

    public boolean isGridGuideOn() {
        return getBoolean(GRID_GUIDE);
    }

    public void setGridGuideOn(boolean on) {
        put(GRID_GUIDE, on);
    }

    public boolean isGuideLineOn() {
        return isGridGuideOn();
    }

    public Size getPictureSize() {
        return new Size(prefs().getInt("picture_width", 1280), prefs().getInt("picture_height", 960));
    }

    public void setPictureSize(int width, int height) {
        put("picture_width", width);
        put("picture_height", height);
    }

    public Rect getTargetRect() {
        return getPictureSize().getRect();
    }

    public Size getPreviewSize() {
        return new Size(640, 480);
    }

    public int getVideoMode() {
        return prefs().getInt("video_mode", 0);
    }

    /* ---- storage ---- */
    public String getStoragePath() {
        return prefs().getString(STORAGE_PATH, "");
    }

    public void setStoragePath(String path) {
        put(STORAGE_PATH, path);
    }

    public String getSavePath() {
        return getStoragePath();
    }

    public void setSavePath(String path) {
        setStoragePath(path);
    }

    /** Whether new files prefer the external SD card. */
    public boolean getStorageType() {
        return getBoolean(SD_CARD);
    }

    public boolean isSdCardEnabled() {
        return getStorageType();
    }

    public boolean isUseDefaultPath() {
        return getStorageType();
    }

    public String getLastStampTab() {
        return prefs().getString("last_stamp_tab", null);
    }

    public void putLastStampTab(String tab) {
        put("last_stamp_tab", tab);
    }

    /* ---- notices ---- */
    public int getLastShownSeq() {
        return prefs().getInt(NOTICE_SEQ, 0);
    }

    public void setLastShownSeq(int seq) {
        put(NOTICE_SEQ, seq);
    }

    public int getLastSeq() {
        return getLastShownSeq();
    }

    private static int today() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
    }

    /** The notice is checked at most once a day. */
    public boolean isBlogNoticeConfirmRequired() {
        return prefs().getInt(NOTICE_CHECK_DAY, 0) != today();
    }

    public void markChecked() {
        put(NOTICE_CHECK_DAY, today());
    }

    /** A check that failed is undone and waits for the network to come back. */
    public void clearChecked() {
        put(NOTICE_CHECK_DAY, 0);
        put(NOTICE_PENDING, true);
    }

    public boolean hasPendingCheck() {
        return getBoolean(NOTICE_PENDING);
    }

    public void clearPendingCheck() {
        put(NOTICE_PENDING, false);
    }

    public boolean hasNewNotice() {
        return getBoolean("new_notice");
    }

    public void setNewNotice(boolean on) {
        put("new_notice", on);
    }

    /** The app version of the last launch. */
    public void setAppVersion(String version) {
        put("app_version", version);
    }
}
