/*
 * Mutable holder for a login reply: login id, an error object, an agreement URL, a message and a
 * numeric error code, each with its own getter and setter. Nothing checks the fields against each
 * other, so one reply can hold both an error and a login id, and errorCode reads 0 until it is
 * set.
 */
package com.evnotra.xji.ncamera.model.datamanager.xmlbean;

public final class LoginResponse {
    private String loginId;
    private LoginError error;
    private String agreementUrl;
    private String message;
    private int errorCode;

    public final String getLoginId() {
        return loginId;
    }

    public final void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public final LoginError getError() {
        return error;
    }

    public final void setError(LoginError error) {
        this.error = error;
    }

    public final String getAgreementUrl() {
        return agreementUrl;
    }

    public final void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    public final String getMessage() {
        return message;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    public final void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
