/*
 * Pages one fragment per brush tab and keeps a TabHost and a ViewPager on the same index. The
 * constructor registers the adapter with both widgets, and addTab then appends tabs in order.
 * Picking a tab runs onTabChanged, which records the tab's BrushTapType in the static
 * BrushFragmentTabsPager.currentTapType and moves the pager. Swiping runs onPageSelected, which
 * selects the matching tab and so also reaches onTabChanged. setPrimaryItem reads that static type
 * to send one click statistic for each newly shown fragment.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.BrushTapType;

import java.util.ArrayList;

/**
 * 탭 어댑터 클래스
 */
public final class BrushTabsAdapter extends android.support.v4.app.FragmentPagerAdapter implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {

    /**
     * 컨텍스트
     */
    private final Context context;
    /**
     * TabHost
     */
    private final TabHost tabHost;
    /**
     * ViewPager
     */
    private final ViewPager viewPager;
    /**
     * TabInfo 객체를 담는 array
     */
    private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

    /**
     * Fragment객체 - Primary Fragment
     */
    Fragment primaryFragment;


    /**
     * 생성자
     * @param activity Activity
     * @param tabHost TabHost
     * @param viewPager ViewPager
     */
    public BrushTabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager viewPager) {
        super(activity.getSupportFragmentManager());
        this.context = activity;
        this.tabHost = tabHost;
        this.viewPager = viewPager;
        this.tabHost.setOnTabChangedListener(this);
        this.viewPager.setAdapter(this);
        this.viewPager.setOnPageChangeListener(this);
    }

    public final void addTab(TabHost.TabSpec tabSpec, Class<?> tabClass, Bundle argument) {
        // TabHost needs content for every spec; the dummy factory supplies it, while the visible
        // page comes from the ViewPager.
        tabSpec.setContent(new DummyTabContentFactory(context));
        String sN = tabSpec.getTag();
        // The entry is stored before tabHost.addTab because adding the first tab can make TabHost
        // report a tab change, and onTabChanged looks the position up in tabs. The argument must
        // hold a brushTapType, which onTabChanged reads.
        TabInfo tabInfo = new TabInfo(sN, tabClass, argument);
        this.tabs.add(tabInfo);
        this.tabHost.addTab(tabSpec);
        notifyDataSetChanged();
    }

    /**
     * 탭 개수
     */
    @Override
    public final int getCount() {
        return this.tabs.size();
    }

    /**
     * 해당 위치의 탭 Fragment 를 생성한다.
     */
    @Override
    public final Fragment getItem(int position) {
        TabInfo tabInfo = this.tabs.get(position);
        return Fragment.instantiate(context, tabInfo.fragmentClass.getName(), tabInfo.args);
    }

    @Override
    public final void onTabChanged(String sN) {
        // The tag is ignored; the TabHost index matches the index into tabs and the pager pages,
        // because addTab appends to both in the same order.
        int position = this.tabHost.getCurrentTab();
        TabInfo tabInfo = this.tabs.get(position);
        Bundle args = tabInfo.args;
        BrushTapType brushTapType = (BrushTapType) args.getSerializable("brushTapType");

        // Set before the pager moves so that setPrimaryItem, reached as the page changes, sees the
        // new tab's type.
        BrushFragmentTabsPager.currentTapType = brushTapType;
        this.viewPager.setCurrentItem(position);
    }

    /**
     * 새로 보이는 Fragment 의 탭 클릭 통계를 보낸다.
     */
    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {

        if (object != null && object instanceof Fragment) {
            Fragment fragment = (Fragment) object;

            // Only an attached fragment that differs from the last one counted triggers a
            // statistic, so repeated calls for the same page send nothing.
            if (fragment.isAdded() && !object.equals(primaryFragment)) {
                primaryFragment = (Fragment) object;

                // Each of the five listed types maps to its own click code.
                switch (BrushFragmentTabsPager.currentTapType) {
                    case HISTORY:
                        DataManager.getInstance().sendClick("dsy.tab1");
                        break;
                    case SIMPLE:
                        DataManager.getInstance().sendClick("dsy.tab2");
                        break;
                    case NEON:
                        DataManager.getInstance().sendClick("dsy.tab3");
                        break;
                    case PATTERN:
                        DataManager.getInstance().sendClick("dsy.tab4");
                        break;
                    case SPECIAL:
                        DataManager.getInstance().sendClick("dsy.tab5");
                        break;
                }
            }
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * 선택된 페이지에 맞춰 탭을 선택한다.
     */
    @Override
    public final void onPageSelected(int position) {
        TabWidget widget = this.tabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        // The previous focus setting is read first and restored right after setCurrentTab, so the
        // fixed value applies only while the tab is switched.
        widget.setDescendantFocusability(393216);
        this.tabHost.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
