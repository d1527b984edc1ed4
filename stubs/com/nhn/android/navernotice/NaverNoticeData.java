package com.nhn.android.navernotice;

/**
 * Stand-in for the notice SDK's notice: its title and the newest app version it announces.
 */
public class NaverNoticeData {
    private final String title;
    private final String version;

    public NaverNoticeData(String title, String version) {
        this.title = title;
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    /** The announced version. */
    public String k() {
        return version;
    }

    /** The title. */
    public String j() {
        return title;
    }
}
