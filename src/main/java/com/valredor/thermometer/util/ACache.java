/*
 * Stores Serializable objects as files in an ACache folder under the app cache directory, one file
 * per key, through one process-wide instance. put writes with Java serialization, and clear
 * deletes every file but keeps the folder.
 */
package com.valredor.thermometer.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 文件缓存：每个 key 一个文件，保存序列化的对象，目录为 cacheDir/ACache
 */
public class ACache {

	private static ACache mInstance;
	private final File mCacheDir;

	private ACache(File cacheDir) {
		mCacheDir = cacheDir;
		mCacheDir.mkdirs();
	}

	/**
	 * The first caller's context fixes the folder, and later contexts are ignored.
	 */
	public static synchronized ACache get(Context context) {
		if (mInstance == null) {
			mInstance = new ACache(new File(context.getCacheDir(), "ACache"));
		}
		return mInstance;
	}

	public void put(String key, Serializable value) {
		try {
			// The file name is the key's hashCode, so keys with equal hashes share a file and the
			// later put replaces the earlier one.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(mCacheDir, String.valueOf(key.hashCode()))));
			out.writeObject(value);
			out.close();
		} catch (Exception e) {
			LogCat.e("ACache", "put " + key + ": " + e.getMessage());
		}
	}

	/** 清空整个缓存 */
	public void clear() {
		File[] files = mCacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
