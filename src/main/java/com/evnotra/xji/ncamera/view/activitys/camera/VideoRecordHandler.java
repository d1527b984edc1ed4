/*
 * Runs the recording lifecycle on the UI thread through numbered messages. 1 marks recording
 * started, 2 finishes the file, 3 is failure, 4 is a timer tick, 5 is file ready and 6 dismisses
 * dialog 76466. Message 1 starts a timer that reposts itself every 200 ms while the camera manager
 * reports recording. Message 2 registers the file in the media store and starts MediaScanThread,
 * which posts 5 back here. Message 5 then either returns the video URI to the caller or restarts
 * the preview, with optional upload and review. Every message is ignored while activity.isStarted
 * is false.
 */
package com.evnotra.xji.ncamera.view.activitys.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.nhn.android.device.camera.media.MediaStoreHelper;
import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.view.common.widget.CustomToast;

final class VideoRecordHandler extends Handler {
    final VideoActivity activity;
    /**
     * Wall-clock start time set by message 1. Message 4 subtracts it from the current time to get
     * elapsed seconds.
     */
    private long recordStartTime = 0;
    /**
     * URI from the media store insert in message 2. Message 5 puts it on the result intent, so it
     * is still null if 5 arrives without an earlier 2.
     */
    private Uri outputUri = null;
    
    VideoRecordHandler(VideoActivity videoActivity) {
        this.activity = videoActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        // Messages that arrive once the activity is no longer started are dropped, and that
        // includes pending timer ticks, which then stop repeating.
        if (activity.isStarted) {
            switch (message.what) {
            case 1:
                // Schedules dialog removal one second later and shows the timer at once, before
                // the start time is even recorded.
                sendEmptyMessageDelayed(6, 1000);
                sendEmptyMessage(4);
                recordStartTime = System.currentTimeMillis();
                activity.touchMsgView.setVisibility(View.INVISIBLE);
                activity.toastView.show(activity.getResources().getString(R.string.camera_rec_title));
                break;
            case 2:
                removeMessages(4);
                // The handler passes itself as both record handler and target, so the thread's
                // delayed message 5 is handled here.
                MediaScanThread mediaScanThread = new MediaScanThread(this, this);
                Logger.log(VideoActivity.TAG, "");
                // The insert runs synchronously on this thread, so outputUri is set before message
                // 5 can be handled on the same thread.
                outputUri = MediaStoreHelper.insertVideoIntoMediaStore(activity.getBaseContext().getApplicationContext(), activity.savedFilePath, "video/3gpp", activity.startTime,
                        activity.videoView.getDuration());
                mediaScanThread.start();
                break;
            // Failure path: closes the dialog, shows a failure toast, clears the labels, restarts
            // the preview, stops storage polling and sets the record state back to 0.
            case 3:
                activity.removeDialog(76466);
                CustomToast.makeText(activity, "비디오 촬영에 실패하였습니다.", 1).show();
                activity.onRecordingStopped();
                resetRecordViews();
                activity.videoView.restartPreview(activity.cameraDevice.getCameraId());
                activity.shootAnimImage.clearAnimation();
                activity.shootTimer.stopStorageCheck();
                Logger.log(VideoActivity.TAG, "FAIL_VIDEO_RECORDE");
                activity.setRecordState(0);
                break;
            case 4:
                // Example: 3725000 ms since start gives 3725 s, which the lines below format as
                // 01:02:05.
                long recordElapsedSeconds = (System.currentTimeMillis() - recordStartTime) / 1000;
                TextView recordTextView = (TextView) activity.findViewById(R.id.text_rec_time);
                TextView text_rec = (TextView) activity.findViewById(R.id.text_rec);

                // Hours wrap at 60, so 61 hours of recording would show 01.
                long hour = (recordElapsedSeconds / 3600) % 60;
                long min = (recordElapsedSeconds / 60) % 60;
                long sec = (recordElapsedSeconds) % 60;

                String timeFormatTemplate = "%02d:%02d:%02d";
                String timeFormat = String.format(timeFormatTemplate, hour, min, sec);
                text_rec.setText(activity.getResources().getString(R.string.camera_rec_title));
                recordTextView.setText(timeFormat);
                // The tick reposts itself only while recording. Once recording stops, the label
                // keeps its last value until resetRecordViews clears it.
                if (activity.cameraManager.isRecording()) {
                    sendEmptyMessageDelayed(4, 200);
                }
                break;
            case 5:
                Logger.log(VideoActivity.TAG, "video confirm");
                activity.onRecordingStopped();

                // When the activity was opened to capture for a caller, it returns the URI with
                // RESULT_OK (-1) and finishes, skipping upload and review.
                if (activity.shootRequestMode) {
                    Intent intent = new Intent();
                    intent.setData(outputUri);
                    activity.setResult(-1, intent);
                    activity.finish();
                    activity.stopNCService();
                    Controller.doNothing();
                    return;
                }

                // Upload runs only when automatic upload is enabled and DataManager reports ready.
                if (activity.settings.getConfig().isAutoUploadEnabled() && DataManager.isReady()) {
                    activity.sendNDriveCommand(activity.savedFilePath);
                    activity.updateNDriveStatus();
                }
                if (activity.settings.getConfig().isReviewEnabled()) {
                    activity.setReviewMode(true);
                }

                if (activity.settings.getConfig().isReviewEnabled()) {
                    final VideoActivity targetActivity = activity;
                    // Posting delays opening the thumbnail review until the rest of this case,
                    // including the preview restart, has run.
                    post(new Runnable() {
                        @Override
                        public final void run() {
                            targetActivity.onClickThumbImage(null);
                        }
                    });
                } else {
                    activity.showStartToast();
                }
                resetRecordViews();
                activity.videoView.restartPreviewWithSize(activity.cameraDevice.getCameraId(), activity.videoView.getPreviewSize());
                // Sets review mode again from the same setting after the preview restart, which
                // also turns it off when review is disabled.
                activity.setReviewMode(activity.settings.getConfig().isReviewEnabled());
                Logger.log(VideoActivity.TAG, "MOVE_VIDEO_CONFIRM");
                activity.setRecordState(0);
                activity.removeDialog(76466);
                break;
            case 6:
                activity.removeDialog(76466);
                break;
            }
        }
    }

    /**
     * Clears both recording labels. It is used after a failure and after a finished recording.
     */
    private void resetRecordViews() {
        TextView recordTextView = (TextView) activity.findViewById(R.id.text_rec_time);
        TextView text_rec = (TextView) activity.findViewById(R.id.text_rec);
        text_rec.setText("");
        recordTextView.setText("");
    }

    /**
     * Cancels pending timer ticks and leaves the labels as they are.
     */
    public final void stopTimerUpdates() {
        removeMessages(4);
    }
}
