/*
 * Starts recording into the activity's saved file path on a background thread and reports the
 * result to the activity's UI handler: message 1 on success, 3 on failure.
 */
package com.evnotra.xji.ncamera.view.activitys.camera;

final class CameraInitThread extends Thread
{
    final VideoActivity activity;
    
    CameraInitThread(VideoActivity videoActivity) {
        this.activity = videoActivity;
    }

    public final void run()
    {
        // The return keeps a successful start from also sending the failure message.
        if (activity.videoView.startRecording(activity.savedFilePath))
        {
            activity.uiHandler.sendEmptyMessage(1);
            return;
        }
        activity.uiHandler.sendEmptyMessage(3);
    }
}
