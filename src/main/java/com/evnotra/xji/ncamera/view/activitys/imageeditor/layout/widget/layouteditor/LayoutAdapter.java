/*
 * Supplies a list view with the layout templates for one photo count: the constructor builds the
 * full template set, each a photo count paired with a raw resource, and keeps only those whose
 * count equals the argument. getView shows each kept template in an inflated row's LayoutItemView
 * and marks the row at selectedPosition as selected. setSelectedPosition moves that mark and asks
 * the list to redraw its rows. The first template starts selected.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.layout.widget.layouteditor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evnotra.xji.ncamera.R;

import java.util.ArrayList;
import java.util.List;

public final class LayoutAdapter extends BaseAdapter {

	public List<LayoutTemplate> items;

	public LayoutAdapter(int column) {
		LayoutTemplate ts = new LayoutTemplate();
		ts.children = new ArrayList<LayoutTemplate>();
		ts.children.add(new LayoutTemplate(2, R.raw.layout_editer_view_2_1));
		ts.children.add(new LayoutTemplate(2, R.raw.layout_editer_view_2_2));
		ts.children.add(new LayoutTemplate(2, R.raw.layout_editer_view_2_3));
		ts.children.add(new LayoutTemplate(2, R.raw.layout_editer_view_2_4));
		
		ts.children.add(new LayoutTemplate(3, R.raw.layout_editer_view_3_1));
		ts.children.add(new LayoutTemplate(3, R.raw.layout_editer_view_3_2));
		ts.children.add(new LayoutTemplate(3, R.raw.layout_editer_view_3_3));
		ts.children.add(new LayoutTemplate(3, R.raw.layout_editer_view_3_4));
		
		ts.children.add(new LayoutTemplate(4, R.raw.layout_editer_view_4_1));
		ts.children.add(new LayoutTemplate(4, R.raw.layout_editer_view_4_2));
		ts.children.add(new LayoutTemplate(4, R.raw.layout_editer_view_4_3));
		ts.children.add(new LayoutTemplate(4, R.raw.layout_editer_view_4_4));
		ts.children.add(new LayoutTemplate(4, R.raw.layout_editer_view_4_5));
		
		ts.children.add(new LayoutTemplate(5, R.raw.layout_editer_view_5_1));
		ts.children.add(new LayoutTemplate(5, R.raw.layout_editer_view_5_2));
		ts.children.add(new LayoutTemplate(5, R.raw.layout_editer_view_5_3));
		ts.children.add(new LayoutTemplate(5, R.raw.layout_editer_view_5_4));
		
		ts.children.add(new LayoutTemplate(6, R.raw.layout_editer_view_6_1));
		ts.children.add(new LayoutTemplate(6, R.raw.layout_editer_view_6_2));
		ts.children.add(new LayoutTemplate(6, R.raw.layout_editer_view_6_3));
		ts.children.add(new LayoutTemplate(6, R.raw.layout_editer_view_6_4));

		// Filtering keeps the listed order, so with column 4 the adapter holds the five 4_1 to 4_5
		// templates at positions 0 to 4; a count with no templates, such as 7, leaves the adapter
		// empty.
		List<LayoutTemplate> list = ts.children;
		List<LayoutTemplate> result = new ArrayList<LayoutTemplate>();
		for (int i = 0; i < list.size(); i++) {
			LayoutTemplate l = list.get(i);
			if (l.columns == column) {
				result.add(l);
			}
		}
		items = new ArrayList<LayoutTemplate>();
		items = result;
		
		selectedPosition = 0;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}
	
	public final int getResId(int position){
		return items.get(position).resId;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	/**
	 * Java runs this initializer before the constructor body, so a new adapter ends with 0 from
	 * the constructor, not -1.
	 */
	private int selectedPosition = -1;

	/**
	 * Any position is accepted; one outside 0 to getCount()-1 leaves no row selected, since
	 * getView only compares positions.
	 */
	public final void setSelectedPosition(int position) {
		selectedPosition = position;
		super.notifyDataSetChanged();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		LayoutTemplate ll = items.get(position);
		if (convertView == null) {
			LayoutInflater in = LayoutInflater.from(parent.getContext());
			convertView = in.inflate(R.layout.menu_item_combine_view, null,false);
		}
		LayoutItemView v = (LayoutItemView) convertView.findViewById(R.id.menu_item_combine_image);
		// A recycled row already showing this template keeps its grid, and only its child colors
		// and selected state are refreshed.
		if (ll.resId != v.getGridResourceId()) {
			// A row that is new or was showing another template is set up for this template's
			// grid, and the position is stored as a tag keyed by the template's resource id.
			v.initWhenMeasured(ll.resId);
			v.setTag(ll.resId, position);
			v.setSelected(selectedPosition == position);
		}else{
			v.setSelected(selectedPosition == position);
			v.updateChildColors();
		}
		return convertView;
	}
}
