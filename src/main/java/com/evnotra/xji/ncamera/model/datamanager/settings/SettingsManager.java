package com.evnotra.xji.ncamera.model.datamanager.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.evnotra.xji.ncamera.model.datamanager.prefs.AlbumPrefs;
import com.evnotra.xji.ncamera.model.datamanager.store.SettingsStore;

/**
 * The app's stored settings, one SharedPreferences file behind all of its groups. Callers reach
 * the same group under several names (see PrefsGroup), so each setting is one stored value.
 */
public class SettingsManager {
    public static final String PREFS_NAME = "ncamera_settings";
    private static SettingsManager instance;

    private final Context context;
    private final AccountData account;
    private final CacheData cache;
    private final SettingsStore store;
    private final AlbumPrefs albumPrefs;
    private final EventBannerPrefs eventBannerPrefs;
    private final ShareSettings shareSettings = new ShareSettings();

    private SettingsManager(Context context) {
        this.context = context;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        account = new AccountData(prefs);
        cache = new CacheData(prefs);
        store = new SettingsStore(prefs);
        albumPrefs = new AlbumPrefs(prefs);
        eventBannerPrefs = new EventBannerPrefs(prefs);
    }

    /** One instance per application; a new application (a restart) opens the stored file anew. */
    public static synchronized SettingsManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new SettingsManager(app);
        }
        return instance;
    }

    public static String getStoragePath(Context context) {
        return getInstance(context).store.getStoragePath();
    }

    public int getAppVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public SettingsStore.Size getPictureSize() {
        return store.getPictureSize();
    }

    public AccountData getAccountData() {
        return account;
    }

    public AccountData getLoginSettings() {
        return account;
    }

    public AccountData getLoginPrefs() {
        return account;
    }

    public AccountData getAccountSettings() {
        return account;
    }

    public AccountData getAccount() {
        return account;
    }

    public AccountData getSettings() {
        return account;
    }

    public AccountData getState() {
        return account;
    }

    public AccountData getAutoOptions() {
        return account;
    }

    public CacheData getCacheData() {
        return cache;
    }

    public CacheData getDisplaySettings() {
        return cache;
    }

    public SettingsStore getSettingsStore() {
        return store;
    }

    public SettingsStore getShootSettings() {
        return store;
    }

    public SettingsStore getCameraSettings() {
        return store;
    }

    public SettingsStore getCameraPrefs() {
        return store;
    }

    public SettingsStore getFlashSettings() {
        return store;
    }

    public SettingsStore getConfig() {
        return store;
    }

    public SettingsStore getOptions() {
        return store;
    }

    public SettingsStore getStoragePrefs() {
        return store;
    }

    public SettingsStore getCurrentSettings() {
        return store;
    }

    public SettingsStore getPreferences() {
        return store;
    }

    public SettingsStore getAppPrefs() {
        return store;
    }

    public SettingsStore getBackupManager() {
        return store;
    }

    public SettingsStore getCaptureOptions() {
        return store;
    }

    public SettingsStore getClientInfo() {
        return store;
    }

    public AlbumPrefs getAlbumPrefs() {
        return albumPrefs;
    }

    public EventBannerPrefs getEventBannerPrefs() {
        return eventBannerPrefs;
    }

    public EventBannerPrefs getEventSettings() {
        return eventBannerPrefs;
    }

    public ShareSettings getShareSettings() {
        return shareSettings;
    }
}
