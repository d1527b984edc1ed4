/*
 * Builds the shooting-options panel. It inflates the options layout, shows the flash choices only
 * for a rear camera that has a flash, and restores the flash and timer selections from
 * SettingsManager. The radio listeners write each choice back to the camera and the cached
 * settings. The initialized flag stays false until the constructor finishes, so selections made
 * while restoring skip the sendClick reports, the hiding of the panel and the OptionsCallback
 * calls; only a user's change triggers those.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget.menu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.nhn.android.device.camera.CameraDevice;
import com.nhn.android.device.camera.CameraManager;
import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.util.AppUtils;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.FadeLayout;

/**
 * 촬영옵션 화면을 제공하는 layout.
 */
public final class CameraOptionsView extends FadeLayout {
    /**
     * Assigned only at the end of the constructor; the listeners read it only once initialized is
     * true, and that flag is set after it.
     */
    final OptionsCallback listener2;          /**< 촬영옵션변경 listener */
    boolean initialized = false; /**< 초기화 여부 */

    /**
     * 촬영옵션 변경 개체를 생성한다.
     * @param context application context
     * @param listener callback handler
     */
    public CameraOptionsView(Context context, OptionsCallback listener) {
        super(context);

        enableDismissOnTouch();

        final View view = View.inflate(getContext(), R.layout.menu_camera_otpions, null);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // With no parent passed to View.inflate the root gets no layout params from XML, so
            // this fallback places the panel centred horizontally, 54 dp below the top.
            lp.topMargin = AppUtils.dipToPx(getResources(), 54.0F);
            view.setLayoutParams(lp);
        }

        addView(view);

        CameraDevice camera = CameraManager.getInstance();
        if (camera.hasFlash() && !camera.isFrontCamera()) {
            RadioGroup rgroup = (RadioGroup) findViewById(R.id.radio_flash);

            String flash = SettingsManager.getInstance(getContext()).getFlashSettings().getFlashMode();
            // A missing stored mode is shown as off.
            if (flash == null) {
                rgroup.check(R.id.radio_flash_off);
            } else {
                // Both on and torch map to the on button; any other stored value is shown as off.
                if ("on".equals(flash) || "torch".equals(flash))
                    rgroup.check(R.id.radio_flash_on);
                else if ("auto".equals(flash))
                    rgroup.check(R.id.radio_flash_auto);
                else
                    rgroup.check(R.id.radio_flash_off);

                // Attached after the initial check, so restoring the stored mode does not run it.
                rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int id) {
                        CameraDevice camera = CameraManager.getInstance();
                        // When the camera is not ready the change is dropped: neither the camera
                        // nor the settings are updated, though the radio button stays on the new
                        // choice.
                        if (!camera.isReady())
                            return;

                        SettingsManager settings = SettingsManager.getInstance(getContext());

                        String flash = null;
                        switch (id) {
                            case R.id.radio_flash_off:
                                flash = "off";

                                if(initialized)
                                    DataManager.getInstance().sendClick("pco.flashoff");
                                break;
                            case R.id.radio_flash_on:
                                flash = "on";

                                if(initialized)
                                    DataManager.getInstance().sendClick("pco.flashon");
                                break;
                            case R.id.radio_flash_auto:
                                flash = "auto";

                                if(initialized)
                                    DataManager.getInstance().sendClick("pco.flashauto");
                                break;
                            default:
                                // Unrecognised ids leave the camera and the settings unchanged.
                                return;
                        }

                        camera.setFlashMode(flash);                    /**< 카메라 플래시모드 설정 */
                        // Writing the cache keeps the next panel, which restores from it, in step
                        // with the camera.
                        settings.getFlashSettings().setFlashMode(flash);  /**< 캐시에 설정값 재설정 */

                        if(initialized) {
                            setVisibility(View.INVISIBLE);                 /**< 해당 화면 감추기 */

                            listener2.onClosed();                         /**< 설정값 변경 반영 */
                        }
                    }
                });
            }
        } else {
            View titleFlash = findViewById(R.id.layout_flash_group);
            View separateFlash = findViewById(R.id.separator_line);

            titleFlash.setVisibility(GONE);
            separateFlash.setVisibility(GONE);
        }

        SettingsManager settings = SettingsManager.getInstance(getContext());

        /** 타이머 설정 */
        RadioGroup rgroup = (RadioGroup) findViewById(R.id.radio_timer);
        // Registered before the restoring check below, so that check runs this listener when it
        // changes the selection; with initialized still false, the listener only rewrites the
        // cache.
        rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int id) {
                SettingsManager settings = SettingsManager.getInstance(getContext());
                // Enabled first; only the default branch, reached by the off button or any other
                // id, turns it back off.
                settings.getCacheData().setTimerEnabled(true);

                switch (id) {
                    case R.id.radio_timer_3s:
                        settings.getCacheData().setTimerSeconds(3);
                        if(initialized)
                            DataManager.getInstance().sendClick("pco.timer3s");
                        break;
                    case R.id.radio_timer_5s:
                        settings.getCacheData().setTimerSeconds(5);

                        if(initialized)
                            DataManager.getInstance().sendClick("pco.timer5s");
                        break;
                    case R.id.radio_timer_10s:
                        settings.getCacheData().setTimerSeconds(10);

                        if(initialized)
                            DataManager.getInstance().sendClick("pco.timer10s");
                        break;

                    default:
                        settings.getCacheData().setTimerEnabled(false);

                        if(initialized)
                            DataManager.getInstance().sendClick("pco.timeroff");
                        break;
                }

                if(initialized) {
                    setVisibility(View.INVISIBLE);                 /**< 해당 화면 감추기 */

                    // Passes the whole cache, not just the timer fields; ShootMenuController
                    // forwards it to its MenuActionListener.
                    listener2.onSettingChanged(settings.getCacheData());
                }
            }
        });
        // Restores the selection. If the cache holds enabled with 5 seconds, the 5 s button is
        // checked. If it holds enabled with a value such as 7, the switch falls to default and
        // checks off; if that changes the selection, the listener above then stores the timer as
        // disabled.
        if (settings.getCacheData().isTimerEnabled()) {
            switch (settings.getCacheData().getTimerSeconds()) {
                case 3:
                    rgroup.check(R.id.radio_timer_3s);
                    break;
                case 5:
                    rgroup.check(R.id.radio_timer_5s);
                    break;
                case 10:
                    rgroup.check(R.id.radio_timer_10s);
                    break;

                default:
                    rgroup.check(R.id.radio_timer_off);
                    break;
            }
        } else {
            rgroup.check(R.id.radio_timer_off);
        }

        this.listener2 = listener;

        // Set last, after listener2, so later radio changes count as user actions.
        initialized = true;
    }

    /**
     * 타이머작업중 여부를 화면에 적용한다.
     * 타이머 작업중일 경우 사용자가 타이머 설정을 변경하지 못하게 한다.
     * @param disable 타이머작업중 여부
     */
    public final void setTimerDisabled(boolean disable) {
        // The timer buttons become INVISIBLE, keeping their space, and the icon is dimmed to alpha
        // 0x88 out of 0xFF; false restores both.
        if (disable) {
            findViewById(R.id.radio_timer).setVisibility(View.INVISIBLE);

            ImageView img = (ImageView) findViewById(R.id.timer_image);
            img.setAlpha(0x88);
        } else {
            findViewById(R.id.radio_timer).setVisibility(View.VISIBLE);

            ImageView img = (ImageView) findViewById(R.id.timer_image);
            img.setAlpha(0xFF);
        }
    }
}
