package com.nhn.android.content.download;

/**
 * Stand-in for the content SDK's download record. The app only holds a reference to one
 * (StampItem.downloadInfo) and reads nothing from it.
 */
public class DownloadInfo {
}
