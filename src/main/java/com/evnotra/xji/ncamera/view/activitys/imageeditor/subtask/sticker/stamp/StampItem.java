package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp;

public final class StampItem extends StampBase {
	/**
	 * key and url default to empty strings, not null.
	 */
	public String key = "";
	public int type = 0;
	public com.nhn.android.content.download.DownloadInfo downloadInfo;
	public String url = "";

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
