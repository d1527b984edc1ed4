/*
 * Holds one tab's tag, the fragment class to create for it, and that fragment's arguments.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager;

import android.os.Bundle;

final class TabInfo2 {
	private final String tag;
	final Class<?> fragmentClass;
	final Bundle args;

	TabInfo2(String tag, Class<?> clss, Bundle args) {
		this.tag = tag;
		this.fragmentClass = clss;
		this.args = args;
	}
}
