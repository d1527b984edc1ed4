/*
 * Record of one pager page: its tag, fragment class and arguments. TabPagerAdapter uses it to
 * create the page fragment and to read the page's tab type.
 */
package com.quanenix.app.ncamera.view.activitys.imageeditor.layout;

import android.os.Bundle;

final class TabInfo {
    Bundle args;
    final Class<?> clazz;
    final TabPagerAdapter outer;
    String tag;

    TabInfo(TabPagerAdapter outer, String tag, Class<?> clazz, Bundle args) {
        super();
        this.outer = outer;
        this.tag = tag;
        this.clazz = clazz;
        this.args = args;
    }
}
