/*
 * Fetches a file over HTTP into a folder on external storage and reports progress in whole
 * kilobytes. getLength makes its own request for the size, rounded up to KB and cached. down2sd
 * streams the body, sending KB deltas to the handler that add up to that same rounded size, then
 * the final DownloadActivity.State result. Interrupting the calling thread cancels the copy
 * between chunks.
 */
package com.valredor.thermometer.usercenter;

import android.os.Environment;

import com.valredor.thermometer.util.LogCat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包到 SD 卡：长度以 KB 计，进度以 KB 增量回调，结果使用 DownloadActivity.State 的值
 */
public class Download {

	private final String mUrl;
	/**
	 * A value of -1 means not yet fetched; after the first call it holds the KB count, or 0.
	 */
	private int mLength = -1;

	public Download(String url) {
		mUrl = url;
	}

	/** 下载内容的大小（KB），取不到时为 0 */
	public int getLength() {
		if (mLength < 0) {
			mLength = 0;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// The length is rounded up: 2049 bytes gives 3 KB, and an unknown length of -1
					// gives 0.
					mLength = (conn.getContentLength() + 1023) / 1024;
				}
				conn.disconnect();
			} catch (Exception e) {
				LogCat.e("Download", "getLength: " + e.getMessage());
			}
		}
		return mLength;
	}

	/** 把文件下载到 SD 卡的 dir/fileName，返回并回调结果 */
	public int down2sd(String dir, String fileName, downhandler handler) throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		folder.mkdirs();
		File file = new File(folder, fileName);
		int result = DownloadActivity.State.S_DOWNLOAD_SUCCESSFUL;
		// Failures while opening the connection, the stream or the file are thrown to the caller,
		// and the handler is not called.
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			long total = 0;
			int reportedKb = 0;
			int n;
			while ((n = in.read(buffer)) > 0) {
				// The flag is checked after each read but before the write, so a canceled file
				// keeps only the earlier chunks.
				if (Thread.currentThread().isInterrupted()) {
					result = DownloadActivity.State.S_DOWNLOAD_CANCELED;
					break;
				}
				out.write(buffer, 0, n);
				total += n;
				int kb = (int) (total / 1024);
				// Only whole new kilobytes are reported, as deltas rather than totals.
				if (kb > reportedKb) {
					handler.setSize(kb - reportedKb);
					reportedKb = kb;
				}
			}
			// The last partial KB is reported here so the sum matches getLength: 2049 bytes sends
			// 2 during the loop and 1 here.
			if (result == DownloadActivity.State.S_DOWNLOAD_SUCCESSFUL && (total + 1023) / 1024 > reportedKb) {
				handler.setSize((int) ((total + 1023) / 1024) - reportedKb);
			}
		} catch (Exception e) {
			LogCat.e("Download", "down2sd: " + e.getMessage());
			result = DownloadActivity.State.S_DOWNLOAD_FAILED;
		} finally {
			in.close();
			out.close();
			conn.disconnect();
		}
		handler.setResult(result);
		return result;
	}

	/** 下载进度与结果的回调 */
	public abstract class downhandler {
		public abstract void setSize(int size);

		public abstract void setResult(int result);
	}
}
