/*
 * Mutable holder for one request's payload and tag. It also keeps a status, which resetStatus sets
 * back to zero, and a code, which markTimedOut sets to 1008.
 */
package com.evnotra.xji.ncamera.model.request;

import com.evnotra.xji.ncamera.model.request.payload.RequestPayload;

/**
 * 요청에 대한 상태 정보
 * 
 */
public final class RequestState {
    private Object data;
    private String tag;
    private RequestPayload payload;
    private int status;
    private int code;

    /**
     * Stored by reference, so getPayload returns this same object.
     */
    public final void setPayload(final RequestPayload payload) {
        this.payload = payload;
    }

    /**
     * 요청 내용을 반환한다.
     *
     * @return 요청에 대한 정보
     */
    public final RequestPayload getPayload() {
        return payload;
    }

    public final void resetStatus() {
        this.status = 0;
    }

    public final void setTag(final String tag) {
        this.tag = tag;
    }

    public final String getTag() {
        return tag;
    }

    public final void markTimedOut() {
        this.code = 1008;
    }

    public final Object getData() {
        return data;
    }
}
