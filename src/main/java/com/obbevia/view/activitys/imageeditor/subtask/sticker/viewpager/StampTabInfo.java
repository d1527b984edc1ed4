package com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager;

import android.os.Bundle;

/**
 * Stamp Tab 에 대한 정보를 가지고 있는 클래스
 */
final class StampTabInfo {
    private final String tag;
    final Class<?> fragmentClass;
    final Bundle args;

    /**
     * Same shape as TabInfo. args must carry "stampTapType", which findTabIndex and onTabChanged
     * read.
     */
    StampTabInfo(String tag, Class<?> frgmentClass, Bundle args) {
        this.tag = tag;
        this.fragmentClass = frgmentClass;
        this.args = args;
    }
}
