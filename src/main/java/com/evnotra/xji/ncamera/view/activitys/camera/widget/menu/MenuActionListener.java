package com.evnotra.xji.ncamera.view.activitys.camera.widget.menu;

import com.evnotra.xji.ncamera.model.datamanager.settings.CacheData;

/**
 * ShootMenuController calls this for the camera-change button, touch-mode toggles and timer
 * changes in the options panel.
 */
public interface MenuActionListener {
    /**
     * camera 전환버튼을 눌렀다는 것을 callback한다.
     */
    public void onCameraChange();

    /**
     * 터치촬영 모드가 변경된것을 callback한다.
     */
    public void onTouchModeChanged();

    /**
     * 설정 화면에서 특정 설정값이 변경되었을때 이를 callback한다.
     *
     * @param cacheData 엔진설정값
     */
    public void onSettingChanged(CacheData cacheData);
}
