package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.loader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.evnotra.xji.ncamera.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes image files off the main thread into grid cells. A cell reused for another file before
 * its decode ends keeps the newer one; the cell's loading spinner is hidden when the image is set.
 */
public final class ImageLoader {
	private final Activity activity;

	public ImageLoader(Activity activity) {
		this.activity = activity;
	}

	/** The image in the file, or null when it cannot be read. */
	public static Bitmap decode(String path) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public void load(final String path, final ImageView imageView) {
		imageView.setTag(path);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
							View progress = ((View) imageView.getParent()).findViewById(R.id.image_loading_progress);
							if (progress != null) {
								progress.setVisibility(View.INVISIBLE);
							}
						}
					}
				});
			}
		}).start();
	}
}
