package com.evnotra.xji.ncamera.view.activitys.camera.widget.menu;

/**
 * Told which entry of the shoot-mode dialog was picked.
 */
public interface MenuItemListener {
    /**
     * @param dialogID position of the entry in the dialog
     * @param shootID  shoot mode: 1 general, 2 multi-shot, 3 grid collage
     * @param tag      multi-shot kind (1 slot, 2 strip, 3 2x2) or the collage's raw layout
     */
    void onMenuSelected(int dialogID, int shootID, int tag);
}
