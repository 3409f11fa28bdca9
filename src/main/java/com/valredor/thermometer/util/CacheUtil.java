/*
 * Holds the image cache folder path and builds Universal Image Loader display options. Every
 * builder caches in memory and on disk, and the avatar variants also show one default picture
 * while loading, for an empty URI and on failure.
 */
package com.valredor.thermometer.util;

import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.valredor.thermometer.ble.android.R;

/**
 * 图片缓存目录与 ImageLoader 显示选项
 */
public class CacheUtil {

	/**
	 * The path is built once when the class loads, from the external storage root, and is a public
	 * non-final field.
	 */
	public static String KZY_IMAGECACHE_PAT = Environment.getExternalStorageDirectory() + "/kzy/imagecache/";

	public static DisplayImageOptions initImageLoaderOptions() {
		// These options set no placeholder images, unlike initOptions.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	/** 账号头像 */
	public static DisplayImageOptions initUserImageLoaderOptions() {
		return initOptions(R.drawable.default_avatar);
	}

	/** 宝宝头像：空地址时显示默认头像 */
	public static DisplayImageOptions initBabyImageLoaderOptions() {
		return initOptions(R.drawable.default_baby_avatar);
	}

	private static DisplayImageOptions initOptions(int defaultImage) {
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultImage).showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage).cacheInMemory(true).cacheOnDisk(true).build();
	}
}
