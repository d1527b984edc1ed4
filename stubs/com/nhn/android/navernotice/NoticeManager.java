package com.nhn.android.navernotice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.evnotra.xji.ncamera.common.config.ServerAddress;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the notice SDK's notice store. A request asks the notice service (the notice server
 * replacement, reached through the server-address setting) on its own thread for the newest notice
 * of the service h was set up for, and keeps it with the time of the request.
 */
public class NoticeManager {
    private static final String PREFS = "navernotice";
    private static final String NOTICE_URL = "https://notice.photoapp.example/notice/newest.json?serviceId=";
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

    /** Asks for notices: records the time of the request and keeps the newest notice answered. */
    public void requestNotice(Context context) {
        requestNotice(context, null);
    }

    /** As requestNotice(context); once the answer is kept, checked runs on the main thread. */
    void requestNotice(Context context, final Runnable checked) {
        final SharedPreferences prefs = prefs(context);
        prefs.edit().putLong("notice_time", System.currentTimeMillis()).apply();
        new Thread() {
            public void run() {
                try {
                    URL url = new URL(ServerAddress.at(NOTICE_URL + URLEncoder.encode(h.serviceId, "UTF-8")));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(3000);
                    InputStream in = connection.getInputStream();
                    JSONObject result = new JSONObject(new String(in.readAllBytes(), "UTF-8"))
                            .getJSONObject("message").getJSONObject("result");
                    in.close();
                    JSONObject notice = result.optJSONObject("notice");
                    prefs.edit().putString("notice", notice == null ? null : notice.toString()).apply();
                } catch (Exception e) {
                    return; // no answer: the kept notice stays, and nothing was checked
                }
                if (checked != null) {
                    new Handler(Looper.getMainLooper()).post(checked);
                }
            }
        }.start();
    }

    /** When notices were last asked for, 0 if never. */
    public static long getNoticeTime(Context context) {
        return prefs(context).getLong("notice_time", 0);
    }

    /** The newest notice kept, or null. */
    public static NaverNoticeData getNewestNotice(Context context) {
        String kept = prefs(context).getString("notice", null);
        if (kept == null) {
            return null;
        }
        try {
            JSONObject notice = new JSONObject(kept);
            return new NaverNoticeData(notice.optString("title"), notice.optString("appVersion"), notice.optBoolean("backupOn"));
        } catch (JSONException e) {
            return null;
        }
    }
}
