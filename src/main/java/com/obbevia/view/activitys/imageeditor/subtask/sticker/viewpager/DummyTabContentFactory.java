package com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives each tab a blank view with zero minimum size: the TabHost is only the tab strip, and the
 * pages come from the pager.
 */
final class DummyTabContentFactory implements TabHost.TabContentFactory {
    private final Context context;

    DummyTabContentFactory(Context context) {
        this.context = context;
    }

    @Override
    public View createTabContent(String tag) {
        View view = new View(context);
        view.setMinimumWidth(0);
        view.setMinimumHeight(0);
        return view;
    }
}
