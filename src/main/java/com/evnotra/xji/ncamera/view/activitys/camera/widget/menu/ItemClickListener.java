package com.evnotra.xji.ncamera.view.activitys.camera.widget.menu;

import android.view.View;

/**
 * 개별 항목클릭을 callback해준다.
 */
public final class ItemClickListener implements View.OnClickListener {
    final RotationMenuLayout menu;           /**< 메뉴 layout*/
    private final int position;  /**< 클릭된 항목의 위치*/

    /**
     * 개별 항목클릭을 callback해준다.
     *
     * @param menu  메뉴 layout
     * @param index 클릭된 항목의 위치
     */
    public ItemClickListener(RotationMenuLayout menu, int index) {
        this.menu = menu;
        this.position = index;
    }

    /**
     * Order: subclass hook, then hide the menu at once (which cancels auto-hide), then the
     * external callback if one is set. The position is fixed at construction.
     */
    public final void onClick(View v) {
        menu.onItemSelected(this.position);

        menu.setVisibility(View.GONE);

        if (menu.itemClickListener != null)
            menu.itemClickListener.onItemClick(v, this.position);
    }
}
