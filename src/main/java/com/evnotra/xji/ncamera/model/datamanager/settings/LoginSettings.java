package com.evnotra.xji.ncamera.model.datamanager.settings;

/**
 * The login group as the screens' menus reach it (getLoginSettings, getLoginPrefs,
 * getAccountSettings, getAccount, getSettings): the account's values, where "logged in" is a
 * login under way. The menus check it first and then show the busy dialog; a finished login is
 * DataManager.isReady(), the account's own logged-in flag.
 */
public class LoginSettings extends AccountData {

    LoginSettings(SettingsManager manager) {
        super(manager);
    }

    @Override
    public boolean isLoggedIn() {
        return isBusy();
    }

    @Override
    public void setLoggedIn(boolean loggingIn) {
        setLoginFlag(loggingIn);
    }
}
