package com.nhn.android.sticker.download;

/**
 * Stand-in for the sticker SDK's download listener: told when a sticker set download starts, how
 * many of its files are done, and when it fails (with an error code).
 */
public interface StickerDownloadListener {
    void onDownloadStarted();

    void onDownloadProgress(int current, int total);

    void onDownloadFailed(int error);
}
