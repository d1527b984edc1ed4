/*
 * Serializable record of a stamp's centre, zoom and rotation that Stamp.applyState uses to restore
 * it. The stamp reference is transient and is lost when serialized. The copy constructor copies
 * the stamp, position, zoom and rotation.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp;

import java.io.Serializable;

import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.model.StickerItem;

public final class StampSnapshot implements Serializable {
	public transient Stamp stamp;
	public int x;
	public int y;
	public float zoomX;
	public float zoomY;
	public float rotation;
	public StickerItem item;
	/** Rotation the gesture added after this snapshot was taken. */
	public float pendingDelta;

	public StampSnapshot(Stamp stamp, int x, int y, float zoomX, float zoomY, float rotation) {
		this.stamp = stamp;
		this.x = x;
		this.y = y;
		this.zoomX = zoomX;
		this.zoomY = zoomY;
		this.rotation = rotation;
		// Keeps the item here, so it survives serialization after the transient stamp reference is
		// dropped.
		item = stamp.item;
	}

	public StampSnapshot(StampSnapshot so) {
		stamp = so.stamp;
		x = so.x;
		y = so.y;
		zoomX = so.zoomX;
		zoomY = so.zoomY;
		rotation = so.rotation;
	}
}
