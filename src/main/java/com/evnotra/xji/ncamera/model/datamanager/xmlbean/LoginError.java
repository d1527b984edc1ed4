/*
 * Holds the code and message of a login error as a plain bean; both fields are set and read only
 * through their accessors.
 */
package com.evnotra.xji.ncamera.model.datamanager.xmlbean;

/**
 * The error part of a LoginResponse.
 */
public final class LoginError {
    private int code;
    private String message;

    public final int getCode() {
        return code;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final String getMessage() {
        return message;
    }

    public final void setMessage(String message) {
        this.message = message;
    }
}
