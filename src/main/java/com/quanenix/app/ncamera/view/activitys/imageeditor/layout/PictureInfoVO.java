/*
 * Keeps one picture's upright width and height and its rotation in degrees, read once from its Uri
 * when built from a Context. decodeBitmap reopens the same Uri, decodes with a power-of-two sample
 * size, then rotates and scales to the exact width asked for. The stored sizes drive
 * getHeightForWidth and the sample-size loop, and all three ints travel with the Uri through a
 * Parcel.
 */
package com.quanenix.app.ncamera.view.activitys.imageeditor.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.evnotra.xji.ncamera.common.util.ImageUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One picture given by its Uri: its size as shown (after the EXIF rotation) and a decode at a
 * chosen width. Pictures are equal when their Uris are.
 */
public class PictureInfoVO implements Parcelable {
	/**
	 * equals and hashCode use only this, so two objects for one Uri are equal even if their sizes
	 * differ.
	 */
	private final Uri uri;
	private int width;
	private int height;
	private int degree;

	public PictureInfoVO(Context context, Uri uri) {
		this.uri = uri;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		try {
			InputStream in = open(context);
			try {
				// The bounds-only decode fills outWidth and outHeight without pixels and uses up
				// the stream, so a second stream is opened for EXIF.
				BitmapFactory.decodeStream(in, null, opts);
			} finally {
				in.close();
			}
			in = open(context);
			try {
				degree = ImageUtils.exifOrientationToDegrees(new ExifInterface(in)
						.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A read failure leaves the picture unrotated; the sizes then come from whatever the
			// bounds decode managed to set.
			degree = 0;
		}
		boolean swap = degree == 90 || degree == 270;
		// Math.max keeps an unknown size at 0 instead of negative; at 90 or 270 degrees the raw
		// height becomes the shown width, so a 4000x3000 raw image turned 90 degrees is 3000 wide
		// and 4000 high.
		width = Math.max(0, swap ? opts.outHeight : opts.outWidth);
		height = Math.max(0, swap ? opts.outWidth : opts.outHeight);
	}

	private PictureInfoVO(Parcel in) {
		uri = in.readParcelable(Uri.class.getClassLoader());
		width = in.readInt();
		height = in.readInt();
		degree = in.readInt();
	}

	private InputStream open(Context context) throws IOException {
		// With no scheme, or a file scheme, the path is read directly; any other scheme goes
		// through the ContentResolver, and a null stream becomes an IOException so both failures
		// reach the same catch.
		if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
			return new FileInputStream(uri.getPath());
		}
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("no stream for " + uri);
		}
		return in;
	}

	public Uri getUri() {
		return uri;
	}

	public int getWidth() {
		return width;
	}

	public int getHeightForWidth(int w) {
		// Widened to long so w*height cannot overflow int: width 4000, height 3000 and w 1000 give
		// 750. A zero width yields 0.
		return width == 0 ? 0 : (int) ((long) w * height / width);
	}

	/**
	 * Decodes the picture upright at the given width (height kept in ratio); null when it can't be
	 * read or there is no memory for it.
	 */
	public Bitmap decodeBitmap(Context context, int targetWidth) {
		if (width == 0 || targetWidth <= 0) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		// Doubles the sample size while half the width still reaches the target: 4000 wide with
		// target 1000 goes 1, 2, 4 and stops before 8, since 500 would be too narrow.
		while (width / (opts.inSampleSize * 2) >= targetWidth) {
			opts.inSampleSize *= 2;
		}
		try {
			Bitmap decoded;
			InputStream in = open(context);
			try {
				decoded = BitmapFactory.decodeStream(in, null, opts);
			} finally {
				in.close();
			}
			if (decoded == null) {
				return null;
			}
			int targetHeight = Math.max(1, getHeightForWidth(targetWidth));
			boolean swap = degree == 90 || degree == 270;
			Matrix matrix = new Matrix();
			// Rotation comes first, so the scale divides by the rotated sides: after 90 or 270
			// degrees the decoded height is the new width.
			matrix.postRotate(degree);
			matrix.postScale((float) targetWidth / (swap ? decoded.getHeight() : decoded.getWidth()),
					(float) targetHeight / (swap ? decoded.getWidth() : decoded.getHeight()));
			Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
			// createBitmap can hand back its source unchanged, and recycling it then would destroy
			// the result.
			if (result != decoded) {
				decoded.recycle();
			}
			return result;
		} catch (IOException e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public Bitmap loadBitmap(Context context, int targetWidth) {
		return decodeBitmap(context, targetWidth);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PictureInfoVO && uri.equals(((PictureInfoVO) o).uri);
	}

	@Override
	public int hashCode() {
		return uri.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(uri, flags);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(degree);
	}

	public static final Parcelable.Creator<PictureInfoVO> CREATOR = new Parcelable.Creator<PictureInfoVO>() {
		@Override
		public PictureInfoVO createFromParcel(Parcel in) {
			return new PictureInfoVO(in);
		}

		@Override
		public PictureInfoVO[] newArray(int size) {
			return new PictureInfoVO[size];
		}
	};
}
