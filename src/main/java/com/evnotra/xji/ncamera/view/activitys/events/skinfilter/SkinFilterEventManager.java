/*
 * Decides whether the skin filter event is running and whether its popups should show, by
 * comparing the current time or a stored time with the date range from SkinFilterEventInfo. Share
 * requests are validated in requestShare, then run on an AsyncTask that calls
 * SkinFilterShareApi.sendShareRequest in the background and hands the boolean outcome to a
 * SkinFilterShareListener. The static runningTask lets one share request run at a time across all
 * instances, and it is cleared when the task finishes.
 */
package com.evnotra.xji.ncamera.view.activitys.events.skinfilter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.activitys.events.EventPageBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class SkinFilterEventManager<EventObject, EventPageParams> extends EventPageBase<EventObject, EventPageParams> {
    private static final String TAG = SkinFilterEventManager.class.getSimpleName();
    /**
     * Non-null while a share request is in flight; static, so shared by every instance.
     */
    static AsyncTask runningTask = null;
    private static Object lock = new Object();
    private static final HashMap<Integer, String> effectNames = new HashMap<Integer, String>();

    static {
        effectNames.put(67, "beauty");
        effectNames.put(68, "sweet");
        effectNames.put(66, "bright");
    }

    /**
     * Expects params[0] as a user id String and params[1] as an Integer effect id; a wrong type or
     * a null effect id throws inside the try and yields false. For example ("u1", 67) returns
     * DataManager.isReady(), while ("", 67) or ("u1", 10) returns false.
     */
    public static boolean isAvailableWithParams(Object... params) {
        if (params == null || params.length < 2) {
            return false;
        }
        boolean emptyUserId;
        try {
            String userId = (String) params[0];
            if (!isValidEffectId(((Integer) params[1]).intValue())) {
                return false;
            }
            emptyUserId = TextUtils.isEmpty(userId);
        } catch (Exception e) {
            return false;
        }
        return emptyUserId ? false : DataManager.isReady();
    }

    /**
     * Params are user id, app version, effect (an Integer looked up in effectNames, or a String
     * used as is) and a SkinFilterShareListener; wrong types are not caught here. True is returned
     * once the arguments pass, even if executeShareTask declines because a request is already
     * running, and in that case the listener is not called.
     */
    public final boolean requestShare(EventObject... params) {
        if (params == null || params.length < 4) {
            return false;
        }
        String userId = (String) params[0];
        String appVersion = (String) params[1];
        EventObject eventObject = params[2];
        String effectName = null;
        if (eventObject == null) {
            return false;
        }
        if (eventObject instanceof Integer) {
            effectName = effectNames.get(eventObject);
        } else if (eventObject instanceof String) {
            effectName = (String) eventObject;
        }
        SkinFilterShareListener listener = (SkinFilterShareListener) params[3];
        if (TextUtils.isEmpty(userId)) {
            return false;
        } else if (TextUtils.isEmpty(appVersion)) {
            return false;
        } else if (TextUtils.isEmpty(effectName)) {
            return false;
        } else {
            executeShareTask(userId, appVersion, effectName, listener);
            return true;
        }
    }

    private boolean executeShareTask(final String userId, final String appVersion, final String effectName,
            final SkinFilterShareListener listener) {
        // Checking and assigning runningTask under one lock keeps two callers from both starting a
        // task.
        synchronized (lock) {
            if (runningTask != null) {
                return false;
            }
            runningTask = new AsyncTask() {
                @Override
                protected final Object doInBackground(Object... args) {
                    if (args == null || args.length < 3) {
                        return false;
                    } else if (TextUtils.isEmpty((String) args[0])) {
                        return false;
                    } else if (TextUtils.isEmpty((String) args[1])) {
                        return false;
                    } else {
                        return TextUtils.isEmpty((String) args[2])
                                ? false
                                : Boolean.valueOf(SkinFilterShareApi.sendShareRequest((String) args[0], (String) args[1],
                                        (String) args[2]));
                    }
                }

                @Override
                protected final void onPostExecute(Object result) {
                    Boolean resultValue = (Boolean) result;
                    if (resultValue == null) {
                        resultValue = false;
                    }
                    // Cleared only here and before the listener runs, so the next request waits
                    // for this callback and the listener itself may start a new share.
                    SkinFilterEventManager.runningTask = null;
                    if (listener != null) {
                        listener.onShareResult(resultValue.booleanValue());
                    }
                }
            };
            // AsyncTask.execute has to be called from the main thread, so requestShare carries the
            // same requirement.
            runningTask.execute(new Object[]{userId, appVersion, effectName});
            return true;
        }
    }

    public static boolean isEventActive(Context context) {
        SkinFilterEventInfo eventInfo = new SkinFilterEventInfo(context);
        return isWithinPeriod(eventInfo.startDate, eventInfo.endDate,
                Long.valueOf(System.currentTimeMillis()).longValue());
    }

    /**
     * True when the event is active and the last shown time lies outside the event range; a stored
     * time of 0 falls before the start, so it yields true while the event runs.
     */
    public static boolean isPeriodNotShown(Context context) {
        SkinFilterEventInfo eventInfo = new SkinFilterEventInfo(context);
        String startDate = eventInfo.startDate;
        String endDate = eventInfo.endDate;
        Long lastPeriodPopupTime = SettingsManager.getInstance(context).getEventSettings().getLastPeriodShownTime();
        return !isEventActive(context) || isWithinPeriod(startDate, endDate, lastPeriodPopupTime.longValue()) ? false
                : true;
    }

    public static boolean isValidEffectId(int effectId) {
        return effectId < 0 ? false : effectNames.containsKey(Integer.valueOf(effectId));
    }

    /**
     * Same test as isPeriodNotShown, but against the last period popup time.
     */
    public static boolean shouldShowPeriodPopup(Context context) {
        long lastPeriodPopupTime = SettingsManager.getInstance(context).getEventSettings().getLastPeriodPopupTime();
        SkinFilterEventInfo eventInfo = new SkinFilterEventInfo(context);
        String startDate = eventInfo.startDate;
        String endDate = eventInfo.endDate;
        return !isEventActive(context) || isWithinPeriod(startDate, endDate, lastPeriodPopupTime) ? false : true;
    }

    /**
     * True when the event is active and the last weekly popup fell in another week of the year
     * than now; only week numbers are compared, not years.
     */
    public static boolean shouldShowWeeklyPopup(Context context) {
        long lastWeeklyPopupTime = SettingsManager.getInstance(context).getEventSettings().getLastWeeklyPopupTime();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(lastWeeklyPopupTime);
        int lastWeek = cal.get(Calendar.WEEK_OF_YEAR);
        return !isEventActive(context) || (lastWeek != 0 && lastWeek == Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)) ? false : true;
    }

    /**
     * Parses in the default time zone to local midnight of that day; on ParseException it logs and
     * returns 0.
     */
    private static long parseDateMillis(String strDate) {
        long result = 0L;
        try {
            Logger.debug(TAG, "strDate=" + strDate);
            result = new SimpleDateFormat("yyyy-MM-dd").parse(strDate).getTime();
        } catch (ParseException e) {
            Logger.error(TAG, e.toString());
        }
        return result;
    }

    /**
     * Both bounds are inclusive, and the end moves one day (86,400,000 ms) past the parsed end
     * date so the whole end day counts. If the end date parses to T, then T + 86,340,000, one
     * minute before the next midnight, is inside. An unparsable start becomes 0.
     */
    private static boolean isWithinPeriod(String startDate, String endDate, long currentTime) {
        Long startTime = Long.valueOf(parseDateMillis(startDate));
        Long endTime = Long.valueOf(parseDateMillis(endDate) + 86400000);
        Logger.debug(TAG, "currentTime = " + currentTime + ", startTime = " + startTime + ", endTime = " + endTime);
        return startTime.longValue() <= currentTime && currentTime <= endTime.longValue();
    }

    public static int getBadgeResId() {
        return R.drawable.event_badge;
    }
}
