package com.evnotra.xji.ncamera.model.datamanager.settings;

/**
 * When the event's banner and popups were last shown, dismissed or shared. Written under the
 * banner's names, read back as getEventSettings() by the event's rules.
 */
public class EventBannerPrefs extends PrefsGroup {

    EventBannerPrefs(SettingsManager manager) {
        super(manager);
    }

    /** The weekly banner was closed. */
    public void setLastShown(long time) {
        put("event_weekly_time", time);
    }

    public long getLastWeeklyPopupTime() {
        return prefs().getLong("event_weekly_time", 0L);
    }

    /** The check dialog was dismissed for the rest of the event. */
    public void setDismissTime(long time) {
        put("event_period_shown_time", time);
    }

    public Long getLastPeriodShownTime() {
        return prefs().getLong("event_period_shown_time", 0L);
    }

    /** A share was made and its result popup shown. */
    public void setShareTime(long time) {
        put("event_period_popup_time", time);
    }

    public long getLastPeriodPopupTime() {
        return prefs().getLong("event_period_popup_time", 0L);
    }
}
