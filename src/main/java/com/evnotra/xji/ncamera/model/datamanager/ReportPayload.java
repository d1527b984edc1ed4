package com.evnotra.xji.ncamera.model.datamanager;

/**
 * A click report as ReportTransaction sends it: content (a), id (i), referrer (r), source (nsc),
 * mode (m) and url (u).
 */
public final class ReportPayload {
    private String content;
    private String id;
    private String referrer;
    private String source;
    private String mode;
    private String url;

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getSource() {
        return source;
    }

    public String getMode() {
        return mode;
    }

    public String getUrl() {
        return url;
    }
}
