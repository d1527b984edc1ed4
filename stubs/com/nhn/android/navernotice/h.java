package com.nhn.android.navernotice;

import android.content.Context;

/**
 * Stand-in for the notice SDK's helper: set up once (a(type, service, agent, client), a(agent)),
 * then a screen asks for notices of that service (a(context, screen)) and the check listener is told.
 */
public class h {
    private static h instance;
    private static int serverType;
    static String serviceId;
    private static String userAgent;
    private i popupListener;
    private j checkListener;
    private Context context;

    public static synchronized h d() {
        if (instance == null) {
            instance = new h();
        }
        return instance;
    }

    public static void a(int type, String service, String agent, String client) {
        serverType = type;
        serviceId = service;
        userAgent = agent;
    }

    public static void a(String agent) {
        userAgent = agent;
    }

    public void a(i listener) {
        popupListener = listener;
    }

    public void a(j listener) {
        checkListener = listener;
    }

    /** Asks for notices for this screen; there is no popup to show, the check listener is told once they are in. */
    public void a(Context screenContext, k screen) {
        context = screenContext.getApplicationContext();
        NoticeManager.getInstance().requestNotice(context, new Runnable() {
            public void run() {
                if (checkListener != null) {
                    checkListener.b();
                }
            }
        });
    }

    /** A screen came back to the front: no popup is waiting. */
    public void b(Context screenContext) {
        context = screenContext.getApplicationContext();
    }

    /** The newest notice, or null. */
    public NaverNoticeData g() {
        return context == null ? null : NoticeManager.getNewestNotice(context);
    }
}
