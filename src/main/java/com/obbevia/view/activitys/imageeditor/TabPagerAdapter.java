/*
 * Keeps a TabHost and a ViewPager in step and lets the pager's pages be fragments built from tab
 * entries. Each addTab call records a TabInfo; BlankFragment entries become pages but not tabs, so
 * tab indexes and page indexes differ and must be translated in both directions. Selecting a tab
 * moves the pager and sets ImageEditorActivity.currentTab; selecting a page moves the tab. When a
 * page becomes primary, its EditorFragment becomes the activity's editHistory, receives the
 * current edit bitmap, and a click event is sent for the tab kind. The constructor registers this
 * object as the adapter and as both listeners, so the views must already exist.
 */
package com.obbevia.view.activitys.imageeditor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;

import java.util.ArrayList;

public final class TabPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {

    final ImageEditorActivity activity;
    /**
     * Page index of the last tab chosen through onTabChanged.
     */
    int currentPosition;
    /**
     * One entry per page, in the order addTab was called; blank entries are included.
     */
    private final ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>(
    );
    private android.support.v4.app.FragmentManager transaction;
    private final Context context;
    private final TabHost tabHost;
    private final ViewPager viewPager;

    public TabPagerAdapter(ImageEditorActivity activity, FragmentActivity activity2, TabHost tabHost,
                           ViewPager viewPager) {
        super(activity2.getSupportFragmentManager());
        this.activity = activity;

        transaction = activity2.getSupportFragmentManager();
        context = activity2;
        this.tabHost = tabHost;
        this.viewPager = viewPager;
        this.tabHost.setOnTabChangedListener(this);
        this.viewPager.setAdapter((PagerAdapter) this);
        this.viewPager.setOnPageChangeListener((ViewPager.OnPageChangeListener) this);
    }

    public final void addTab(TabHost.TabSpec tabSpec, Class<?> contentClass, Bundle arguments) {
        // Tab content is an empty factory view, since the visible content comes from the pager.
        tabSpec.setContent(new EmptyTabContentFactory(this, context));
        String tag = tabSpec.getTag();

        TabInfo info = new TabInfo(this, tag, contentClass, arguments);
        tabInfos.add(info);
        // Blank pages take a pager slot but get no tab, which shifts later tab indexes down by one
        // for each blank entry before them.
        if (!contentClass.equals(BlankFragment.class)) {
            tabHost.addTab(tabSpec);
        }

        // Notifies the pager after every addition, so page count follows tabInfos.size().
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return tabInfos.size();
    }

    @Override
    public final Fragment getItem(int position) {
        TabInfo info = tabInfos.get(position);

        // Builds a new fragment from the stored class name and arguments each time it is called.
        return Fragment.instantiate(context, info.contentClass.getName(), info.args);
    }

    @Override
    public final void onTabChanged(String tabId) {
        // Converts the tab index to a page index by counting only non-blank entries. With entries
        // ROTATE, BLANK, CROP and tab 1, the count reaches 0 at entry 0, stays 0 at entry 1 and
        // reaches 1 at entry 2, so page 2 is chosen.
        int realNumberOfTab = tabHost.getCurrentTab();
        int currentPosition = -1;
        int nearestIndex;

        for (nearestIndex = 0; nearestIndex < tabInfos.size(); nearestIndex++) {
            if (!tabInfos.get(nearestIndex).contentClass.equals(BlankFragment.class)) {
                currentPosition++;
            }
            if (currentPosition == realNumberOfTab) {
                break;
            }
        }

        // If no entry matches, the loop ends at tabInfos.size() and the tab change is ignored.
        if (nearestIndex >= 0 && nearestIndex < tabInfos.size()) {
            // Tabs are disabled here; this adapter does not enable them again.
            activity.setTabsEnabled(false);
            this.currentPosition = nearestIndex;

            // Each entry's arguments must hold an EditTabType under param_tab_type, because the
            // value is cast directly.
            ImageEditorActivity.currentTab = (EditTabType) tabInfos.get(nearestIndex).args.getSerializable("param_tab_type");
            viewPager.setCurrentItem(nearestIndex, false);
            // Runs pending fragment transactions at once, so the page for the new tab is attached
            // before this method returns.
            transaction.executePendingTransactions();
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        TabWidget widget = tabHost.getTabWidget();
        int descendant = widget.getDescendantFocusability();
        // The widget's descendant focusability is replaced only while the tab is switched, and the
        // saved value is restored right after.
        widget.setDescendantFocusability(393216);

        TabInfo tabInfo = tabInfos.get(position);

        // Switches the tab by the page's tag, moving from a page index back to the tab index.
        tabHost.setCurrentTabByTag(tabInfo.tag);
        widget.setDescendantFocusability(descendant);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object item) {
        Logger.debug(ImageEditorActivity.TAG, "set Primary Item !!!!!");
        if (item != null) {
            if (item instanceof EditorFragment) {
                Fragment frg = (Fragment) item;
                // Only when frg.isAdded() holds and the item differs from the current one does it become
                // editHistory; repeat calls for the same item do nothing.
                if (frg.isAdded() && !item.equals(activity.editHistory)) {
                    activity.editHistory = (EditorFragment) item;
                    activity.editHistory.onSelected();
                    if (activity.editBitmap != null) {
                        activity.editHistory.setBitmap(activity.editBitmap);
                    }

                    activity.findViewById(R.id.init_share_event_btn).setVisibility(View.GONE);
                    if (ImageEditorActivity.currentTab != null) {
                        // Sends one click event name for each of the five named tab kinds; any
                        // other kind sends nothing.
                        switch (ImageEditorActivity.currentTab) {
                            case STICKER:
                                DataManager.getInstance().sendClick("ppm.deco");
                                break;
                            case FILTER:
                                DataManager.getInstance().sendClick("ppm.effect");
                                break;
                            case FRAME:
                                DataManager.getInstance().sendClick("ppm.frame");
                                break;
                            case CROP:
                                DataManager.getInstance().sendClick("ppm.crop");
                                break;
                            case ROTATE:
                                DataManager.getInstance().sendClick("ppm.rotate");
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }

        // The base class call always runs, even when the item is skipped above.
        super.setPrimaryItem(container, position, item);
    }

    @Override
    public final void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }
}
