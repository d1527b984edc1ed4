/*
 * Shows a horizontal strip of layout templates and reports the resource id of the chosen template
 * to a listener. setSelectedStyle stores the index and rebuilds the strip with a new LayoutAdapter
 * built from it. Selection events update that adapter's selected position before the listener is
 * told.
 */
package com.quanenix.app.ncamera.view.activitys.imageeditor.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.quanenix.app.ncamera.R;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.layout.widget.layouteditor.LayoutAdapter;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.layout.widget.layouteditor.LayoutTemplate;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.core.Action;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.core.Marker;
import com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view.HorizontialListView;

import java.util.ArrayList;

public class LayoutView extends FrameLayout implements Action {
	HorizontialListView styleList;
	private ArrayList<LayoutEditStyle> styles = new ArrayList<LayoutEditStyle>();
	private Marker stickerCore;
	OnLayoutSelectedListener listener;
	int selectedStyle = 0;
	private Context context;
	
	public LayoutView(Context context) {
		this(context, null);
	}

	public LayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		if(stickerCore != null) {
			refreshStyleList();
		}
	}
	
	private void refreshStyleList() {
		// Each call inflates a fresh layout and replaces all children, so the list, its adapter
		// and its selection listener are all built anew.
		View view = inflate(context, R.layout.layout_layout_view, null);
		this.removeAllViews();
		this.addView(view);
		
		styleList = (HorizontialListView)view.findViewById(R.id.layout_view_layout_style_list);
		styleList.setListAdapter(new LayoutAdapter(selectedStyle));
		styleList.reset();
		styleList.requestLayout();
		styleList.setOnItemSelectedListener(itemSelectedListener);
	}
	


	public final void setSelectedStyle(int layoutStyle) {
		selectedStyle = layoutStyle;
		refreshStyleList();
	}

	@Override
	public final void perform() {
	}
	
	public final void setListener(OnLayoutSelectedListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The listener is called with no null check, so setListener must be called before the user can
	 * select a template.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			int value = ((LayoutAdapter)parent.getAdapter()).getResId(position);
			((LayoutAdapter)parent.getAdapter()).setSelectedPosition(position);
			listener.onLayoutSelected(value);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};

	public final int getSelectedStyleType() {
		// Reads the template at position 0 of the current adapter, not the one at selectedStyle.
		// styleList exists only after refreshStyleList has run.
		return ((LayoutTemplate)styleList.getListAdapter().getItem(0)).resId;
	}
}
