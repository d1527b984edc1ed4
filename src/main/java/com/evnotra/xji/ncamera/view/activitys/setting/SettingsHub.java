package com.evnotra.xji.ncamera.view.activitys.setting;

import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;

/**
 * Settings reached without a Context, through the application. The auto-backup network choice
 * ("always" = Wi-Fi and mobile data) is the stored mobile-data permission: without it NCService
 * holds its queue while Wi-Fi is off.
 */
public final class SettingsHub {

    public static SettingsHub getSettings() {
        return new SettingsHub();
    }

    private static SettingsManager manager() {
        return SettingsManager.getInstance(Controller.getInstance());
    }

    public boolean isAlwaysOn() {
        return manager().getShootSettings().isMobileDataAllowed();
    }

    public void setAlwaysOn(boolean on) {
        manager().getShootSettings().setMobileDataAllowed(on);
    }
}
