/* Stand-in for the statistics SDK's client (com.nhncorp.android.sacommons.lcs, obfuscated name
 * a_2). It keeps the session cookie the app hands it and sends nothing. */
package com.nhncorp.android.sacommons.lcs;

import android.content.Context;

public final class a_2 {
    private static a_2 instance;
    private String cookieName;
    private String cookieValue;

    /** Creates the client for the statistics host. */
    public static a_2 a(Context context, String host, String appName, String clientUrl) {
        instance = new a_2();
        return instance;
    }

    /** The client, or null before one is created. */
    public static a_2 a() {
        return instance;
    }

    /** The development host's client: the same one here. */
    public a_2 h() {
        return this;
    }

    /** Starts a session. */
    public void c() {
    }

    /** Ends the session. */
    public void i() {
    }

    /** Releases the client. */
    public void g() {
        instance = null;
    }

    /** The session cookie; a null value drops it. */
    public void a(String name, String value) {
        cookieName = value == null ? null : name;
        cookieValue = value;
    }

    /** The session cookie as name=value, "" when none. */
    public String b() {
        return cookieName == null ? "" : cookieName + "=" + cookieValue;
    }
}
