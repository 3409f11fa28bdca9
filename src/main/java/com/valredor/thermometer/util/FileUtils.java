/*
 * Small static helpers that check a path and copy a file out of the app's assets.
 */
package com.valredor.thermometer.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtils {

	public static boolean checkFileExist(String path) {
		return new File(path).exists();
	}

	/** 把 assets 中的文件分块复制到 destPath */
	public static boolean copyBigDataToSD(Context context, String assetPath, String destPath) throws IOException {
		InputStream in = context.getAssets().open(assetPath);
		File dest = new File(destPath);
		// Missing parent directories are created first so that the FileOutputStream can be opened.
		dest.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buffer = new byte[8192];
			int length;
			// read returns -1 at the end of the stream, which ends the loop; each pass writes only
			// the bytes actually read.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			out.flush();
		} finally {
			in.close();
			out.close();
		}
		// Returns true on every normal return; a failure surfaces as an IOException instead.
		return true;
	}
}
