package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.util;

import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.model.StickerItem;

public final class StickerUtils {

	private StickerUtils() {
	}

	/**
	 * True for an item that is not a built-in drawable: a downloaded sticker, or a brush or text
	 * bitmap, each found under its cacheKey.
	 */
	public static boolean isDownloaded(StickerItem item) {
		return item.resourceId == -1;
	}
}
