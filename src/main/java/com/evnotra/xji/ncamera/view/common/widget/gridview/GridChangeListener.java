/*
 * Callback that GridViewInfo.notifyChanged invokes when grid content changes.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview;

public interface GridChangeListener {
	void onChanged();
}
