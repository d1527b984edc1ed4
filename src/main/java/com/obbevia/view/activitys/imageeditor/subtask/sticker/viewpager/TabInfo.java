package com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager;

import android.os.Bundle;

/**
 * 탭에 대한 정보를 가지고 있는 클래스
 */
final class TabInfo {

    /**
     * 태그
     */
    private final String tag;

    /**
     * 프레그먼트 클래스
     */
    final Class<?> fragmentClass;

    /**
     * argument
     */
    final Bundle args;

    /**
     * Holds what an adapter needs to build a tab's fragment. The same args bundle is passed to
     * every fragment created for that tab.
     */
    TabInfo(String tag, Class<?> frgmentClass, Bundle args) {
        this.tag = tag;
        this.fragmentClass = frgmentClass;
        this.args = args;
    }
}
