/*
 * Caches decoded bitmaps by name in one shared map with no removal, so each name is decoded at
 * most once while its load succeeds.
 */
package com.mm.Common;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each image decoded once, by name.
 */
class ImagePool {
	private static final ImagePool instance = new ImagePool();

	private final Map<String, Bitmap> pool = new HashMap<String, Bitmap>();

	static ImagePool getInstance() {
		return instance;
	}

	/**
	 * Synchronized, so two callers asking for the same name cannot both decode it; a null load is
	 * not stored, so the next call tries again.
	 */
	synchronized Bitmap loadBitmap(Context con, String str) {
		Bitmap bmp = pool.get(str);
		if (bmp == null) {
			bmp = CommonUtils.tryLoadBitmap(con, str);
			if (bmp != null) {
				pool.put(str, bmp);
			}
		}
		return bmp;
	}
}
