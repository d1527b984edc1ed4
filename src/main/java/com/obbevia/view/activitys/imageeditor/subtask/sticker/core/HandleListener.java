/*
 * Calls to show or hide a handle, centre it on a point and raise it.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

import android.graphics.Point;

public interface HandleListener {

	public void setVisible(boolean visible);

	public void moveTo(Point center);

	public void bringToFront();
}
