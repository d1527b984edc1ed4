/*
 * Checks free external storage once a second and stops an active recording when 5 MB or less
 * remain. startStorageCheck starts the loop. Each delivered message schedules the next only while
 * space remains, so polling ends on its own once space runs low.
 */
package com.evnotra.xji.ncamera.view.activitys.camera;

import android.os.Handler;
import android.os.Message;

import com.evnotra.xji.ncamera.common.util.FileUtils;

final class StorageCheckHandler extends Handler {
    final VideoActivity activity;
    
    StorageCheckHandler(VideoActivity videoActivity) {
        this.activity = videoActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        // keep polling while more than 5 MB are free, otherwise stop an active recording
        if (5242880L < FileUtils.getExternalStorageFreeSpace()) {
            sendEmptyMessageDelayed(1, 1000);
        } else if (activity.cameraManager.isRecordingActive()) {
            activity.toggleRecording();
        }
    }

    public final void startStorageCheck() {
        // Calling this twice queues two messages, and each one then keeps its own once-a-second
        // chain going.
        sendEmptyMessageDelayed(1, 1000);
    }
    
    public final void stopStorageCheck() {
        // Removes every pending poll, which ends all chains, because only a delivered message
        // schedules the next one.
        removeMessages(1);
    }
}
