/*
 * Keeps a TabHost and a ViewPager in step by acting as the pager's adapter and as the listener on
 * both widgets. Each page's fragment is created from the class and arguments recorded by addTab. A
 * tab change moves the pager and records the tab's TabType in
 * TextFragmentTabsPager.selectedTabType, and a page swipe selects the matching tab. When a
 * different fragment becomes the primary page, a click event is sent for the selected tab type.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;

import com.evnotra.xji.ncamera.model.datamanager.DataManager;

import java.util.ArrayList;

public final class TabsPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, OnTabChangeListener {
	private final Context context;
	private final TabHost tabHost;
	private final ViewPager viewPager;
	private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

	private Fragment currentFragment;

	public TabsPagerAdapter(FragmentActivity activity, TabHost tabHost, ViewPager viewPager) {
		// スーパークラスのコンストラクタを呼ぶ
		super(activity.getSupportFragmentManager());

		this.context = activity;
		this.tabHost = tabHost;
		this.viewPager = viewPager;
		this.tabHost.setOnTabChangedListener(this);
		this.viewPager.setAdapter(this);
		this.viewPager.setOnPageChangeListener(this);
	}

	public final void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
		// TabHost needs content for every spec; the pager shows the real fragment, so the tab gets
		// a placeholder factory.
		tabSpec.setContent(new DummyTabContentFactory(context));

		String tag = tabSpec.getTag();

		TabInfo info = new TabInfo(tag, clss, args);
		tabs.add(info);
		tabHost.addTab(tabSpec);
		// Tells the pager that the page count changed so the new tab gets a page.
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return tabs.size();
	}

	@Override
	public final Fragment getItem(int position) {
		TabInfo info = tabs.get(position);

		// Tabs and pages share indexes, so the list position is also the tab index that
		// onTabChanged reads.
		return Fragment.instantiate(context, info.fragmentClass.getName(), info.args);
	}

	@Override
	public final void onTabChanged(String tabId) {
		int position = tabHost.getCurrentTab();
		TabInfo info = tabs.get(position);

		// Each tab's arguments are expected to hold a "textTabType" entry; setPrimaryItem switches
		// on this value.
		TextFragmentTabsPager.selectedTabType = (TabType) info.args.getSerializable("textTabType");

		viewPager.setCurrentItem(position);
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// 特に何もないので処理しない
	}

	@Override
	public final void onPageSelected(int position) {
    	TabWidget widget = tabHost.getTabWidget();
    	int oldFocusability = widget.getDescendantFocusability();
    	// Children of the tab widget cannot take focus while the tab is being set, so selecting
    	// the tab does not pull focus away from the pager; the previous setting is restored right
    	// after.
    	widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		tabHost.setCurrentTab(position);;
		widget.setDescendantFocusability(oldFocusability);
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		// 特に何もないので処理しない
	}

	@Override
	public final void setPrimaryItem(ViewGroup container, int position, Object object) {
		if (object != null && object instanceof Fragment) {
			Fragment fragment = (Fragment) object;

			if (fragment.isAdded()) 
			{
				// The event is sent only when the primary fragment changes, because the pager
				// calls setPrimaryItem again for the same page.
				if (object.equals(currentFragment) == false) {
					currentFragment = fragment;

					switch (TextFragmentTabsPager.selectedTabType) {
					case HISTORY:
						DataManager.getInstance().sendClick("dfn.tab1");
						break;
					case FONT:
						DataManager.getInstance().sendClick("dfn.tab2");
						break;
					}
				}
			}
		}

		super.setPrimaryItem(container, position, object);
	}
}
