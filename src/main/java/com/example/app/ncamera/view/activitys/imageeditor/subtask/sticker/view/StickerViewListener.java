/*
 * Receives sticker taps and each sticker change with its updated StickerData.
 */
package com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view;

import com.obbevia.view.activitys.imageeditor.subtask.sticker.StickerData;

public interface StickerViewListener
{
	public abstract void onStickerClick();

	public abstract void onStickerChanged(StickerData data);
}
