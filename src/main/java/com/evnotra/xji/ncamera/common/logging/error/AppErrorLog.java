/*
 * Adds the current user in brackets to each error or warning and passes it to the Logger's error
 * or warning level. The user is a single static value, so setting it changes the prefix on every
 * later line from any caller.
 */
package com.evnotra.xji.ncamera.common.logging.error;

import android.content.Context;

import com.evnotra.xji.ncamera.common.logging.Logger;

/**
 * The app's error log: errors and warnings go to the Logger, marked with the signed-in user
 * ("Guest" when nobody is).
 */
public final class AppErrorLog {
    /**
     * Stays "Guest" until init or setUser runs; a null userId is printed as "[null]" by string
     * concatenation.
     */
    private static String user = "Guest";

    private AppErrorLog() {
    }

    public static void init(Context context, String userId) {
        setUser(context, userId);
    }

    public static void setUser(Context context, String userId) {
        user = userId;
    }

    public static void error(String tag, String message) {
        Logger.error(tag, "[" + user + "] " + message);
    }

    public static void logError(String tag, String message) {
        error(tag, message);
    }

    public static void write(String tag, String message) {
        error(tag, message);
    }

    public static void log(String tag, String message) {
        error(tag, message);
    }

    public static void warn(String tag, String message) {
        Logger.warn(tag, "[" + user + "] " + message);
    }

    /**
     * error true goes to the error level and false to the warning level, each with the same user
     * prefix.
     */
    public static void report(String tag, String message, boolean error) {
        if (error) {
            error(tag, message);
        } else {
            warn(tag, message);
        }
    }
}
