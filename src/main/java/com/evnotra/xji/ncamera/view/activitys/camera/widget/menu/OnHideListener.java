package com.evnotra.xji.ncamera.view.activitys.camera.widget.menu;

/**
 * 메뉴 layout의 닫힘 listener.
 */
public interface OnHideListener {
}
