package com.evnotra.xji.ncamera.view.common.helper;

/** What the backup service reports to the screens: a result code and its message. */
public class HelperEventCallback {
    private final int resultCode;
    private final String message;

    public HelperEventCallback(int resultCode, String message) {
        this.resultCode = resultCode;
        this.message = message;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }
}
