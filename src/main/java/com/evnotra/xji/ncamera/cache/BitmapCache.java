/*
 * Holds a process-wide map of softly referenced bitmaps and can recycle and drop all of them at
 * once.
 */
package com.evnotra.xji.ncamera.cache;

import android.graphics.Bitmap;

import com.evnotra.xji.ncamera.common.logging.Logger;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;

public final class BitmapCache
{
	/**
	 * Access-ordered LinkedHashMap (initial capacity 9, load factor 0.75), so iteration runs from
	 * least to most recently accessed.
	 */
	private static final HashMap<String, SoftReference<Bitmap>> cache = new LinkedHashMap<String, SoftReference<Bitmap>>(
			9, 0.75f, true);

	public static void clearCache()
	{
		for (SoftReference<Bitmap> entry : cache.values())
		{
			Bitmap bitmap = entry.get();
			if (bitmap != null)
			{
				bitmap.recycle();
			}
		}
		cache.clear();
		Logger.debug("MemCache", "clearCache is called : " + cache.size());
	}

}
