package com.evnotra.xji.ncamera.view.activitys.filter.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.config.AppConfig;
import com.evnotra.xji.ncamera.view.activitys.filter.FilterSelectActivity;
import com.nhn.android.common.image.filter.ImageFilter;

/**
 * Holds the bitmap that the filter screens share, makes filtered copies of bitmaps (the pixel
 * work is the filter engine's), and names each filter and its cached and saved files.
 */
public final class FilterBitmapHolder {
	private static Bitmap sourceBitmap;
	private static final SparseArray<Bitmap> scaledBitmaps = new SparseArray<Bitmap>();

	private FilterBitmapHolder() {
	}

	/** The holder does not recycle what it is given; it recycles only its own scaled copies. */
	public static synchronized void setSourceBitmap(Bitmap bitmap) {
		for (int i = 0; i < scaledBitmaps.size(); i++) {
			if (scaledBitmaps.valueAt(i) != sourceBitmap) {
				scaledBitmaps.valueAt(i).recycle();
			}
		}
		scaledBitmaps.clear();
		sourceBitmap = bitmap;
	}

	public static synchronized Bitmap getSourceBitmap() {
		return sourceBitmap;
	}

	public static void setBitmap(Bitmap bitmap) {
		setSourceBitmap(bitmap);
	}

	public static Bitmap getBitmap() {
		return getSourceBitmap();
	}

	/** The source fitted into the size rect of that image kind; never larger than the source. */
	public static synchronized Bitmap getSourceBitmap(int mode) {
		if (sourceBitmap == null || sourceBitmap.isRecycled()) {
			return null;
		}
		Bitmap scaled = scaledBitmaps.get(mode);
		if (scaled == null) {
			Rect rect = AppConfig.getSizeRect(mode);
			float scale = Math.min(1f, Math.min((float) rect.width() / sourceBitmap.getWidth(),
					(float) rect.height() / sourceBitmap.getHeight()));
			scaled = scale >= 1f ? sourceBitmap : Bitmap.createScaledBitmap(sourceBitmap,
					Math.max(1, (int) (sourceBitmap.getWidth() * scale)), Math.max(1, (int) (sourceBitmap.getHeight() * scale)), true);
			scaledBitmaps.put(mode, scaled);
		}
		return scaled;
	}

	public static Bitmap getScaledBitmap(int mode) {
		return getSourceBitmap(mode);
	}

	/** A new bitmap: the source with the filter applied; null when there is no source or no memory. */
	public static Bitmap createFilteredBitmap(Context context, Bitmap source, int filterType) {
		if (source == null || source.isRecycled()) {
			return null;
		}
		try {
			int width = source.getWidth();
			int height = source.getHeight();
			int[] pixels = new int[width * height];
			source.getPixels(pixels, 0, width, 0, 0, width, height);
			ImageFilter.apply(filterType, 100, pixels);
			Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			result.setPixels(pixels, 0, width, 0, 0, width, height);
			return result;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static Bitmap applyFilter(Context context, Bitmap source, int filterType) {
		return createFilteredBitmap(context, source, filterType);
	}

	public static Bitmap apply(Context context, Bitmap source, int filterType) {
		return createFilteredBitmap(context, source, filterType);
	}

	private static int indexOf(int filterType) {
		for (int i = 0; i < FilterSelectActivity.FILTER_VALUES.length; i++) {
			if (FilterSelectActivity.FILTER_VALUES[i] == filterType) {
				return i;
			}
		}
		return -1;
	}

	/** The filter's name as lists show it; a type that is no filter is the original. */
	public static String getFilterName(Resources res, int filterType) {
		int index = indexOf(filterType);
		return index < 0 ? res.getString(R.string.filter_name_source) : res.getString(R.string.filter_name_format, index + 1);
	}

	public static String getFilterTitle(Resources res, int filterType) {
		return getFilterName(res, filterType);
	}

	/** The part of a saved file's name that tells its filter, e.g. "filter3". */
	public static String getFilterFileName(Resources res, int filterType) {
		return "filter" + (indexOf(filterType) + 1);
	}

	/** The key under which AppConfig caches the filtered image of this path. */
	public static String getFilterCachePath(String path, int filterType) {
		return path + "_" + filterType;
	}

	/** The file that AppConfig.saveBitmap writes for this path, kind and filter. */
	public static String getFilterFilePath(String path, int mode, int filterType) {
		return AppConfig.basePath + (mode == 5 ? "/filter_mini_kind_image/" : "/filter_kind_image/")
				+ getFilterCachePath(path, filterType).replace('/', '_') + "_" + mode;
	}

	public static String getFilteredPath(String path, int mode, int filterType) {
		return getFilterFilePath(path, mode, filterType);
	}
}
