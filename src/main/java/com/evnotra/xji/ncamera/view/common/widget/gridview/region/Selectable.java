package com.evnotra.xji.ncamera.view.common.widget.gridview.region;

import android.graphics.Rect;

/**
 * Selectable 可选择的，可  选择 或者 放下
 *
 */
public interface Selectable<T> {

	/**
	 * Bounds give the resource size that texture regions are measured against.
	 */
	void select();

	/**
	 * 释放资源
	 */
	void deselect();

	/**
	 * @return 资源的范围
	 */
	Rect getBounds();
}
