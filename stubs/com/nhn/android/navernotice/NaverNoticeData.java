package com.nhn.android.navernotice;

/**
 * Stand-in for the notice SDK's notice: its title, the newest app version it announces and the
 * backup switch it gives.
 */
public class NaverNoticeData {
    private final String title;
    private final String version;
    private final boolean backupOn;

    public NaverNoticeData(String title, String version, boolean backupOn) {
        this.title = title;
        this.version = version;
        this.backupOn = backupOn;
    }

    /** The announced version. */
    public String getVersion() {
        return version;
    }

    /** The backup switch. */
    public boolean k() {
        return backupOn;
    }

    /** The title. */
    public String j() {
        return title;
    }
}
