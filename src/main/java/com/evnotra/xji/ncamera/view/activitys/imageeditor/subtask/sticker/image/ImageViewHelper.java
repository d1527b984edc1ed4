package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Sets and drops an ImageView's bitmap. The bitmaps belong to the stamp cache, so dropping one
 * never recycles it.
 */
public final class ImageViewHelper {

	private ImageViewHelper() {
	}

	public static void setBitmap(Bitmap bitmap, ImageView imageView) {
		imageView.setImageBitmap(bitmap);
	}

	public static void release(ImageView imageView) {
		if (imageView != null) {
			imageView.setImageDrawable(null);
		}
	}
}
