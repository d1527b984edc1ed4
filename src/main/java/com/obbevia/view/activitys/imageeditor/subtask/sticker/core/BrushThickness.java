/*
 * Six brush sizes, each with a normal width and a smaller dash width.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

enum BrushThickness {

	THICKNESS_1(6, 5), THICKNESS_2(12, 8), THICKNESS_3(18, 12), THICKNESS_4(28, 16), THICKNESS_5(36, 21), THICKNESS_6(46, 28);

	int width;
	int dashWidth;

	BrushThickness(int width, int dashWidth) {
		this.width = width;
		this.dashWidth = dashWidth;
	}

	/**
	 * Only DASH gets dashWidth: THICKNESS_3 gives 12 for DASH and 18 for the others.
	 */
	final int widthFor(BrushMode mode) {
		return (mode == BrushMode.DASH) ? dashWidth : width;
	}

}
