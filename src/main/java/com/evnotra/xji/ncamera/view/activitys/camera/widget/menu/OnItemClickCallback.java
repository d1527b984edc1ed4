package com.evnotra.xji.ncamera.view.activitys.camera.widget.menu;

import android.view.View;

/**
 * 개별 항목클릭을 callback해주는 interface.
 */
public interface OnItemClickCallback {
    /**
     * 특정 항목의 클릭되였음을 callback한다.
     *
     * @param view 클릭된 항목의 view
     * @param id   항목의 위치
     */
    public void onItemClick(View view, int id);
}
