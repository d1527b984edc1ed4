/*
 * Request payload carrying a target string and a string-to-string parameter map; setParams stores
 * the given map and getParams returns that same reference.
 */
package com.evnotra.xji.ncamera.model.request.payload;

import java.util.Map;

/**
 * Map 형태 요청에 대한 데이터
 * 
 */
public final class MapPayload implements RequestPayload {
    /* ==== [Fields] ==== */
    private String target;
    private Map<String, String> params;

    public final void setTarget(final String target) {
        this.target = target;
    }

    public final void setParams(final Map<String, String> params) {
        this.params = params;
    }

    public final Map<String, String> getParams() {
        return this.params;
    }
}
