package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp;

public final class StampItem extends StampBase {
	/**
	 * key and url default to empty strings, not null.
	 */
	public String key = "";
	public int type = 0;
	public com.nhn.android.content.download.DownloadInfo downloadInfo;
	public String url = "";
	/** A titled item is shown as a separator row. */
	public String title;
	/** Drawable of a built-in stamp's thumbnail; 0 for a downloaded sticker. */
	public int imageResId;
	/** Thumbnail file of a downloaded sticker. */
	public String imagePath;
	/** Built-in stamp thumbnail name: the stamp drawable's name followed by "_thum". */
	public String thumbName;
	public com.nhn.android.sticker.model.Sticker stickerInfo;

	public StampItem() {
	}

	public StampItem(String dImgUrl) {
		url = dImgUrl;
	}

	public StampItem(String key, int type) {
		this.key = key;
		this.type = type;
		// Keyed items start with id -1, while the other constructors keep the base default of 0.
		id = -1;
		x = 0;
		y = 0;
		order = 0;
	}

	public StampItem(com.nhn.android.content.download.DownloadInfo dInfo) {
		downloadInfo = dInfo;
	}

}
