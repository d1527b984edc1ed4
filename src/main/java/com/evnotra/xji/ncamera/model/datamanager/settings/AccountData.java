package com.evnotra.xji.ncamera.model.datamanager.settings;

/**
 * The signed-in account: what the login screens and the login listener copy in, and what the
 * cloud drive calls read. Its login state is what DataManager.isReady() reports (getState()).
 */
public class AccountData extends PrefsGroup {

    AccountData(SettingsManager manager) {
        super(manager);
    }

    /** Signed in: the login finished (2). A login under way is 1, signed out 0. */
    public boolean isLoggedIn() {
        return isReady();
    }

    public void setLoggedIn(boolean loggedIn) {
        put(LOGIN_STATE, loggedIn ? 2 : 0);
    }

    /** Ready for the cloud drive: signed in. */
    public boolean isReady() {
        return prefs().getInt(LOGIN_STATE, 0) == 2;
    }

    /** A login starts; one that ends without success leaves the user signed out. */
    public void setLoggingIn(Boolean loggingIn) {
        if (loggingIn.booleanValue()) {
            put(LOGIN_STATE, 1);
        } else if (isBusy()) {
            put(LOGIN_STATE, 0);
        }
    }

    public void setLoginFlag(boolean loggingIn) {
        setLoggingIn(loggingIn);
    }

    public boolean isBusy() {
        return prefs().getInt(LOGIN_STATE, 0) == 1;
    }

    public boolean isLoginBlocked() {
        return isBusy();
    }

    /** The server asked for the login to be made again. */
    public void setLoginRequired(Boolean required) {
        put("login_required", required.booleanValue());
    }

    public void setLoginChecked(Boolean required) {
        setLoginRequired(required);
    }

    public void setNeedsRelogin(Boolean required) {
        setLoginRequired(required);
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
