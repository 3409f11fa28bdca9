/*
 * Loads avatar images into ImageViews through Universal Image Loader, caching them in memory but
 * not on disk.
 */
package com.valredor.thermometer.easemob.chatui.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valredor.thermometer.ble.android.R;

public class UserUtils {

	/** 显示头像，不写磁盘缓存；地址为空或加载失败时显示默认头像 */
	public static void setUserAvatarWithNoLocalCache(Context context, String url, ImageView imageView) {
		// The options are rebuilt on every call. default_avatar is shown while loading, for an
		// empty address and on failure, so a recycled row does not keep showing the previous
		// user's picture.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(true).cacheOnDisk(false).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
