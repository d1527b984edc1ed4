package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp;

import java.io.Serializable;

import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.model.StickerItem;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.MatrixSnapshot;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.core.ToolType;

/**
 * A placed sticker as the editor keeps it between steps and in saved state: its item, its centre
 * (x, y) in view coordinates, scale and rotation about that centre, and the image matrix it was
 * placed under.
 */
public final class StampInfo implements Serializable {
	public StickerItem item;
	public int x;
	public int y;
	public float scaleX;
	public float scaleY;
	public float rotation;
	public ToolType toolType;
	public MatrixSnapshot matrix;

	public StampInfo(StickerItem item, int x, int y, float scaleX, float scaleY, float rotation,
			ToolType toolType, MatrixSnapshot matrix) {
		this.item = item;
		this.x = x;
		this.y = y;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.rotation = rotation;
		this.toolType = toolType;
		this.matrix = matrix;
	}
}
