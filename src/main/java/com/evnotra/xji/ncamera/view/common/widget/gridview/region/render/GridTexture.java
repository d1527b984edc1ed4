/*
 * Uploads a bitmap to the grid's GridCell at construction and keeps the GL texture name and the
 * bitmap's size. GridCell binds that name directly for regions this owns. deselect and release
 * delete the texture.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview.region.render;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.evnotra.xji.ncamera.view.common.widget.gridview.GridViewInfo;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.Selectable;

/**
 * A bitmap uploaded to the grid's GL surface when made, so the bitmap may be recycled after.
 */
public final class GridTexture implements Selectable<Bitmap> {

	private GridCell cell;
	final int name;
	private final int width;
	private final int height;

	public GridTexture(GridViewInfo info, Bitmap bitmap) {
		// The cast throws unless info.getTexture returns a GridCell.
		this.cell = (GridCell) info.getTexture();
		this.name = cell.upload(bitmap);
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
	}

	@Override
	public void select() {
	}

	@Override
	public void deselect() {
		release();
	}

	public void release() {
		// Clearing cell makes any later release do nothing.
		if (cell != null) {
			cell.delete(name);
			cell = null;
		}
	}

	@Override
	public Rect getBounds() {
		return new Rect(0, 0, width, height);
	}
}
