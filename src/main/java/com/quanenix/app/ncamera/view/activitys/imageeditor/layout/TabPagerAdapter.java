/*
 * Keeps a TabHost and a ViewPager in step, with one page per added tab in insertion order. Pages
 * whose class is BlankFragment stay in the pager but get no tab, so tab and page indexes can
 * differ, and onTabChanged maps between them. A tab change moves the pager unless the activity's
 * linkPictureFragment refuses to be discarded; then dialog 3 shows and the pager returns to
 * lastTabIndex. A page change selects the tab by tag. instantiateItem and setPrimaryItem keep
 * linkPictureFragment pointing at the shown DiscardableFragment.
 */
package com.quanenix.app.ncamera.view.activitys.imageeditor.layout;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.obbevia.view.activitys.imageeditor.BlankFragment;

import java.util.ArrayList;

public final class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {
    private final Context context;
    private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
    private final TabHost tabHost;
    private final ViewPager viewPager;
    final LayoutEditorActivity activity;
    private FragmentManager fragmentManager;
    /**
     * Page index of the last accepted tab change; it starts at 0 and is the target when a switch
     * is refused.
     */
    int lastTabIndex;

    public TabPagerAdapter(LayoutEditorActivity activity, FragmentActivity fragmentActivity, TabHost tabHost, ViewPager viewPager) {
        super(fragmentActivity.getSupportFragmentManager());
        this.activity = activity;
        this.fragmentManager = fragmentActivity.getSupportFragmentManager();
        this.context = fragmentActivity;
        this.tabHost = tabHost;
        this.viewPager = viewPager;
        // The adapter registers itself as tab listener, pager adapter and page listener, so it
        // must be built after both views exist.
        this.tabHost.setOnTabChangedListener(this);
        this.viewPager.setAdapter((PagerAdapter) this);
        this.viewPager.setOnPageChangeListener((ViewPager.OnPageChangeListener) this);
    }

    public final void addTab(TabHost.TabSpec tabSpec, Class<?> clazz, Bundle args) {
        tabSpec.setContent(new EmptyTabContentFactory(this, this.context));
        String tag = tabSpec.getTag();
        TabInfo tabInfo = new TabInfo(this, tag, clazz, args);
        this.tabs.add(tabInfo);
        // Placeholder pages live in the pager only and get no visible tab
        if (!clazz.equals(BlankFragment.class)) {
            this.tabHost.addTab(tabSpec);
        }

        // Refreshes the pager so getCount reflects the new tab at once.
        this.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.tabs.size();
    }

    @Override
    public final Fragment getItem(int position) {
        TabInfo tabInfo = this.tabs.get(position);
        // Each call builds a new fragment from the class name and args; FragmentPagerAdapter only
        // calls it for a position with no existing fragment.
        return Fragment.instantiate(this.context, tabInfo.clazz.getName(), tabInfo.args);
    }

    @Override
    public final void onTabChanged(String tabId) {
        int currentTab = this.tabHost.getCurrentTab();
        int visibleIndex = -1;
        int pageIndex;
        // Map the visible tab index to the page index, skipping placeholder pages
        for (pageIndex = 0; pageIndex < this.tabs.size(); ++pageIndex) {
            if (!this.tabs.get(pageIndex).clazz.equals(BlankFragment.class)) {
                ++visibleIndex;
            }

            if (visibleIndex == currentTab) {
                break;
            }
        }

        // With pages [A, Blank, B] and tab 1 selected, visibleIndex reaches 1 at page 2. If no
        // page matches, the loop ends at the list size and nothing changes.
        if (pageIndex >= 0 && pageIndex < this.tabs.size()) {
            this.viewPager.setCurrentItem(pageIndex);
            // The pager moves first, then jumps back to lastTabIndex without animation when the
            // current fragment is not discardable.
            if (this.activity.linkPictureFragment != null && !this.activity.linkPictureFragment.isDiscardable()) {
                this.activity.showDialog(3);
                this.viewPager.setCurrentItem(this.lastTabIndex, false);
            }
            else {
                this.lastTabIndex = pageIndex;
                // Each tab's args must hold a TabType under "param_tab_type"; a null value makes
                // the switch throw NullPointerException.
                LayoutEditorActivity.currentTab = (TabType) this.tabs.get(pageIndex).args.getSerializable("param_tab_type");
                switch (LayoutEditorActivity.currentTab) {
                    case LAYOUT: {
                        DataManager.getInstance().sendClick("add.layout");
                        break;
                    }
                    case LINK: {
                        DataManager.getInstance().sendClick("add.hadd");
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        TabWidget tabWidget = this.tabHost.getTabWidget();
        // The tab widget's focusability is swapped for the tab switch and the saved value restored
        // afterwards. Selecting the tab calls onTabChanged, which sets the pager to the page it is
        // already on.
        int focusability = tabWidget.getDescendantFocusability();
        tabWidget.setDescendantFocusability(393216);
        this.tabHost.setCurrentTabByTag(this.tabs.get(position).tag);
        tabWidget.setDescendantFocusability(focusability);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        // The first non-placeholder fragment becomes linkPictureFragment if none is set yet. Such a
        // fragment must be a DiscardableFragment, or this cast throws ClassCastException.
        if (item instanceof Fragment && !(item instanceof BlankFragment) && this.activity.linkPictureFragment == null) {
            this.activity.linkPictureFragment = (DiscardableFragment) item;
        }

        return item;
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object item) {
        if (item != null) {
            if ((item instanceof DiscardableFragment)) {
                // A discardable item that differs from linkPictureFragment makes the current
                // linkPictureFragment discard itself. The item then becomes linkPictureFragment.
                if ((((DiscardableFragment) item).isDiscardable()) && !item.equals(this.activity.linkPictureFragment)) {
                    this.activity.linkPictureFragment.discard();
                }

                this.activity.linkPictureFragment = (DiscardableFragment) item;
            }
        }

        super.setPrimaryItem(container, position, item);
    }
}
