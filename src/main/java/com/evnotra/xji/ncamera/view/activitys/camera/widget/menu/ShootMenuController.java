/*
 * Wires the shooting screen's buttons, looked up by id in the given activity: search app, gallery,
 * touch mode, camera switch and options. The options button adds a CameraOptionsView to the root
 * layout, and the panel's hidden listener removes it again, with a 200 ms guard against reopening.
 * As the panel's OptionsCallback, the controller forwards setting changes to the
 * MenuActionListener. That listener also receives camera switches and, through
 * TouchModeClickListener, touch-mode toggles. The touchMode field, set by setTouchMode, decides
 * whether updateTouchModeAlpha may change the touch button's alpha.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nhn.android.device.camera.CameraDevice;
import com.nhn.android.device.camera.CameraManager;
import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.settings.CacheData;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.dialog.DialogHelper;
import com.evnotra.xji.ncamera.view.activitys.album.AlbumActivity;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.HiddenListener;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.RotateImageAnimationView;

import java.util.List;
import java.util.Locale;

public final class ShootMenuController implements OptionsCallback {
    final Activity activity;            /**< activity instance */
    final MenuActionListener callback;  /**< menu callback */
    /**
     * Read directly by TouchModeClickListener, as is callback.
     */
    final SettingsManager settings;    /**< 카메라 엔진 설정값 */
    private final ImageView searchAppButton;    /**< 검색앱 실행버튼 */
    private final ImageView galleryButton;      /**< 갤러리버튼 */
    private final RotateImageAnimationView touchModeButton;    /**< 터치촬영전환버튼 */
    private final RotateImageAnimationView cameraChangeButton;  /**< 카메라전환버튼 */
    final RotateImageAnimationView etcOptsButton;  /**< 설정버튼 */
    /**
     * Null while no panel is open; a non-null value blocks opening a second one.
     */
    CameraOptionsView optionsView;             /**< 촬영옵션 view */

    boolean timerDisabled = false;  /**< 타이머 작업작업중 여부 */
    /**
     * Wall-clock milliseconds from System.currentTimeMillis, stamped in the panel's hidden
     * listener.
     */
    long lastCloseTime = 0;         /**< 마지막 설정창을 닫은 시간. 실제설정창을 닫고나서 200ms내에는 설정창을 다시 열지 못한다. */

    /** 터치촬영모드 상태값 */
    private boolean touchMode = false;

    /**
     * 촬영화면의 메뉴버튼들을 설정한다.
     * @param activity activity
     * @param listener 메뉴 동작 callback
     */
    public ShootMenuController(Activity activity, MenuActionListener listener) {
        this.activity = activity;
        settings = SettingsManager.getInstance(this.activity);

        /** 연결 callback */
        this.callback = listener;

        /** 검색앱 실행버튼 */
        searchAppButton = (ImageView) activity.findViewById(R.id.btn_naver);

        /** 갤러리버튼 */
        galleryButton = (ImageView) activity.findViewById(R.id.btn_gallery);

        /** 터치촬영버튼 */
        touchModeButton = (RotateImageAnimationView) activity.findViewById(R.id.btn_touch_mode);

        /** camera 전환버튼 */
        cameraChangeButton = (RotateImageAnimationView) activity.findViewById(R.id.btn_camera_change);

        /** 설정버튼 */
        etcOptsButton = (RotateImageAnimationView) activity.findViewById(R.id.btn_etc_opts);

        /** 검색앱 실행버튼 눌렀을때 동작설정 */
        searchAppButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DataManager.getInstance().sendClick("pco.naver");

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("naversearchapp://"));
                i.addCategory(Intent.CATEGORY_BROWSABLE);

                final PackageManager packageManager = activity.getPackageManager();
                List<ResolveInfo> list = packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
                // The first intent only probes whether any activity handles the scheme; if none
                // does, a dialog is shown instead of launching.
                boolean isIntentSafe = !list.isEmpty();

                if(!isIntentSafe) {
                    DialogHelper.create(activity).show();
                } else {
                    // The launched intent carries query parameters the probe did not, and starts
                    // in a new task.
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse("naversearchapp://default?version=5"));
                    i.addCategory(Intent.CATEGORY_BROWSABLE);

                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    activity.startActivity(i);
                }
            }
        });

        /** 갤러리버튼 눌렀을때 동작설정 */
        galleryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(ShootMenuController.this.activity, AlbumActivity.class);
                intent.putExtra("call_preview_if_select", true);
                activity.startActivity(intent);

                DataManager.getInstance().sendClick("pco.gal");
            }
        });

        /** 터치촬영버튼 눌렀을때 동작설정 */
        touchModeButton.setOnClickListener(new TouchModeClickListener(this));

        /** camera 전환버튼 눌렀을때 동작설정 */
        cameraChangeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Switching cameras is left entirely to the listener.
                callback.onCameraChange();
            }
        });

        /** 설정버튼 눌렀을때 동작설정 */
        etcOptsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                long current = System.currentTimeMillis();

                /** 이전 설정창을 닫고 200ms내에는 다시 열지 못하게 한다. */
                if (optionsView == null && (current - lastCloseTime) >= 200) {
                    final RelativeLayout layout = (RelativeLayout) ShootMenuController.this.activity.findViewById(R.id.root_layout);

                    optionsView = new CameraOptionsView(ShootMenuController.this.activity, ShootMenuController.this);
                    optionsView.setListener(new HiddenListener() {
                        public void onHidden() {
                            // This is the only place optionsView is reset to null, so the next
                            // click can open a new panel.
                            layout.removeView(optionsView);

                            optionsView = null;
                            etcOptsButton.setImageResource(R.drawable.btn_set);

                            lastCloseTime = System.currentTimeMillis();
                        }
                    });

                    // The timer state is applied only when the panel is created; a later
                    // setTimerDisabled call does not reach an open panel.
                    optionsView.setTimerDisabled(timerDisabled);
                    etcOptsButton.setImageResource(R.drawable.btn_set_press);
                    layout.addView(optionsView);
                }
            }
        });

        /** 터치촬영버튼과 카메라전환버튼의 상태를 갱신한다. */
        refreshButtons();

        // Runs after the listeners were set, so for the action.request.shoot intent the search and
        // gallery buttons end up dimmed and unclickable.
        if(activity.getIntent().getAction() != null) {
            if("action.request.shoot".compareTo(activity.getIntent().getAction()) == 0) {
                if(searchAppButton != null) {
                    searchAppButton.setAlpha(0x88);
                    searchAppButton.setOnClickListener(null);
                }
                galleryButton.setAlpha(0x88);
                galleryButton.setOnClickListener(null);
            }
        }

        // The search button stays only when the device locale's language is Korean.
        if(!Locale.KOREAN.getLanguage().equals(activity.getResources().getConfiguration().locale.getLanguage()) && searchAppButton != null)
            searchAppButton.setVisibility(View.GONE);
    }

    /**
     * 터치촬영모드 상태에 따라 터치촬영모드버튼의 투명도를 적용한다.
     * @param touchMode 터치촬영모드 상태값
     */
    final void updateTouchModeAlpha(boolean touchMode) {
        // While the touchMode field is true nothing changes, so the dimmed look set by
        // setTouchMode(true) survives refreshButtons. Otherwise the parameter picks alpha 0x88 for
        // off and 0xFF for on.
        if (!this.touchMode) {
            if (!touchMode)
                touchModeButton.setAlpha(0x88);
            else
                touchModeButton.setAlpha(0xFF);
        }
    }

    /**
     * timer 사용가부 설정
     * @param disabled timer사용여부
     */
    public final void setTimerDisabled(boolean disabled) {
        // Only stored; it is read when the next options panel is created.
        this.timerDisabled = disabled;
    }

    /**
     * 터치촬영모드 버튼의 상태를 설정한다.
	 *
     * @param mode true이면 터치촬영모드버튼을 비활성화한다.
     */
    public final void setTouchMode(boolean mode) {
        // this.touchMode is cleared before the alpha call, so that call applies the current
        // mode.
        if (mode) {
            // Disabling removes the click handler and dims the button; the field is set to true
            // below, which then keeps updateTouchModeAlpha from undoing the dimming.
            touchModeButton.setOnClickListener(null);
            touchModeButton.setAlpha(0x88);
        } else {
            touchModeButton.setOnClickListener(new TouchModeClickListener(this));
            this.touchMode = mode;
            updateTouchModeAlpha(settings.getCacheData().isTouchEnabled());
        }

        this.touchMode = mode;
    }

    /**
     * 터치촬영버튼과 카메라전환버튼의 상태를 갱신한다.
     */
    public final void refreshButtons() {
        /** 찍기방식변경 */
        updateTouchModeAlpha(settings.getCacheData().isTouchEnabled());

        /** 카메라변환버튼상태 */
        if (CameraDevice.getCameraCount() < 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            cameraChangeButton.setVisibility(View.GONE);
        } else {
            if(CameraManager.getInstance().isFrontCamera())
                cameraChangeButton.setImageResource(R.drawable.btn_self);
            else
                cameraChangeButton.setImageResource(R.drawable.btn_self2);
        }
    }

    @Override
    public void onClosed() {
        /** 닫힘 시 별도 처리 없음 */
    }

    @Override
    public void onSettingChanged(CacheData settings1) {
        // Timer changes from CameraOptionsView reach the activity's listener unchanged.
        callback.onSettingChanged(settings1);
    }
}
