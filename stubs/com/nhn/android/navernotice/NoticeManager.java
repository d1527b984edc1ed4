package com.nhn.android.navernotice;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the notice SDK (plain: there is no notice service behind it, so there are no
 * notices). It keeps the time notices were last asked for.
 */
public class NoticeManager {
    private static final String PREFS = "navernotice";
    private static NoticeManager instance;

    public static synchronized NoticeManager getInstance() {
        if (instance == null) {
            instance = new NoticeManager();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Asks for notices: records the time of the request. */
    public void requestNotice(Context context) {
        prefs(context).edit().putLong("notice_time", System.currentTimeMillis()).apply();
    }

    /** When notices were last asked for, 0 if never. */
    public static long getNoticeTime(Context context) {
        return prefs(context).getLong("notice_time", 0);
    }

    /** The newest notice: the stand-in has none. */
    public static NaverNoticeData getNewestNotice(Context context) {
        return null;
    }
}
