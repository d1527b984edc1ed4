package com.evnotra.xji.ncamera.view.common.widget.gridview.gesture;

import android.view.MotionEvent;

/**
 * Hosts a grid node tree and hears what the user does on its nodes.
 */
public interface GridContainer {

	/**
	 * A node was tapped; parent is the node that holds it.
	 */
	void onSelectionChanged(GridNode selected, GridNode parent);

	/**
	 * A node was held down.
	 */
	default void onNodeLongPress(GridNode node, MotionEvent event) {
	}
}
