/*
 * Lets the user pick a brush effect from five category tabs (history, simple, neon, pattern,
 * special), each a BrushGridFragment paged by BrushTabsAdapter and built with the same grid height
 * from the launching intent. Which tab opens is decided from the intent's "brushTapType", or else
 * the static currentTapType left by an earlier instance, or else SIMPLE. A click on a grid item
 * finds its BrushEffect through the row holder, puts it first in the static recentEffects, and
 * returns it with RESULT_OK, while back returns RESULT_CANCELED; both results carry the current
 * tab type.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.app.camera.ncamera.R;
import com.obbevia.view.activitys.imageeditor.ImageEditorActivity;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.adapter.StickerRowHolder;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.BrushEffect;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.BrushTapType;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

public class BrushFragmentTabsPager extends BaseFragmentActivity {
	TabHost				tabHost;
	ViewPager			viewPager;
	BrushTabsAdapter	tabsAdapter;
	/**
	 * Static, so it outlives this activity within the process and lets a later launch reopen the
	 * last category when the intent names none.
	 */
	static BrushTapType	currentTapType;

	// History effects
	public static final ArrayList<BrushEffect>	recentEffects	= new ArrayList<BrushEffect>();

	public BrushFragmentTabsPager() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_brush_tab_layout);
		ImageView tv = (ImageView) findViewById(R.id.deco_title_text);
		tv.setImageResource(R.drawable.title_style);
		// Stays -1 when the extra is absent; the value is passed unchanged into every tab's
		// fragment arguments.
		int gridHeight = getIntent().getIntExtra("gridHeight", -1);
		// Read before the tabs are added, since adding them changes the static type.
		BrushTapType lastTapType = currentTapType;

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() has to run before any tab is added to a TabHost found with findViewById.
		tabHost.setup();

		viewPager = (ViewPager) findViewById(R.id.pager);

		tabsAdapter = new BrushTabsAdapter(this, tabHost, viewPager);
		// The order of these calls fixes the tab positions that setCurrentTab uses, so HISTORY is
		// 0 and SIMPLE is 1; each tab's tag is its enum name, which is also what the saved "tab"
		// string holds.
		tabsAdapter.addTab(tabHost.newTabSpec(BrushTapType.HISTORY.toString())
				.setIndicator(createTabIcon(R.drawable.btn_stl_recent)),
				BrushGridFragment.class, createArguments(BrushTapType.HISTORY, gridHeight));
		tabsAdapter.addTab(tabHost.newTabSpec(BrushTapType.SIMPLE.toString()).setIndicator(
				createTabIcon(R.drawable.btn_stl_basic)), BrushGridFragment.class, createArguments(
				BrushTapType.SIMPLE, gridHeight));
		tabsAdapter.addTab(tabHost.newTabSpec(BrushTapType.NEON.toString())
				.setIndicator(createTabIcon(R.drawable.btn_stl_glow)),
				BrushGridFragment.class, createArguments(BrushTapType.NEON, gridHeight));
		tabsAdapter.addTab(tabHost.newTabSpec(BrushTapType.PATTERN.toString()).setIndicator(
				createTabIcon(R.drawable.btn_stl_pattern)), BrushGridFragment.class,
				createArguments(BrushTapType.PATTERN, gridHeight));
		tabsAdapter.addTab(tabHost.newTabSpec(BrushTapType.SPECIAL.toString()).setIndicator(
				createTabIcon(R.drawable.btn_stl_dotline)), BrushGridFragment.class,
				createArguments(BrushTapType.SPECIAL, gridHeight));

		// The selection block below always runs after this and sets a tab in both branches, so it
		// decides which tab is finally shown.
		if (savedInstanceState != null) {
			tabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); //$NON-NLS-1$
		}
		BrushTapType tapType = (BrushTapType) getIntent().getSerializableExtra("brushTapType");
		if (tapType == null && lastTapType == null) {
			// Default to the simple category
			currentTapType = BrushTapType.SIMPLE;
			tabHost.setCurrentTab(1);
		} else {
			// An intent type wins over the remembered one: with NEON in the intent and PATTERN
			// left over, NEON is chosen.
			currentTapType = (tapType != null) ? tapType : lastTapType;
			tabHost.setCurrentTab(currentTapType.tabIndex);
		}
		
	}

	/**
	 * Each grid fragment reads its category and height back from these two keys.
	 */
	private static Bundle createArguments(BrushTapType type, int gridHeight) {
		Bundle b = new Bundle();
		b.putSerializable("brushTapType", type);
		b.putInt("gridHeight", gridHeight);
		return b;
	}

	public void onClickItem(View v) {
		// The clicked view is an image two levels below the row view that carries the
		// StickerRowHolder as its tag, so a change in that layout nesting breaks this lookup.
		StickerRowHolder holder = (StickerRowHolder) ((View) v.getParent().getParent()).getTag();
		if (holder == null || holder.images == null || holder.items == null) {
			return;
		}
		BrushEffect item = null;
		// images and items are parallel arrays, so the index of the clicked view (matched by
		// identity) selects its effect; a view not in the row leaves item null and the click is
		// ignored.
		for (int i = 0; i < holder.images.length; i++) {
			if (v == holder.images[i]) {
				item = holder.items[i];
				break;
			}
		}
		if (item == null) {
			return;
		}
		StringUtils.normalizeSpace(item.effectName);
		DataManager.getInstance().sendClick("dsy.list");
		Intent intent = new Intent();
		intent.putExtra("brushTapType", currentTapType);
		intent.putExtra("brushEffectType", item.effectType);
		intent.putExtra("brushEffect", item);
		intent.putExtra("mystamp", item.stamp);
		intent.putExtra("brushEffectImageId", item.imageResId);
		
		if (recentEffects != null) {
			// Newest first; the list is not capped here and repeats of the same effect are kept.
			recentEffects.add(0, item);
		}
		// When the activity runs inside a parent activity, the result has to be set on the parent
		// to reach the caller.
		if (getParent() == null) {
			setResult(ImageEditorActivity.RESULT_OK, intent);
		} else {
			getParent().setResult(ImageEditorActivity.RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Even a cancel reports the current category, so the caller can keep it.
		Intent intent = new Intent();
		intent.putExtra("brushTapType", currentTapType);
		if (getParent() == null) {
			setResult(ImageEditorActivity.RESULT_CANCELED, intent);
		} else {
			getParent().setResult(ImageEditorActivity.RESULT_CANCELED, intent);
		}
		super.onBackPressed();
	}

	private ImageView createTabIcon(int iconResId) {
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundResource(iconResId);
		return imageView;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this tag back to reselect the tab.
		outState.putString("tab", tabHost.getCurrentTabTag()); //$NON-NLS-1$
	}

}
