/*
 * Holds the state of one collage cell: whether a photo is loaded, whether it is selected, and the
 * overlay texture. Entries are kept in the controller's map under the node's hash code.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget.grid;

import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridNode;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.TextureRegion;

final class GridItemState {
	final GridLayoutController owner;

	GridNode item;
	boolean loaded;
	boolean selected;
	TextureRegion overlay;

	/**
	 * Position of the cell among the children of the controller node.
	 */
	int index;

	GridItemState(GridLayoutController owner, GridNode item, int index,
			boolean selected) {
		super();
		this.owner = owner;
		this.item = item;
		this.loaded = false;
		this.selected = selected;
		this.index = index;
	}
}
