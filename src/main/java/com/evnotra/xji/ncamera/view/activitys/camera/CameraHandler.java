/*
 * Handles camera UI messages for a CameraActivity on this handler's thread, reading and writing
 * that activity's fields directly. Message 1 starts a still shot through the mode controller.
 * Message 3 ends a focus pass and replays a shot that was queued before focusing. Message 6
 * finishes a shot: it routes the saved file to the editor, review, filter screen or a toast,
 * optionally uploads it, and then resets capture state. Once the activity is not started or is
 * finishing, every message is dropped after ending any capture and clearing focusBusy.
 */
package com.evnotra.xji.ncamera.view.activitys.camera;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.CameraHelper2;
import com.evnotra.xji.ncamera.view.activitys.filter.FilterSelectActivity;
import com.obbevia.view.activitys.imageeditor.EditTabType;
import com.obbevia.view.activitys.imageeditor.ImageEditorActivity;

/**
 *
 * 카메라 핸들러
 *
 */
final class CameraHandler extends Handler {

    /**
     * Owning activity, held by a strong reference for the handler's lifetime; every case reads or
     * changes its state.
     */
    final CameraActivity activity;                                                        // Activity

    /**
     * 생성자
     *
     * @param activity
     */
    CameraHandler(CameraActivity activity) {

        this.activity = activity;

    }

    @Override
    public final void handleMessage(Message msg) {

        // Guards against messages that arrive after the activity stopped or began finishing.
        // Capture and focus state are reset so none is left set, and nothing else runs.
        if (!activity.isStarted || activity.isFinishing()) {
            activity.endCapture();
            activity.focusBusy = false;
            return;
        }

        switch (msg.what) {
            case 1: {
                // 사진 촬영 요청
                String path = activity.outputUri != null ? activity.outputUri.getPath()
                        : CameraHelper2.createOutputFilePath(false, activity.settings.getOptions().getStorageType());
                // A request is ignored while isShooting2() is true. Otherwise the activity is made
                // the controller's callback before shoot, so the shot's completion reaches it.
                if (!activity.modeController.isShooting2()) {
                    activity.modeController.setCallback(activity);
                    // Rotation is set before shoot so the capture uses the last known device
                    // rotation.
                    activity.cameraDevice.setRotation(activity.lastRotation);
                    // On a failed start, the dialog is removed and the same teardown as the guard
                    // above runs. On success, the shutter is disabled and dialog 76466 stays up
                    // until message 6 removes it.
                    if (!activity.modeController.shoot(activity.cameraDevice, path, activity.settings.getCameraSettings().isSelfShootingOn())) {
                        activity.removeDialog(76466);
                        activity.endCapture();
                        activity.focusBusy = false;
                        Logger.debug(CameraActivity.TAG, "Fail Shoot()");
                        break;
                    }
                    activity.setShutterReady(false);
                    activity.showDialog(76466);
                }
                break;
            }

            case 3:

                // 포커스 애니메이션 뷰 숨김
                activity.focusingView.setVisibility(View.INVISIBLE);
                // shotPending marks a shutter press that came in while focusing. Now that focus
                // has ended, message 1 is queued to take that shot and the flag is cleared, so the
                // shot runs once.
                if (activity.shotPending) {
                    Logger.debug(CameraActivity.TAG, "mIsNeedToShotBeforeAutoFocus : REQ_TAKEPICTURE_IMAGE");
                    // 포커스 전에 요청된 촬영을 수행
                    activity.mainHandler.sendEmptyMessage(1);
                    activity.clearPendingShot();
                }
                break;

            case 6:
                // 사진촬영 완료
                activity.removeDialog(76466);

                // A requested shot finishes right away, with the result onShotSaved set, and skips
                // editing, review, upload and the cleanup below.
                if (activity.shootRequestMode) {
                    activity.finish();
                    activity.stopNCService();
                    Controller.doNothing();
                    break;
                }

                // A non-null obj means a picture was saved. A null obj skips every follow-up
                // screen and the upload, but the reset at the end still runs.
                boolean mPictureTaken = msg.obj != null ? true : false;
                // Follow-ups are tried in order: the editor (needs editing enabled, a saved path
                // and shootMode other than 3), then review, then filter selection, then a start
                // toast.
                if (mPictureTaken &&
                        activity.settings.getOptions().isEditEnabled() &&
                        !TextUtils.isEmpty(activity.savedFilePath) &&
                        activity.shootMode != 3) {
                    Intent intent = new Intent(activity, ImageEditorActivity.class);
                    intent.putExtra("tab_name", EditTabType.FILTER.name());
                    intent.putExtra("fullpath", activity.savedFilePath);
                    activity.startActivity(intent);
                } else if (mPictureTaken && activity.settings.getOptions().isReviewEnabled()) {
                    // Posted instead of called directly, so onClickThumbImage runs only after this
                    // handleMessage call, including its reset steps, has returned.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            activity.onClickThumbImage(null);
                        }
                    });
                } else if (mPictureTaken && activity.settings.getOptions().isFilterEnabled()) {
                    // The filter screen needs a recent media entry; when the query returns null,
                    // only the start toast appears.
                    String[] mediaInfo = CameraHelper2.getLatestMediaInfo(activity);
                    if (mediaInfo != null) {
                        String filepath = mediaInfo[0];
                        // savedFilePath wins over the latest media path. The query result only needs
                        // to be non-null.
                        filepath = activity.savedFilePath != null ? activity.savedFilePath : filepath;

                        Intent intent = FilterSelectActivity.createIntent(activity, filepath, true);
                        activity.startActivity(intent);
                    } else {
                        activity.showStartToast();
                    }
                } else if (mPictureTaken) {
                    activity.showStartToast();
                } else {
                    Logger.debug(CameraActivity.TAG, "captureComplete fail....");
                }

                // Upload is decided apart from the branch above. It needs upload enabled plus
                // either a logged-in account or a ready DataManager.
                if (mPictureTaken && activity.settings.getOptions().isUploadEnabled() &&
                        (activity.settings.getAccount().isLoggedIn() || DataManager.isReady())) {
                    activity.sendNDriveCommand(activity.savedFilePath);
                    activity.updateNDriveStatus();
                }

                // Prepares for the next shot: capture ends, focus and pending-shot flags are
                // cleared, shutter readiness is restored from options, the zoom rect is cleared
                // and lastTouchTime is stamped with the current time.
                activity.endCapture();

                activity.focusBusy = false;
                activity.clearPendingShot();

                activity.setShutterReady(activity.settings.getOptions().isShutterReady());

                activity.cameraView.setZoomRect((RectF) null);
                activity.lastTouchTime = System.currentTimeMillis();
                break;

            default:
                break;
        }
    }

}
