package com.quanenix.app.ncamera.view.activitys.imageeditor.layout;

/**
 * The layout editor's pages. index is the visible tab: EMPTY is a pager page with no tab.
 */
public enum TabType {
	LAYOUT(0), EMPTY(-1), LINK(1);

	final int index;

	TabType(int index) {
		this.index = index;
	}
}
