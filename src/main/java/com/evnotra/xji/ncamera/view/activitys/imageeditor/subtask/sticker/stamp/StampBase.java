/*
 * Serializable record holding an id, a position and an order value, all zero by default.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp;

import java.io.Serializable;

public class StampBase implements Serializable {
	public int id;
	public int x;
	public int y;
	public int order;

	public StampBase() {
		id = 0;
		x = 0;
		y = 0;
		order = 0;
	}
}
