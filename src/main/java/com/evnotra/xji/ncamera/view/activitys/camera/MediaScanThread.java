/*
 * Runs the video thumbnail call on a background thread, then posts message 5 to the given handler
 * 300 ms later. VideoRecordHandler passes itself as both arguments, so message 5 comes back to
 * that handler.
 */
package com.evnotra.xji.ncamera.view.activitys.camera;

import android.os.Handler;

import com.evnotra.xji.ncamera.common.util.ImageUtils;

final class MediaScanThread extends Thread {
    final VideoRecordHandler recordHandler;
    private Handler handler;
    
    MediaScanThread(VideoRecordHandler recordHandler, Handler handler) {
        this.recordHandler = recordHandler;
        this.handler = handler;
    }

    @Override
    public final void run() {
        ImageUtils.getVideoThumbnail(recordHandler.activity.getContentResolver(), recordHandler.activity.savedFilePath, 1);
        // The 300 ms delay is counted from when the thumbnail call returns, not from when the
        // thread starts.
        handler.sendEmptyMessageDelayed(5, 300);
    }
}
