package com.obbevia.view.activitys.imageeditor;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Empty Tab Content Factory
 */
final class EmptyTabContentFactory implements TabHost.TabContentFactory {
    /**
     * Context
     */
    private final Context context;

    /**
     * It constructor of 'EmptyTabContentFactory' class
     *
     * @param host the source of 'TabPagerAdapter' class
     * @param context the source of 'Context' class
    **/
    public EmptyTabContentFactory(final TabPagerAdapter host, final Context context) {
        this.host = host;
        this.context = context;
    }

    /**
     * Create View as Empty Tab for that none the top tab shows
     *
     * @param arg0 tab label name: none use
     * @return Empty View
     */
	@Override
	public View createTabContent(final String arg0) {
        // Returns a bare View with zero minimum width and height, so every tab has content but the
        // tab strip never shows any; the label argument is ignored.
        View view = new View(context);
        view.setMinimumWidth(0);
        view.setMinimumHeight(0);
        return view;
	}

    /**
     * Reference of TabPagerAdapter
     */
    final TabPagerAdapter host;
}
