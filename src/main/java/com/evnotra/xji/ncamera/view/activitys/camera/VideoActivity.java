/*
 * Runs video recording on top of CameraBaseActivity's camera screen. It builds a VideoView for
 * preview and recording, listens for recorder info and errors, and drives the record button, the
 * blinking record image, the size progress bar and the torch/off flash choices. toggleRecording is
 * the hinge. Starting checks free space, picks an output path, runs CameraInitThread and starts
 * storage checks; stopping undoes these and tells VideoRecordHandler whether the file is valid.
 * The VideoView is added to the root layout on resume and removed on pause, and the camera is
 * released whenever another activity is started from here.
 */
package com.evnotra.xji.ncamera.view.activitys.camera;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.device.camera.CameraDevice;
import com.nhn.android.device.camera.CameraManager;
import com.nhn.android.device.camera.CameraParameterKeys;
import com.nhn.android.device.camera.CameraSession;
import com.nhn.android.device.camera.media.CameraCompat;
import com.nhn.android.device.camera.media.MediaStoreHelper;
import com.nhn.android.device.camera.view.CameraViewListener;
import com.nhn.android.device.camera.view.VideoView;
import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.logging.error.AppErrorLog;
import com.evnotra.xji.ncamera.common.util.AppUtils;
import com.evnotra.xji.ncamera.common.util.FileUtils;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.CameraHelper2;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.CaptureTimer;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.ShutterController;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.menu.OnItemClickCallback;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.menu.OptionsMenu;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.menu.TopOptionsView;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.rotation.RotationTextView;
import com.evnotra.xji.ncamera.view.common.widget.CustomToast;

import java.util.List;

/**
 *
 * 동영상 촬영 액티비티
 *
 */
public class VideoActivity extends CameraBaseActivity implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, CameraViewListener {

    static final String TAG = VideoActivity.class.getSimpleName();                                                   // TAG
    ImageView shootAnimImage;                                                                                    // 동영상 녹화시 깜빡이는 애니메이션 이미지
    VideoView videoView = null;                                                                                // 카메라 preview 영역
    /**
     * Gets message 2 when a stopped recording has a duration and 3 when it has none; onError
     * always sends 2.
     */
    VideoRecordHandler uiHandler = new VideoRecordHandler(this);                                                // UI갱신을 위한 핸들러
    /**
     * Shared session whose isRecording() decides how the shoot button, key focus, record-state
     * updates and pause behave.
     */
    CameraSession cameraManager = null;                                                                        // 카메라 세션 객체
    long startTime = 0L;                                                                                        // 녹화 시작 시간
    /**
     * True from a started recording until onRecordingStopped. It keeps toggleRecording from
     * starting a second recording while CameraInitThread is still setting up, before the session
     * reports recording.
     */
    boolean shooting = false;                                                                                    // 녹화중 제어 변수
    private long freeDiskSize = 0;                                                                                // 저장소 남는 공간 계산
    ProgressBar progressBar;                                                                                    // progress bar
    RotationTextView progressText;                                                                                // progress text
    ImageView videoStateImage;                                                                                    // 동영상 녹화 상태 이미지 (블로그, 메일, none)
    /**
     * Limit that onInfo divides by to get the progress percent; 0 turns progress updates off.
     */
    int maxFileSize;                                                                                            // 최대 파일 사이즈
    int progress;                                                                                                // 현재의 녹화 진행 값
    protected TopOptionsView topOptions;                                                                        // 상단 옵션 메뉴
    protected OptionsMenu optionsMenu;                                                                            // 카메라 모드 선택 메뉴
    StorageCheckHandler shootTimer = new StorageCheckHandler(this);                                            // 녹화 중 스토리지 상태 확인 핸들러
    private boolean reviewMode = false;
    /**
     * Cleared when switching to photo mode, so onStop finishes this activity.
     */
    private boolean stayOpen = true;                                                                            // 카메라액티비티로 이동여부
    // 비디오 모드 메뉴 클릭 이벤트 처리
    private OnItemClickCallback menuItemListener = new VideoItemClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 가로 모드가 아니면 가로 방향으로 고정
        if (!isLandscape()) {
            // The layout is landscape only, so a portrait start requests landscape orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.layout_video_activity);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);

        shootAnimImage = (ImageView) findViewById(R.id.btn_shoot_ani);

        // The VideoView is created here but attached to the layout only in onResume. This activity
        // listens for its camera setup and for recorder info and errors.
        videoView = new VideoView(this);
        videoView.setCameraViewListener(this);
        videoView.setRecorderListeners(this, this);

        cameraManager = CameraSession.getInstance();
        // cameraDevice, which the base class also uses, is the VideoView's controller, so focus,
        // zoom and flash calls all go through it.
        cameraDevice = videoView.getCameraController();
        // 동영상 촬영 모드
        mediaType = 1;
        videoView.setVisibility(View.VISIBLE);
        videoView.setPreviewSize(settings.getCameraPrefs().getPreviewSize());
        shooting = false;

        // 비디오 모드 메뉴
        optionsMenu = new OptionsMenu(this);
        rootLayout.addView(optionsMenu);
        optionsMenu.setOnItemClickCallback(menuItemListener);
        // Item 0 is selected up front, so a menu choice is already active before the menu is
        // opened.
        optionsMenu.selectItem(0);

        progressBar = (ProgressBar) findViewById(R.id.progressVideo);
        videoStateImage = (ImageView) findViewById(R.id.img_video_state);
        progressText = (RotationTextView) findViewById(R.id.progress_text);
        progressText.setLabelColor(-12730336);
        progressText.setLabelSize(AppUtils.dipToPx(getResources(), 17.33f));
    }

    /** Recording has ended (saved or failed): a new one may start. */
    final void onRecordingStopped() {
        shooting = false;
    }

    /** Whether the recording just made is shown (reviewed) before the next one. */
    final void setReviewMode(boolean review) {
        reviewMode = review;
    }

    /** Progress bar & text reset */
    final void resetProgress() {
        // Skips the view updates when progress is already 0; otherwise zeroes the bar and shows
        // "0%".
        if (progress > 0) {
            progress = 0;
            progressBar.setProgress(progress);
            progressText.setLabel(String.format("%d%%", progress));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        topOptions = (TopOptionsView) findViewById(R.id.layout_opt);
        // topOptions is looked up in onStart, and onResume relies on it being set by then.
        topOptions.setOptionListener(this);

        if (!isLandscape()) {
            // A non-landscape state is only reported here and in onResume, not corrected.
            AppErrorLog.report(TAG, "VideoActivity mode is not landscape mode", true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 플래쉬를 지원하지 않는 기기에서는 플래쉬 옵션 비활성화
        if (!CameraManager.isFlashSupported()) topOptions.setFlashEnabled(false);

        RelativeLayout.LayoutParams parentParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        // The VideoView is added at index 0, behind the controls, only when it is not already the
        // first child. onPause removes it, so each resume puts it back once.
        if (!(rootLayout.getChildAt(0) instanceof VideoView)) {
            parentParms.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(parentParms);
            videoView.setPreviewSize(settings.getCameraPrefs().getPreviewSize());
            rootLayout.addView(videoView, 0);
        }
        changeModeView.setImageResource(R.drawable.btn_photo);

        ((TextView) findViewById(R.id.text_rec)).setText("");
        ((TextView) findViewById(R.id.text_rec_time)).setText("");

        // Cleared on resume so a pause during recording leaves no start blocked.
        shooting = false;
        shootAnimImage.clearAnimation();

        if (!isLandscape()) {
            AppErrorLog.report(TAG, "VideoActivity mode is not landscape mode", true);
        }
    }

    /**
     * Removes the VideoView from the root layout if it is attached; otherwise does nothing.
     */
    private void removeVideoView() {
        rootLayout.removeView(videoView);
    }

    /**
     * 비디오 모드 진입 시 호출된다.
     */
    @Override
    protected final void onEnterMode() {

        super.onEnterMode();
        orientationListener.disable();

        // The shoot-option animation and hiding of the extra options run 50 ms later, through a
        // Handler on the current thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                animateShootOptions(0);
                if (!CameraCompat.isNotShwM110()) {
                    topOptions.setExtraOptionsVisible(false);
                }
            }
        }, 50);

        setRecordState(0);

        Toast.makeText(this, R.string.toast_start_video_mode_message, Toast.LENGTH_SHORT).show();

        // 가로 모드가 아니면 안내 다이얼로그 표시
        if (!isLandscape()) {
            // A non-landscape entry also shows a dialog that cannot be cancelled; its positive
            // button is handled by CameraBaseActivity$6.
            AppErrorLog.warn(TAG, "VideoActivity mode is not landscape mode");

            AlertDialog.Builder alertDialog;
            alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(R.string.dialog_activity_orientation_err_title);
            alertDialog.setPositiveButton(R.string.dialog_activity_orientation_err_positive, new CameraBaseActivity$6(this));
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent m) {
        // Every finger lift asks for focus with (-1, -1). onCameraKeyFocus ignores the coordinates
        // and only checks whether focusing is allowed.
        if (m.getAction() == MotionEvent.ACTION_UP)
            onCameraKeyFocus(-1, -1);
        return super.onTouchEvent(m);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean bRet = false;
        switch (keyCode) {
            // Releasing a volume or zoom key resets zoomController and consumes the event, pairing
            // with the calls made in onKeyDown.
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_ZOOM_IN:
            case KeyEvent.KEYCODE_ZOOM_OUT:
                zoomController.reset();
                bRet = true;
                break;

            default:
                bRet = super.onKeyUp(keyCode, event);
                break;
        }

        return bRet;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;

        // 전면 카메라에서는 볼륨 다운 키로 촬영
        if (cameraDevice.getCameraId() == CameraParameterKeys.FACING_FRONT) {
            // With the front camera, volume up is swallowed and volume down clicks the shoot
            // button, so the mapping below never sees these two keys.
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    return true;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    findViewById(R.id.btn_shoot).performClick();
                    return true;
            }
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: // 24
            case KeyEvent.KEYCODE_ZOOM_IN: // 168
                // The call is skipped while the device is busy, but the key is still consumed.
                if (cameraDevice.isBusy() == false) {
                    zoomController.triggerShutter();
                }
                bRet = true;
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN: // 25
            case KeyEvent.KEYCODE_ZOOM_OUT: // 169
                if (cameraDevice.isBusy() == false) {
                    zoomController.cancelShutter();
                }
                bRet = true;
                break;

            default:
                bRet = super.onKeyDown(keyCode, event);
        }

        return bRet;
    }


    @Override
    protected final void onCameraKeyFocus(float x, float y) {
        // Focus runs only when not recording, the preview is live, camera id 0 is open,
        // zoomController has not acted recently and the device is idle.
        if (cameraManager.isRecording() == false &&
                cameraDevice.isPreviewing() &&
                cameraDevice.getCameraId() == 0 &&
                zoomController.isRecent() == false &&
                cameraDevice.isBusy() == false) {
            focusingView.setVisibility(View.VISIBLE);
            l_autoFocus();
        }
    }

    private void l_autoFocus() {
        // The focusing view stays visible until the autofocus callback message arrives, whatever
        // its result.
        cameraDevice.autoFocus(new Handler() {
            @Override
            public final void handleMessage(Message message) {
                focusingView.setVisibility(View.INVISIBLE);
            }
        }, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        removeDialog(76466);
        // A recording still running at pause is ended here, not through toggleRecording. Storage
        // checks stop, the camera is released and timer updates stop before the file is registered
        // or deleted.
        if (cameraManager.isRecording()) {
            shootTimer.stopStorageCheck();
            videoView.releaseCamera();
            uiHandler.stopTimerUpdates();
            // 녹화 중이던 파일을 미디어 저장소에 등록
            // A failed stop (duration 0) leaves no valid file: it is deleted instead.
            if (videoView.getVideoDuration() > 0)
                MediaStoreHelper.insertVideoIntoMediaStore(getBaseContext().getApplicationContext(), savedFilePath, "video/3gpp", startTime, videoView.getVideoDuration());
            else FileUtils.deleteFileOrDirectory(savedFilePath);
        }

        // Removed on every pause; onResume adds it back.
        removeVideoView();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (!stayOpen) finish();
    }

    public void onClickSwitchMode(View v) {

        DataManager.getInstance().sendClick("vco.photo");

        // The photo screen is started and this camera released. stayOpen is then cleared so onStop
        // finishes this activity.
        CameraHelper2.startCameraActivity(this);
        videoView.releaseCamera();
        stayOpen = false;
        removeVideoView();
    }

    // 비디오 메뉴 선택 이벤트 처리
    @Override
    public void onClickItem(int aResId) {
        switch (aResId) {
            case 3:                                                                                                     // 카메라 전환
                // Toggles between camera ids 0 and 1. The camera is reopened only when cameraType
                // is above 1, and it reuses the configured video mode. Base handling then runs for
                // every id.
                int newCamera = cameraDevice.getCameraId() != 0 ? 0 : 1;
                if (cameraType > 1)
                    videoView.openCamera(newCamera, settings.getOptions().getVideoMode());
                break;
            case 2:                                                                                                     // 설정
                toastView.show(getResources().getString(toastStringId));
                break;
            default:
                break;
        }
        super.onClickItem(aResId);
    }

    @Override
    public final void updateProgressPadding() {
        super.updateProgressPadding();
        // 38.67 dp of left padding when tap-shot is on in landscape, otherwise none.
        int padding = settings.getOptions().isTapShotEnabled() && isLandscape() ? AppUtils.dipToPx(getResources(), 38.67f) : 0;
        findViewById(R.id.progressLayout).setPadding(padding, 0, 0, 0);
    }

    // 녹화 중에는 녹화 제어 버튼 상태를 바꾸지 않음
    @Override
    public final void setRecordState(int shootState) {
        if (!cameraManager.isRecording()) {
            super.setRecordState(shootState);
        }
    }

    @Override
    public void onClickShoot(View v) {
        DataManager.getInstance().sendClick("vco.rec");
        // Ignored until the camera device is ready. Without a recording, a running capture timer
        // is stopped and the shutter made ready instead of starting. A running recording is
        // stopped through toggleRecording; otherwise the base class starts the shot flow.
        if (cameraDevice.isReady()) {
            // 타이머가 동작 중이면 타이머만 중지
            if (!cameraManager.isRecording() && CaptureTimer.getInstance().isRunning()) {
                CaptureTimer.getInstance().stop();
                setShutterReady(true);
            } else {

                if (cameraManager.isRecording()) toggleRecording();
                else super.onClickShoot(v);
            }
        }
    }

    public void onClickShootMode(View v) {

        // placeMenu gets the shoot area's left/top in portrait and its top/right in landscape.
        Rect rector = getShootArea();

        if (optionsMenu.getVisibility() == View.VISIBLE) {
            optionsMenu.setVisibility(View.GONE);
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                optionsMenu.placeMenu(rector.left, rector.top, rootLayout.getWidth(), rootLayout.getHeight());
            else optionsMenu.placeMenu(rector.top, rector.right, rootLayout.getWidth(), rootLayout.getHeight());

            onMenuShow();
            optionsMenu.setVisibility(View.VISIBLE);

            // The click is logged only when the menu opens.
            DataManager.getInstance().sendClick("vco.mode");
        }
    }

    @Override
    protected final void onMenuShow() {
        topOptions.closeMenu();
        super.onMenuShow();
    }

    @Override
    protected final void onMenuHide() {
        super.onMenuHide();

        // 옵션 메뉴가 열려 있으면 숨긴다
        if (optionsMenu.getVisibility() == View.VISIBLE) optionsMenu.setVisibility(View.INVISIBLE);
    }

    @Override
    protected final void onSettingChanged(String aKey, int aReqClose) {
        topOptions.closeMenu();
        super.onSettingChanged(aKey, aReqClose);
    }

    @Override
    protected final void setControlsEnabled(boolean aEnabled) {
        super.setControlsEnabled(aEnabled);

        optionsMenu.setEnabled(aEnabled);
        // In shoot-request mode the top options keep their current enabled state.
        if (!shootRequestMode) topOptions.setEnabled(aEnabled);
    } // end setControlsEnabled()

    @Override
    protected final void onLayoutReady() {
        super.onLayoutReady();
    }

    // 녹화 중이면 녹화를 중지하고, 아니면 녹화를 시작한다
    @Override
    public final void toggleRecording() {
        // Stop path: hides the blinking image, stops the recorder and timer, chooses message 2 or
        // 3 by duration, and ends storage checks.
        if (cameraManager.isRecording()) {

            shootAnimImage.setVisibility(View.INVISIBLE);
            shootAnimImage.clearAnimation();
            videoView.stopRecording();
            uiHandler.stopTimerUpdates();
            // A failed stop (duration 0) leaves no valid file: it is deleted and the failure shown.
            if (videoView.getDuration() == 0) FileUtils.deleteFileOrDirectory(savedFilePath);
            uiHandler.sendEmptyMessage(videoView.getDuration() > 0 ? 2 : 3);
            shootTimer.stopStorageCheck();

        } else if (shooting == false) {

            // Starting is refused while zoomController reports recent activity.
            if (zoomController.isRecent()) return;
            freeDiskSize = FileUtils.getExternalStorageFreeSpace();
            // 10 * 1024 * 1024 is 10,485,760 bytes. With less free external space, a toast is
            // shown and the early return also skips the dialog and the base toggle below.
            if (freeDiskSize < (10 * 1024 * 1024)) {                                        // 최소 10MB 필요
                Logger.debug(TAG, "current disk free size = " + freeDiskSize + ", needToFreeSize = " + (10 * 1024 * 1024));
                Toast.makeText(this, R.string.toast_shoot_fail_external_free_memory, Toast.LENGTH_SHORT).show();
                return;
            }

            Animation anim = AnimationUtils.loadAnimation(shootAnimImage.getContext(), R.anim.fade_in_repeat);
            // An outputUri supplied by the caller takes priority over a generated video path.
            savedFilePath = outputUri == null ? CameraHelper2.createOutputFilePath(true, settings.getOptions().getStorageType()) : outputUri.getPath();

            startTime = System.currentTimeMillis();
            // Camera setup runs on CameraInitThread. setRecordState(4) is applied before the
            // thread starts, so the waiting state is set before any of its work.
            CameraInitThread cct = new CameraInitThread(this);
            Logger.debug(TAG, "shoot start");
            // 카메라 초기화 작업 대기 중
            setRecordState(4);
            cct.start();

            shootAnimImage.setVisibility(View.VISIBLE);
            shootAnimImage.startAnimation(anim);

            shooting = true;
            shootTimer.startStorageCheck();
            resetProgress();
        }

        // Reached after both the stop and the start paths, so dialog 76466 is shown and the base
        // toggle runs each time.
        showDialog(76466);
        super.toggleRecording();
    }

    /**
     * 카메라 설정 완료시 호출된다.
     */
    @Override
    public final void onCameraSetup(CameraDevice device) {
        List<String> listFlash = CameraSession.getInstance().getSupportedFlashModes();
        // 액티비티가 종료될때로 도착할때도 있음
        if (isFinishing()) return;
        topOptions.setTabletMode(device.isTabletGen());
        settings.getCameraPrefs().setCameraId(cameraDevice.getCameraId());

        // A new ShutterController is built on every setup, bound to the current device.
        zoomController = new ShutterController(this, cameraDevice);
        device.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

        // Flash is disabled when unsupported or when the mode list is null. Tablet devices get the
        // full menu with flash on. Other devices are limited to torch/off, with flash enabled only
        // when "torch" is in the supported list.
        if (!CameraManager.isFlashSupported() || listFlash == null)
            topOptions.setFlashEnabled(false);
        else if (device.isTabletGen()) {
            topOptions.setFlashEnabled(true);
            topOptions.setMenuVisible(true);
            topOptions.setTabletMode(true);
        } else {
            boolean bFlashEnabled = false;
            for (String str : listFlash) {
                if ("torch".compareTo(str) == 0) {
                    bFlashEnabled = true;
                    break;
                }
            }
            flashModes.clear();
            // 비디오에서는 torch / off 만 사용
            flashModes.add("torch");
            flashModes.add("off");
            topOptions.setFlashModes(flashModes.toArray(new String[flashModes.size()]));
            topOptions.setMenuVisible(false);
            topOptions.setFlashEnabled(bFlashEnabled);
            if (bFlashEnabled) {
                String prefFlashMode = settings.getCameraPrefs().getFlashMode();
                // Photo preferences map to video ones: "on" becomes torch, "auto" or empty becomes
                // off, and any other value passes through. For example, a stored "auto" sets the
                // device to "off".
                if ("on".compareTo(prefFlashMode) == 0)
                    prefFlashMode = "torch";
                else if ("auto".compareTo(prefFlashMode) == 0 || prefFlashMode.length() == 0)
                    prefFlashMode = "off";
                topOptions.setFlashModes(flashModes.toArray(new String[flashModes.size()]));
                topOptions.setCurrentFlashMode(prefFlashMode);
                device.setFlashMode(prefFlashMode);
            }
        }
    } // end onCameraSetup()

    @Override
    public final void onPrepareFailed() {
        CustomToast.makeText(this, "onPreparedFail", Toast.LENGTH_SHORT).show();
    }

    // 녹화 진행률 갱신, 최대 크기/시간 도달 시 녹화 중지
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        int currentProg;
        // extra is measured against maxFileSize. For example, maxFileSize 10000000 with extra
        // 2500000 gives (2500000/10000000)*100 = 25. With no limit the value is 100, but the view
        // update below is skipped anyway.
        if (maxFileSize > 0) currentProg = (int) (((float) extra / (float) maxFileSize) * 100);
        else currentProg = 100;

        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                // Reaching either limit raises the percent to 100 if any progress was already
                // shown, and stops recording through the same path as the button.
                if (progress > 0) currentProg = 100;
                toggleRecording();
                break;
        }

        // The views change only for a new positive percent with a limit set, so repeated info
        // events do not redraw.
        if (progress != currentProg && maxFileSize > 0 && currentProg > 0) {
            progress = currentProg;
            progressBar.setProgress(progress);
            progressText.setLabel(String.format("%d%%", progress));
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {

        // Mirrors the stop path of toggleRecording but has no duration check and always sends
        // message 2.
        shootAnimImage.setVisibility(View.INVISIBLE);
        shootAnimImage.clearAnimation();
        videoView.stopRecording();
        uiHandler.stopTimerUpdates();
        uiHandler.sendEmptyMessage(2);
        shootTimer.stopStorageCheck();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The camera is released after every activity start from here; a failing release is only
        // logged, so the launch already made is unaffected.
        try {
            videoView.releaseCamera();
        } catch (Exception ex) {
            Logger.debug(TAG, ex.toString());
        }
    }
}
