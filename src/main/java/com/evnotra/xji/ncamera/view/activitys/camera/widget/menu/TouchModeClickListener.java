package com.evnotra.xji.ncamera.view.activitys.camera.widget.menu;

import android.view.View;

import com.evnotra.xji.ncamera.model.datamanager.DataManager;

/***
 * 터치촬영모드 버튼의 클릭을 수행하는 OnClick listener
 */
final class TouchModeClickListener implements View.OnClickListener {
    final ShootMenuController controller;

    /**
     * ShootMenuController 필드변수 초기화
     *
     * @param controller ShootMenuController instance
     */
    TouchModeClickListener(ShootMenuController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // Toggles from the stored value, not from the button's look.
        boolean touchOn = !controller.settings.getCacheData().isTouchEnabled();

        // Order: log the click, store the new value, notify, then update the alpha. The listener
        // therefore reads the new value.
        if (touchOn)
            DataManager.getInstance().sendClick("pco.touchon");
        else
            DataManager.getInstance().sendClick("pco.touchoff");

        /** 설정값 변경 */
        controller.settings.getCacheData().setTouchEnabled(touchOn);

        /** touch모드 설정된 것을 통지(callback)한다. {@link MenuActionListener#onTouchModeChanged()} */
        controller.callback.onTouchModeChanged();

        /** 터치촬영모드버튼의 투명도를 적용한다. */
        controller.updateTouchModeAlpha(touchOn);
    }
}
