/*
 * Supplies the TabHost with a blank View of zero minimum size, created on the stored context, for
 * each tab, so tabs need no content of their own while TabPagerAdapter shows the real pages in the
 * ViewPager.
 */
package com.quanenix.app.ncamera.view.activitys.imageeditor.layout;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

final class EmptyTabContentFactory implements TabHost.TabContentFactory {
    private final Context context;
    final TabPagerAdapter outer;

    public EmptyTabContentFactory(TabPagerAdapter outer, Context context) {
        super();
        this.outer = outer;
        this.context = context;
    }

    @Override
    public final View createTabContent(String tag) {
        View view = new View(this.context);
        view.setMinimumWidth(0);
        view.setMinimumHeight(0);
        return view;
    }
}
