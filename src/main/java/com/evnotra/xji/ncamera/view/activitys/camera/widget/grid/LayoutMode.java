/*
 * Pairs a layout-picker icon drawable with the raw grid layout resource that the icon selects.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget.grid;

public final class LayoutMode {
	public final int iconRes;
	public final int layoutRes;

	LayoutMode(int iconRes, int layoutRes) {
		this.iconRes = iconRes;
		this.layoutRes = layoutRes;
	}
}
