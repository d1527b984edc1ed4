package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import android.content.res.Resources;

import com.evnotra.xji.ncamera.controller.Controller;
import com.nhn.android.sticker.model.Sticker;
import com.obbevia.view.activitys.imageeditor.ImageEditorActivity;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager.StampFragmentTabsPager;

/**
 * Tabs of the sticker picker, in tab order: recently used, the two built-in sets, then one per
 * category of the sticker catalog (catalog index i is constant 3 + i).
 */
public enum StampTapType {
	HISTORY, MESSAGE, KIRAKIRA, CATEGORY_1, CATEGORY_2, CATEGORY_3, CATEGORY_4, CATEGORY_5,
	CATEGORY_6, CATEGORY_7, CATEGORY_8;

	public final int tabIndex = ordinal();
	/** Saved list scroll state of this tab. */
	public int scrollPosition;
	public int scrollOffset;

	/**
	 * The stamps this tab lists. Built-in sets are the drawables stamp_<set>_NN_thum (NN from 01);
	 * catalog tabs list the stickers of a downloaded category and are empty before.
	 */
	public ArrayList<StampItem> getStamps() {
		if (this == HISTORY) {
			return StampFragmentTabsPager.recentStamps;
		}
		ArrayList<StampItem> items = new ArrayList<StampItem>();
		if (this == MESSAGE || this == KIRAKIRA) {
			Controller app = Controller.getInstance();
			Resources res = app.getResources();
			for (int n = 1;; n++) {
				String thumbName = String.format(Locale.ROOT, "stamp_%s_%02d_thum", name().toLowerCase(Locale.ROOT), n);
				int resId = res.getIdentifier(thumbName, "drawable", app.getPackageName());
				if (resId == 0) {
					break;
				}
				StampItem item = new StampItem(thumbName, 1);
				item.thumbName = thumbName;
				item.imageResId = resId;
				items.add(item);
			}
		} else if (ImageEditorActivity.stickerLoader != null) {
			List<Sticker> stickers = ImageEditorActivity.stickerLoader.getStickerList(ordinal() - 3);
			if (stickers != null) {
				for (Sticker sticker : stickers) {
					StampItem item = new StampItem();
					item.stickerInfo = sticker;
					item.imagePath = sticker.getThumbnailPath();
					items.add(item);
				}
			}
		}
		return items;
	}
}
