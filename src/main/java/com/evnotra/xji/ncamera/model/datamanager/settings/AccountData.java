package com.evnotra.xji.ncamera.model.datamanager.settings;

/**
 * The signed-in account: what the login screens and the login listener copy in, and what the
 * cloud drive calls read. Its logged-in flag is the state that DataManager.isReady() reports
 * (getState()).
 */
public class AccountData extends PrefsGroup {

    AccountData(SettingsManager manager) {
        super(manager);
    }

    public boolean isLoggedIn() {
        return getBoolean(LOGGED_IN);
    }

    public void setLoggedIn(boolean loggedIn) {
        put(LOGGED_IN, loggedIn);
    }

    /** Ready for the cloud drive: signed in. */
    public boolean isReady() {
        return isLoggedIn();
    }

    /** A login is under way: set when it starts, cleared when it ends or the user logs out. */
    public void setLoggingIn(Boolean loggingIn) {
        put(LOGGING_IN, loggingIn.booleanValue());
    }

    public void setLoginFlag(boolean loggingIn) {
        put(LOGGING_IN, loggingIn);
    }

    public void setLoginChecked(Boolean loggingIn) {
        setLoggingIn(loggingIn);
    }

    public void setLoginRequired(Boolean loggingIn) {
        setLoggingIn(loggingIn);
    }

    public void setNeedsRelogin(Boolean loggingIn) {
        setLoggingIn(loggingIn);
    }

    public boolean isBusy() {
        return getBoolean(LOGGING_IN);
    }

    public boolean isLoginBlocked() {
        return isBusy();
    }

    public String getUserId() {
        return prefs().getString("user_id", "");
    }

    public void setUserId(String userId) {
        put("user_id", userId);
    }

    public String getAccountId() {
        return getUserId();
    }

    public String getAccountName() {
        return getUserId();
    }

    public boolean isAutoLogin() {
        return getBoolean(AUTO_LOGIN);
    }

    public boolean isAutoLoginEnabled() {
        return isAutoLogin();
    }

    public void setAutoLogin(boolean autoLogin) {
        put(AUTO_LOGIN, autoLogin);
    }

    /** As getAutoOptions(): true when auto-login is off. */
    public boolean isDisabled() {
        return !isAutoLogin();
    }

    public String getCookie() {
        return prefs().getString("cookie", "");
    }

    public void setCookie(String cookie) {
        put("cookie", cookie);
    }

    public String getUserIdx() {
        return prefs().getString("user_idx", "");
    }

    public void setUserIdx(String userIdx) {
        put("user_idx", userIdx);
    }

    public String getCmsDomain() {
        return prefs().getString("cms_domain", "");
    }

    public void setCmsDomain(String cmsDomain) {
        put("cms_domain", cmsDomain);
    }

    public boolean isBackupEnabled() {
        return getBoolean(BACKUP);
    }

    /** The file the backup service is sending now; "" when none. */
    public String getUploadingPath() {
        return prefs().getString("uploading_path", "");
    }

    public void setUploadingPath(String path) {
        put("uploading_path", path);
    }
}
