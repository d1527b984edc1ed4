/*
 * Holds three video-mode items and rebuilds its cells from a MenuAdapter on construction and on
 * every selection. Each cell is a RotationView wrapping the adapter's row, added to rotationViews
 * and given an ItemClickListener with its index. onItemSelected routes a pick through selectItem,
 * which marks the adapter and rebuilds. The menu starts hidden.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget.menu;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.rotation.RotationView;

import java.util.ArrayList;

/**
 * The video mode menu: general, blog and mail video. Each item's view carries its mode as tag.
 */
public class OptionsMenu extends RotationMenuLayout {
    private final MenuAdapter adapter;
    private final ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();

    public OptionsMenu(Context context) {
        super(context);
        items.add(new MenuItem2(R.drawable.ic_video_general, 0, 0, R.string.camera_video_general));
        items.add(new MenuItem2(R.drawable.ic_video_blog, 1, 0, R.string.camera_video_blog));
        items.add(new MenuItem2(R.drawable.ic_video_mail, 2, 0, R.string.camera_video_mail));
        adapter = new MenuAdapter(context, items);
        setVisibility(View.GONE);
        refresh();
    }

    public final void setOnItemClickCallback(OnItemClickCallback callback) {
        setItemClickListener(callback);
    }

    public final void selectItem(int index) {
        // Updates both the layout's selected index and the adapter, so the rebuilt rows show the
        // new pick.
        selected = index;
        adapter.setSelectedPosition(index);
        refresh();
    }

    /** Places the menu at ({@code x}, {@code y}) of a parent of the given size. */
    public final void placeMenu(int x, int y, int parentWidth, int parentHeight) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Clamps each margin to 0 through the parent size, e.g. x = -20 gives 0 and x = 900 in a
        // 720-wide parent gives 720.
        params.leftMargin = Math.max(0, Math.min(x, parentWidth));
        params.topMargin = Math.max(0, Math.min(y, parentHeight));
        setLayoutParams(params);
    }

    @Override
    public void onItemSelected(int index) {
        selectItem(index);
    }

    private void refresh() {
        // Restores selected after clearItems so the rebuild keeps the current pick.
        int sel = selected;
        clearItems();
        selected = sel;
        for (int i = 0; i < adapter.getCount(); i++) {
            RotationView cell = new RotationView(getContext());
            View view = adapter.getView(i, null, cell);
            cell.addView(view);
            cell.setTag(((MenuItem2) adapter.getItem(i)).type);
            cell.setOnClickListener(new ItemClickListener(this, i));
            addView(cell);
            rotationViews.add(cell);
            itemCount++;
        }
    }
}
