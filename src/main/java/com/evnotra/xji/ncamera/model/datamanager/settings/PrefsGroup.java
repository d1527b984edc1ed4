package com.evnotra.xji.ncamera.model.datamanager.settings;

import android.content.SharedPreferences;

/**
 * A group of settings: a view over the one SharedPreferences file that SettingsManager opens.
 * A setting that several groups read or write under different names uses one key, so all of
 * those names meet in one stored value.
 */
public class PrefsGroup {
    protected static final String LOGIN_STATE = "login_state";
    protected static final String AUTO_LOGIN = "auto_login";
    protected static final String BACKUP = "ndrive_auto_save";
    protected static final String BRIGHTNESS = "brightness";
    protected static final String TIMER = "timer_enabled";
    protected static final String TIMER_SECONDS = "timer_seconds";
    protected static final String TOUCH = "touch_shoot";

    private final SettingsManager manager;

    protected PrefsGroup(SettingsManager manager) {
        this.manager = manager;
    }

    /** The stored settings of the running application. */
    protected final SharedPreferences prefs() {
        return manager.prefs();
    }

    protected final boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    protected final void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.commit();
    }
}
