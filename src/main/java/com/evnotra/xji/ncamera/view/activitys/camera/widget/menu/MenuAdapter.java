package com.evnotra.xji.ncamera.view.activitys.camera.widget.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotra.xji.ncamera.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 메뉴를 구성하기 위한 adapter.
 */
public final class MenuAdapter extends BaseAdapter {
    private static final int[] CHECKED_STATE = { android.R.attr.state_checked }; /**< checked된 아이템의 상태 */
    private ArrayList<MenuItem2> items;   /**< 메뉴 항목들 */
    private Context context;             /**< application context */
    private LayoutInflater inflater;     /**< system inflate */

    /**
     * Keeps the last requested value even when it is out of range; -1 means nothing was requested
     * yet.
     */
    private int selectedPosition = -1;

    private int itemLayoutRes = R.layout.layout_shoot_menu_item;

    /**
     * constructor
     * @param context application context
     * @param items 메뉴 항목. MenuItem.
     */
    public MenuAdapter(Context context, ArrayList<MenuItem2> items) {
        this.items = items;
        this.context = context;

        // With a null context the inflater stays null, so getView needs a non-null context
        // whenever it must inflate a new row.
        if (this.context != null)
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 항목의 개수를 구한다.
     * @return 항목의 개수
     */
    public final int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * 특정 위치의 항목을 구한다.
     * @param position 항목의 위치
     * @return 해당 위치의 메뉴 항목
     */
    public final Object getItem(int position) {
        // With a non-null list, position must lie in 0..getCount()-1, or the list throws.
        return items == null ? null : items.get(position);
    }

    /**
     * 메뉴의 item id.
     * 현재는 지원하지 않는다.
     * @return 항상 0
     */
    public final long getItemId(int position) {
        // Every row reports id 0, so callers must tell rows apart by position.
        return 0;
    }

    /**
     * 해당 위치의 항목 view를 구한다.
     * @param position 항목의 위치
     * @param convertView 현재 항목의 view
     * @param parent 부모 뷰
     * @return 항목 view
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        if (convertView == null) {
            // Inflated without a parent, so the row root's layout attributes are not turned into
            // layout params here.
            view = inflater.inflate(itemLayoutRes, null);
        } else {
            view = convertView;
        }

        /** 영역 view(ViewGroup)안에서 이미지를 담고 있는 view를 구한다. */
        ViewGroup v = (ViewGroup) view;
        // The row root must be a ViewGroup. Only its direct children are searched, and the first
        // ImageView wins.
        int children = v.getChildCount();
        ImageView img = null;
        for (int i = 0; i < children; i++) {
            View child = v.getChildAt(i);
            if (child instanceof ImageView) {
                img = (ImageView) child;
                break;
            }
        }

        /** 이미지뷰를 구하면 해당 아이템의 정보를 구해서 이미지의 icon을 설정한다. */
        MenuItem2 item = (MenuItem2)getItem(position);
        if (img != null && item != null) {
            img.setImageResource(item.iconRes);

            /** 아이템이 체크되었을 경우 해당 아이템 역시 체크를 표시한다. */
            if (img instanceof Checkable)
                ((Checkable)img).setChecked(item.checked);

            ViewGroup vTemp = (ViewGroup) view;
            int nChildCount = vTemp.getChildCount();
            TextView text = null;
            for (int i = 0; i < nChildCount; i++) {
                View child = vTemp.getChildAt(i);
                // The first direct child that is a TextView becomes the label.
                if(child instanceof TextView) {
                    text = (TextView) child;
                    break;
                }
            }
            if(text != null) {
                MenuItem2 tempItem = items.get(position);
                // A label is shown only for a positive labelRes; otherwise the label is hidden.
                if(tempItem != null && tempItem.labelRes > 0) {
                    text.setText(context.getResources().getString(tempItem.labelRes));
                    text.setVisibility(View.VISIBLE);
                } else
                    text.setVisibility(View.GONE);
            }

            /** drawable 상태를 갱신시킨다. */
            view.refreshDrawableState();

            /** view가 변경됨을 알려서 다시 그리게 한다. */
            view.invalidate();
        }

        return view;
    }

    /**
     * selected된 항목의 위치를 설정한다.
     * @param position 선택된 항목의 위치
     */
    public final void setSelectedPosition(int position) {
        // All checked flags are cleared first, so at most one item is checked. An out-of-range
        // position leaves none checked. items must be non-null here.
        selectedPosition = position;

        /** 기존에 선택된 모든 항목을 우선 해제한다. */
        Iterator<MenuItem2> it = items.iterator();
        while(it.hasNext()) {
            it.next().checked = false;
        }

        /** 선택하고자 하는 항목의 위치가 유효한 값인지 검사한다. */
        if (selectedPosition < 0 || selectedPosition >= getCount()) {
            return;
        }

        MenuItem2 item = (MenuItem2)getItem(position);
        if (item != null) {
            /** checked 상태로 설정한다. */
            item.checked = true;
        }
    }
}
