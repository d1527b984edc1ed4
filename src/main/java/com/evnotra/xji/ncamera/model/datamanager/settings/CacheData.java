package com.evnotra.xji.ncamera.model.datamanager.settings;

/**
 * Values the screens keep between runs: screen brightness, the self-timer, touch shooting and
 * whether the signed-in user's server data is cached. Also reached as getDisplaySettings().
 */
public class CacheData extends PrefsGroup {

    CacheData(SettingsManager manager) {
        super(manager);
    }

    /** Percent; -1 (the default) follows the device. */
    public int getScreenBrightness() {
        return prefs().getInt(BRIGHTNESS, -1);
    }

    public void setCached(boolean cached) {
        put("cached", cached);
    }

    public void setCacheValid(boolean cached) {
        setCached(cached);
    }

    public boolean isTimerEnabled() {
        return getBoolean(TIMER);
    }

    public void setTimerEnabled(boolean enabled) {
        put(TIMER, enabled);
    }

    public boolean isEnabled() {
        return isTimerEnabled();
    }

    public int getTimerSeconds() {
        return prefs().getInt(TIMER_SECONDS, 3);
    }

    public void setTimerSeconds(int seconds) {
        put(TIMER_SECONDS, seconds);
    }

    public int getDelay() {
        return getTimerSeconds();
    }

    public boolean isTouchEnabled() {
        return getBoolean(TOUCH);
    }

    public void setTouchEnabled(boolean enabled) {
        put(TOUCH, enabled);
    }
}
