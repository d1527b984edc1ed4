/*
 * Pages one fragment per stamp tab, keeps a TabHost and a ViewPager on the same index, and reports
 * tab changes to a Handler supplied by the caller. Picking a tab runs onTabChanged, which sends
 * arg1 5 for tags other than HISTORY, KIRAKIRA and MESSAGE, moves the pager, stores the tab's
 * StampTapType in the static StampFragmentTabsPager.currentStampType and then sends arg1 6. Both
 * messages carry the position in arg2. Swiping selects the matching tab through onPageSelected.
 * When a new fragment becomes primary, setPrimaryItem sends a click code for its position and
 * scrolls the tab strip so the selected tab is visible.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.constants.FilterIdTable;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.StampTapType;

import java.util.ArrayList;
import java.util.Iterator;

public final class StampTabsAdapter extends android.support.v4.app.FragmentPagerAdapter implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {

    /**
     * Fragment
     */
    Fragment primaryFragment;
    /**
     * Context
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
     * TabInfo 객체가 담기는 Array
     */
    private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

    /**
     * Handler
     */
    private final Handler handler;

    /**
     * 생성자
     * @param activity Activity
     * @param tabHost TabHost
     * @param viewPager ViewPager
     * @param handler Handler
     */
    public StampTabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager viewPager, Handler handler) {
        super(activity.getSupportFragmentManager());
        this.context = activity;
        this.tabHost = tabHost;
        this.viewPager = viewPager;
        this.tabHost.setOnTabChangedListener(this);
        this.viewPager.setAdapter(this);
        this.viewPager.setOnPageChangeListener(this);
        this.handler = handler;
    }

    /**
     * Tab를 추가하는 함수
     * @param tabSpec TabSpec
     * @param tabClass Class
     * @param argument
     */
    public final void addTab(TabHost.TabSpec tabSpec, Class<?> tabClass, Bundle argument) {
        tabSpec.setContent(new DummyTabContentFactory(this.context));
        String sN = tabSpec.getTag();

        // Stored before tabHost.addTab because adding the first tab can make TabHost report a
        // change, and onTabChanged reads tabs at that position along with its stampTapType
        // argument.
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
        Logger.debug("TAG", "getItem");
        TabInfo tabInfo = this.tabs.get(position);
        return Fragment.instantiate(this.context, tabInfo.fragmentClass.getName(), tabInfo.args);
    }

    @Override
    public final void onTabChanged(String sN) {

        int position = this.tabHost.getCurrentTab();
        // Tags are compared ignoring case, so a tab tagged history also sends no arg1 5 message.
        if (!sN.equalsIgnoreCase("HISTORY") &&
                !sN.equalsIgnoreCase("KIRAKIRA") &&
                !sN.equalsIgnoreCase("MESSAGE")) {

            Message message = this.handler.obtainMessage();
            message.arg1 = 5;
            message.arg2 = position;
            this.handler.sendMessage(message);
        }
        this.viewPager.setCurrentItem(position);


        TabInfo tabInfo = this.tabs.get(position);
        Bundle args = tabInfo.args;
        StampTapType stampType = (StampTapType) args.getSerializable("stampTapType");
        StampFragmentTabsPager.currentStampType = stampType;

        // A new Message is obtained because the first one has already been handed to the handler.
        Message message = this.handler.obtainMessage();
        message.arg1 = 6;
        message.arg2 = position;
        this.handler.sendMessage(message);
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
        widget.setDescendantFocusability(393216);
        this.tabHost.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final int getItemPosition(Object object) {
        // ViewPager asks this for each existing page when notifyDataSetChanged runs; every page
        // gets the same -2, whatever fragment it holds.
        return -2;
    }

    /**
     * Returns the index of the first tab whose stampTapType argument equals stampType, or -1 for
     * null, no tabs or no match. With tabs A, B and C, searching for B stops the loop at 1;
     * searching for D counts up to 3, which equals the size and becomes -1.
     */
    public final int findTabIndex(StampTapType stampType) {
        int tabIndex = -1;

        if (this.tabs.size() <= 0 || stampType == null) {
            tabIndex = -1;
        } else {
            Iterator<TabInfo> itr = this.tabs.iterator();
            for (tabIndex = 0; (itr.hasNext()) && (!stampType.equals((StampTapType) itr.next().args.getSerializable("stampTapType"))); tabIndex++) {
            }

            if (tabIndex >= this.tabs.size()) {
                tabIndex = -1;
            }
        }
        return tabIndex;
    }

    /**
     * 새로 보이는 Fragment 의 통계를 보내고 선택된 탭이 보이도록 스크롤한다.
     */
    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        Logger.debug(StampFragmentTabsPager.TAG, "set Primary Item !!!!!");

        if (object != null && object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            if (fragment.isAdded() && !object.equals(this.primaryFragment)) {
                this.primaryFragment = ((Fragment) object);
                try {

                    // Any exception, such as a position beyond the code table, is swallowed so
                    // that the scrolling and the super call still happen.
                    DataManager.getInstance().sendClick(FilterIdTable.STAMP_TAB_CLICK_CODES[position]);
                } catch (Exception e) {

                }
                Activity activity = (Activity) this.context;
                HorizontalScrollView scrollView = (HorizontalScrollView) activity.findViewById(R.id.tab_horizontalScrollview);

                int scrollX = scrollView.getScrollX();
                // The visible strip spans scrollX to offetX and the selected tab spans offsetX to
                // deltaX; the tests below compare the two ranges.
                int offetX = scrollX + scrollView.getWidth();

                View currview = this.tabHost.getCurrentTabView();
                int offsetX = currview.getLeft();
                int offsetY = currview.getTop();
                int deltaX = offsetX + currview.getWidth();

                if ((scrollX <= offsetX) && (offsetX <= offetX) && (scrollX <= deltaX) && (deltaX <= offetX)) {
                    super.setPrimaryItem(container, position, object);
                    return;
                }
                // Only the left edge is visible, so the strip scrolls right by the overhang: with
                // a window of 100..400 and a tab at 350..450 it scrolls by 50.
                if ((scrollX <= offsetX) && (offsetX <= offetX)) {
                    scrollView.scrollBy(deltaX - offetX, 0);
                    super.setPrimaryItem(container, position, object);
                    return;
                }
                // Only the right edge is visible, so the strip scrolls left: a tab at 60..160 in
                // that window gives scrollBy(-40).
                if ((scrollX <= deltaX) && (deltaX <= offetX)) {
                    scrollView.scrollBy(offsetX - scrollX, 0);
                    super.setPrimaryItem(container, position, object);
                    return;
                }
                Logger.debug(StampFragmentTabsPager.TAG, "offsetX: " + offsetX + " offsetY: " + offsetY);
                // Neither edge is visible, so the strip jumps to line the tab's left edge up with
                // its own, then falls through to the shared super call.
                scrollView.scrollTo(offsetX, offsetY);
            }
        }

        super.setPrimaryItem(container, position, object);
    }
}
