package com.evnotra.xji.ncamera.model.datamanager.settings;

/**
 * The login group as the screens' menus reach it (getLoginSettings, getLoginPrefs,
 * getAccountSettings, getAccount, getSettings): the account, where isLoggedIn() asks whether a
 * login is under way. The menus check it first and then show the busy dialog; a finished login
 * is DataManager.isReady().
 */
public class LoginSettings extends AccountData {

    LoginSettings(SettingsManager manager) {
        super(manager);
    }

    @Override
    public boolean isLoggedIn() {
        return isBusy();
    }
}
