/*
 * Collects the parent, handle listener, tool type, centre point and item, plus optional zoom,
 * rotation, density and matrix, through chainable setters. build creates the Stamp, which adds its
 * view to the parent, then sets up its image matrix around the centre and loads the item bitmap.
 * zoomX, zoomY and rotation are applied only in build; scale and the other package fields are read
 * by the Stamp constructor.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.ViewGroup;

import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.obbevia.view.activitys.imageeditor.ImageEditorActivity;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.model.StickerItem;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.core.HandleListener;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.core.ToolType;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.util.StickerUtils;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.image.ImageViewHelper;

public final class StampBuilder {
	ViewGroup parent;
	HandleListener handler;
	ToolType toolType;
	Point position;
	StickerItem item;
	private float zoomX;
	private float rotation;
	float scale;
	private float zoomY;
	private Matrix matrix;

	public StampBuilder(ViewGroup parent,
			HandleListener handler, ToolType toolType, Point point) {
		// Zero means unset; build then keeps the zoom that the Stamp derived from the item.
		zoomX = 0.0F;
		rotation = 0.0F;
		// Default density 1 leaves item.scale unchanged for built-in items.
		scale = 1.0F;
		zoomY = 0.0F;
		this.parent = parent;
		this.handler = handler;
		this.toolType = toolType;
		position = point;
	}

	public final StampBuilder setItem(StickerItem stickerItem) {
		item = stickerItem;
		return this;
	}

	public final StampBuilder setScaleX(float f) {
		zoomX = f;
		return this;
	}

	public final StampBuilder setScaleY(float f) {
		zoomY = f;
		return this;
	}

	public final StampBuilder setRotation(float f) {
		rotation = f;
		return this;
	}

	/**
	 * The Stamp constructor multiplies item.scale by this value only for items that are not
	 * downloaded.
	 */
	public final StampBuilder setDensity(float f) {
		scale = f;
		return this;
	}

	public final StampBuilder setMatrix(Matrix matrix) {
		this.matrix = matrix;
		return this;
	}

	public final Stamp build() {
		Stamp stamp = new Stamp(this, (byte) 0);
		// Non-zero values set here replace the Stamp's own zoom, density included.
		if (zoomX != 0.0F)
			stamp.zoomX = zoomX;
		if (zoomY != 0.0F)
			stamp.zoomY = zoomY;
		stamp.transformMatrix = matrix;
		stamp.rotation = rotation;
		Matrix matrix = stamp.imageView.getImageMatrix();
		// Shifts the bitmap so that its centre lands on position. Example: position (200,300) with
		// a 100×60 item puts the top-left at (150,270).
		matrix.postTranslate((float) position.x - Math.abs(stamp.itemWidth / 2),
				(float) position.y - Math.abs(stamp.itemHeight / 2));
		// Rotate and scale both pivot on the centre, so the bitmap stays centred after the
		// translation.
		matrix.postRotate(stamp.rotation, stamp.position.x, stamp.position.y);
		matrix.postScale(stamp.zoomX, stamp.zoomY, stamp.position.x,
				stamp.position.y);
		stamp.imageView.setImageMatrix(matrix);
		Logger.debug("StampObject", (new StringBuilder()).append("deco zoomLevelX: ")
				.append(stamp.zoomX).append(" zoomLevelY: ").append(zoomY)
				.toString());
		Logger.debug("StampObject", (new StringBuilder()).append("deco stampObject width: ")
				.append(stamp.itemWidth).append(" height: ")
				.append(stamp.itemHeight).toString());
		// A downloaded item comes from the app bitmap cache; a built-in one is loaded by resource
		// id.
		if (StickerUtils.isDownloaded(item)) {
			Bitmap bitmap = ((Controller) parent.getContext()
					.getApplicationContext())
					.getCachedStampBitmap(item.cacheKey);
			if (bitmap != null) {
				ImageViewHelper.setBitmap(bitmap, stamp.imageView);
			} else {
				// On a cache miss, the bitmap comes from the editor's sticker loader and is
				// cached, so later show and build calls find it.
				Bitmap bitmap1 = ImageEditorActivity.stickerLoader
						.loadBitmap(item.cacheKey);
				((Controller) parent.getContext()
						.getApplicationContext()).cacheStampBitmap(
						item.cacheKey, bitmap1);
				ImageViewHelper.setBitmap(bitmap1, stamp.imageView);
			}
		} else {
			Bitmap bitmap1 = ((Controller) parent.getContext()
					.getApplicationContext())
					.loadStampBitmap(item.resourceId);
			if (bitmap1 != null)
				ImageViewHelper.setBitmap(bitmap1, stamp.imageView);
		}
		return stamp;
	}
}
