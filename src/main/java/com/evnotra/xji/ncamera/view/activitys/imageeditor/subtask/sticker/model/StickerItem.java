package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.model;

import java.io.Serializable;

/**
 * What a stamp shows: a built-in drawable (resourceId), or a bitmap kept in the application's
 * stamp cache under cacheKey (a downloaded sticker by its name, a brush or text bitmap by its
 * key). Built-in stamps are cached under their resource id as a decimal string.
 */
public final class StickerItem implements Serializable {
	public String name;
	public int resourceId = -1;
	public int width;
	public int height;
	/** Scale that brings the bitmap to its first on-screen size. */
	public float scale;
	public String cacheKey;
	/** Cache key of the focus frame drawn around the stamp. */
	public String focusCacheKey;

	public StickerItem(String name, int resourceId, int width, int height, float scale) {
		this.name = name;
		this.resourceId = resourceId;
		this.width = width;
		this.height = height;
		this.scale = scale;
		this.cacheKey = String.valueOf(resourceId);
		this.focusCacheKey = "focus_" + cacheKey;
	}

	public static StickerItem fromPath(String path, float scale, int width, int height) {
		StickerItem item = new StickerItem(path, -1, width, height, scale);
		item.cacheKey = path;
		item.focusCacheKey = "focus_" + path;
		return item;
	}
}
