/*
 * Font list tabs; each constant also stores its list's scroll state.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager;

public enum TabType {
	HISTORY(0),
	FONT(1);

	int value;
	int scrollPosition;
	int scrollOffset;

	TabType(int value) {
		this.value = value;
	}
}
