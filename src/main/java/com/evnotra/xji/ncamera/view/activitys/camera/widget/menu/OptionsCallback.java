package com.evnotra.xji.ncamera.view.activitys.camera.widget.menu;

import com.evnotra.xji.ncamera.model.datamanager.settings.CacheData;

/**
 * 촬영옵션값이 변경된것을 통지해주는 interface.
 */
public interface OptionsCallback {
    /**
     * 촬영화면의 변경을 통지한다.
     * @param settings 엔진 설정값
     */
    public void onSettingChanged(CacheData settings);

    /**
     * 설정화면을 닫았음을 통지한다.
     */
    public void onClosed();
}
