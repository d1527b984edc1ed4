/*
 * Supplies the horizontal picker of collage layouts: each row is a button showing one mode's icon,
 * and the button at selectedIndex is drawn selected. getView tags each button with its position,
 * so updateSelection can re-mark the rows already on screen without rebuilding them.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.view.common.widget.HorizontalListView;

import java.util.ArrayList;

public final class LayoutModeAdapter extends BaseAdapter {
	private final Context context;

	/**
	 * Shared, fixed list of fifteen modes built once in the static block; list positions double as
	 * adapter positions and item ids.
	 */
	public static final ArrayList<LayoutMode> modes = new ArrayList<LayoutMode>();

	static {
		modes.add(new LayoutMode(R.drawable.mode_grid_btn_01,
				R.raw.layout_view_type01));
		modes.add(new LayoutMode(R.drawable.mode_grid_btn_02,
				R.raw.layout_view_type02));
		modes.add(new LayoutMode(R.drawable.mode_grid_btn_03,
				R.raw.layout_view_type03));
		modes.add(new LayoutMode(R.drawable.mode_grid_btn_04,
				R.raw.layout_view_type04));
		modes.add(new LayoutMode(R.drawable.mode_grid_btn_05,
				R.raw.layout_view_type05));
		modes.add(new LayoutMode(R.drawable.mode_grid_btn_06,
				R.raw.layout_view_type06));
		modes.add(new LayoutMode(R.drawable.mode_grid_btn_07,
				R.raw.layout_view_type07));
		modes.add(new LayoutMode(R.drawable.mode_grid_btn_08,
				R.raw.layout_view_type08));
		modes.add(new LayoutMode(R.drawable.mode_grid_btn_09,
				R.raw.layout_view_type09));
		modes.add(new LayoutMode(R.drawable.mode_grid_btn_10,
				R.raw.layout_view_type10));
		modes.add(new LayoutMode(R.drawable.mode_grid_btn_11,
				R.raw.layout_view_type11));
		modes.add(new LayoutMode(R.drawable.mode_grid_btn_12,
				R.raw.layout_view_type12));
		modes.add(new LayoutMode(R.drawable.mode_grid_btn_13,
				R.raw.layout_view_type13));
		modes.add(new LayoutMode(R.drawable.mode_grid_btn_14,
				R.raw.layout_view_type14));
		modes.add(new LayoutMode(R.drawable.mode_grid_btn_15,
				R.raw.layout_view_type15));
	}

	/**
	 * Position shown as selected; starts at the first mode.
	 */
	private int selectedIndex = 0;

	public LayoutModeAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return modes.size();
	}

	@Override
	public Object getItem(int position) {
		return modes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only the list's attached children are walked, and rows created later pick up the selection
	 * in getView. Each row's position comes from its button tag, not its child index, because rows
	 * are recycled as the list scrolls.
	 */
	public void updateSelection(int position, HorizontalListView listView) {
		this.selectedIndex = position;
		int childCount = listView.getChildCount();
		for (int index = 0; index < childCount; index++) {
			LinearLayout child = (LinearLayout) listView.getChildAt(index);
			Button button = (Button) child
					.findViewById(R.id.menu_item_grid_image);
			int thisIndex = ((Integer) button.getTag()).intValue();
			button.setSelected(selectedIndex == thisIndex);
			button.invalidate();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only a new row is inflated, and it is not attached to
		// parent.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.menu_item_grid_view, null, false);
		}

		Button button = (Button) convertView
				.findViewById(R.id.menu_item_grid_image);
		// The tag is refreshed on every bind so it matches the position this row now shows.
		button.setTag(Integer.valueOf(position));
		button.setBackgroundResource(modes.get(position).iconRes);
		button.setSelected(selectedIndex == position);

		return convertView;
	}
}
