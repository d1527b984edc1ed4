package com.evnotra.xji.ncamera.view.activitys.camera.widget.menu;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.evnotra.xji.ncamera.view.activitys.camera.widget.rotation.RotationView;

import java.util.ArrayList;

/**
 * 방향에 따라 회전되는 메뉴를 구성해주는 Layout.
 */
public class RotationMenuLayout extends AutoHideLayout {
    protected OnItemClickCallback itemClickListener;      /**< 개별 항목의 클릭을 통지해주는 listener*/
    protected ArrayList<RotationView> rotationViews = new ArrayList<>();     /**< 메뉴의 항목들 목록*/
    protected int selected = -1;    /**< 선택된 항목의 위치*/
    protected int itemCount = 0;    /**< 메뉴항목의 총개수*/
    /**
     * Only stored here.
     */
    protected int columns = 0;      /**< portrait 방향에서 항목이 차지하는 세로 면적*/

    protected Configuration configuration2;

    /**
     * 방향에 따라 회전되는 메뉴를 구성.
     *
     * @param context context
     */
    public RotationMenuLayout(Context context) {
        super(context);
        // Orientation is read once: landscape lays items out horizontally, anything else
        // vertically.
        this.configuration2 = getResources().getConfiguration();

        if (configuration2.orientation == Configuration.ORIENTATION_LANDSCAPE)
            setOrientation(LinearLayout.HORIZONTAL);
        else
            setOrientation(LinearLayout.VERTICAL);

        /** 방향에 따라 현재 만들고 있는 menu항목들이 최종적으로 나타나는 방향을 지정해준다.
         * portrait 방향에서는 세로방향으로, landscape방향에서는 가로방향으로 */
        setGravity(Gravity.CENTER);
    }

    /**
     * portrait 방향에서 항목이 차지하는 세로 면적을 설정한다.
     *
     * @param columns 항목이 차지하는 세로 면적
     */
    public void setColumns(int columns) {
        this.columns = columns;
    }

    /**
     * 모든 메뉴항목들을 제거
     */
    public final void clearItems() {
        // Views, list, count and selection are reset together so they stay consistent.
        removeAllViews();
        rotationViews.clear();
        itemCount = 0;
        selected = -1;
    }

    public final void setItemClickListener(OnItemClickCallback listener) {
        itemClickListener = listener;
    }

    /**
     * No-op hook. ItemClickListener calls it before hiding the menu.
     */
    public void onItemSelected(int index) {
    }
}
