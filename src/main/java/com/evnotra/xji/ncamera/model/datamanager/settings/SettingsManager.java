/*
 * Keeps one process-wide instance and builds each settings group once, passing itself. Every group
 * reads through prefs(), which opens the file by name on each call, so all groups see the same
 * stored values. Many getters return one shared object, so a change made under one name shows
 * under the others.
 */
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

    private Context context;
    private final AccountData account = new AccountData(this);
    /**
     * A second object over the same keys as account. It differs only in isLoggedIn, which reports
     * a login under way (state 1) rather than a finished one (state 2).
     */
    private final LoginSettings login = new LoginSettings(this);
    private final CacheData cache = new CacheData(this);
    private final SettingsStore store = new SettingsStore(this);
    private final AlbumPrefs albumPrefs = new AlbumPrefs(this);
    private final EventBannerPrefs eventBannerPrefs = new EventBannerPrefs(this);
    /**
     * Built without the manager, unlike the other groups.
     */
    private final ShareSettings shareSettings = new ShareSettings();

    /**
     * Looks the file up by name with the context that open last set, so after open replaces the
     * context every group reads through the new one. Either open or getInstance must run first,
     * because context starts null.
     */
    SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first call opens with the given context. Later calls ignore their argument and return
     * the same instance.
     */
    public static synchronized SettingsManager getInstance(Context context) {
        if (instance == null) {
            open(context);
        }
        return instance;
    }

    /**
     * Opens the stored settings for a starting application. Everyone holds the one instance, so
     * after a restart they all read what the new application opened.
     */
    public static synchronized void open(Context context) {
        // Prefers the application context so the static instance keeps the longer-lived context
        // rather than the caller's. Falls back to the given context when getApplicationContext
        // returns null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // An existing instance is kept and only its context is replaced, so groups and references
        // already handed out stay valid.
        if (instance == null) {
            instance = new SettingsManager();
        }
        instance.context = app;
    }

    public static String getStoragePath(Context context) {
        return getInstance(context).store.getStoragePath();
    }

    /**
     * Returns 0 when the package manager cannot find this app's own package.
     */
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

    public LoginSettings getLoginSettings() {
        return login;
    }

    public LoginSettings getLoginPrefs() {
        return login;
    }

    public LoginSettings getAccountSettings() {
        return login;
    }

    public LoginSettings getAccount() {
        return login;
    }

    public LoginSettings getSettings() {
        return login;
    }

    /**
     * getState and getAutoOptions return the account group, whose isLoggedIn means a finished
     * login, unlike the login-group getters above.
     */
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
