/*
 * Builds paths and timestamped file names on external storage and measures its free space with
 * StatFs.
 */
package com.mm.android.direct.commonmodule.utility;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StorageUtils {

	public static String getFacePictureDir(Context context) {
		String pkgName = context.getPackageName();
		// The substring keeps the dot, so a package "x.y.app" gives the folder ".app"; a name with
		// no dot makes lastIndexOf return -1, and substring throws.
		String pkgKeyName = pkgName.substring(pkgName.lastIndexOf("."));
		String baseDir = getExternalStoragePath() + "/";
		String pkgDir = baseDir + pkgKeyName + "/";

		return pkgDir + "facepicture" + "/";
	}
	
	
	public static boolean isExternalStorageMounted() {
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns a .dav and a .jpg name that share one second-resolution timestamp, so "cam" gives
	 * cam<yyyyMMddHHmmss>.dav and the matching .jpg; two calls in the same second give the same
	 * names.
	 */
	public static String[] createPhotoFileNames(String fileName) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String time = sdf.format(new Date());
		String[] fileNames = new String[2];
		fileNames[0] = fileName + time + ".dav";
		fileNames[1] = fileName + time + ".jpg";
		return fileNames;
	}

	public static String getStoragePath() {
		return getExternalStoragePath();
	}

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * Free bytes are block size times available blocks, and the check passes only strictly above
	 * 30 MiB, 31457280 bytes.
	 */
	public static boolean hasEnoughSpace() {
		StatFs fs = new StatFs(getExternalStoragePath());
		long size = fs.getBlockSize();
		long availableBlocks = fs.getAvailableBlocks();
		long Available_Memory = size * availableBlocks;

		long MIN_SD_BLOCK_NUM = 1024 * 1024 * 30l;
		if (Available_Memory > MIN_SD_BLOCK_NUM)
			return true;
		else
			return false;
	}

	/**
	 * Same as createPhotoFileNames, but with .mp4 for the video.
	 */
	public static String[] createVideoFileNames(String fileName) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String time = sdf.format(new Date());
		String[] fileNames = new String[2];
		fileNames[0] = fileName + time + ".mp4";
		fileNames[1] = fileName + time + ".jpg";
		return fileNames;
	}
	
	public static long getAvailableSpace() {
		StatFs fs = new StatFs(getExternalStoragePath());
		long size = fs.getBlockSize();
		long availableBlocks = fs.getAvailableBlocks();
		return  size * availableBlocks;
	}

}
