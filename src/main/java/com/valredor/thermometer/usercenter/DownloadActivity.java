/*
 * Downloads an APK from the URL in the starting intent, then hands the saved file to the system
 * installer. Pressing start launches a worker thread that asks Download for the length, sizes the
 * progress bar and calls the blocking down2sd. Its callback reports chunk sizes and a final
 * result. Each report travels as a Message to the UI handler, which adds arg1 to the bar and
 * switches labels and buttons on the state code in arg2. After success the upgrade button opens
 * the installer, and cancel interrupts any started threads and closes the screen.
 */
package com.valredor.thermometer.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.util.LogCat;

import java.io.File;

public class DownloadActivity extends Activity implements View.OnClickListener {

	private TextView tvLablel;
	private TextView tvProgress;
	private ProgressBar pbDownloadProgress;
	private Button btStart;
	private Button btUpgrade;
	private Button btCancel;

	private Thread trdDownload = null;
	private Thread trdUpgrade = null;

	private Download dl = null;
	/**
	 * Receives whatever down2sd returns; the initial -1 equals State.S_DOWNLOAD_FAILED.
	 */
	private int DownloadStatus = -1;

	// download link, read from the intent extras
	String url = null;

	Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_download_activity);
		// Touching outside the dialog-style window does not close it, so only cancel or a finished
		// install closes the screen.
		setFinishOnTouchOutside(false);

		// get references to our views
		tvLablel = (TextView) findViewById(R.id.label);
		tvProgress = (TextView) findViewById(R.id.tv_progress);
		pbDownloadProgress = (ProgressBar) findViewById(R.id.pb_download_progress);
		btStart = (Button) findViewById(R.id.button_start);
		btStart.setOnClickListener(this);
		btUpgrade = (Button) findViewById(R.id.button_upgrade);
		btUpgrade.setOnClickListener(this);
		// Upgrade stays disabled and hidden until the handler receives S_DOWNLOAD_SUCCESSFUL.
		btUpgrade.setEnabled(false);
		btUpgrade.setVisibility(View.GONE);
		btCancel = (Button) findViewById(R.id.button_cancel);
		btCancel.setOnClickListener(this);

		tvLablel.setText(R.string.user_center_download_apk_tips);
		showProgressBar(false);

		// read the link from bundle
		url = getIntent().getExtras().getString("url");

		// Created on the main thread in onCreate, so the handler binds to the main looper and
		// handleMessage touches the views on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Progress is cumulative: arg1 carries only the increment, e.g. bar at 300 plus
				// arg1 50 gives 350. Result messages leave arg1 at 0, so they do not move the bar.
				int pro = pbDownloadProgress.getProgress() + msg.arg1;
				int max = pbDownloadProgress.getMax();
				pbDownloadProgress.setProgress(pro);
				// Guards against dividing by zero before setMax runs; with pro 350 and max 1400
				// the text reads "350 / 1400 KB 25%".
				if (max > 0)
					tvProgress.setText(Integer.toString(pro)
							+ " / "
							+ max
							+ " KB "
							+ (pro * 100 / max)
							+ "%");
				// arg2 picks the UI state. Failure and cancel turn start into a retry button.
				// Success swaps start for upgrade. Processing disables both buttons while the
				// download runs.
				if (msg.arg2 == State.S_DOWNLOAD_FAILED) {
					tvLablel.setText(R.string.user_center_download_apk_download_status_failed);
					btStart
							.setText(R.string.user_center_download_apk_retry);
					btStart.setVisibility(View.VISIBLE);
					btUpgrade.setVisibility(View.GONE);
					btStart.setEnabled(true);
				} else if (msg.arg2 == State.S_DOWNLOAD_CANCELED) {
					tvLablel.setText(R.string.user_center_download_apk_download_status_canceled);
					btStart
							.setText(R.string.user_center_download_apk_retry);
					btStart.setEnabled(true);
				} else if (msg.arg2 == State.S_DOWNLOAD_SUCCESSFUL) {
					tvLablel.setText(R.string.user_center_download_apk_download_status_successful);
					btStart.setVisibility(View.GONE);
					btUpgrade.setVisibility(View.VISIBLE);
					btStart.setEnabled(false);
					btUpgrade.setEnabled(true);
				} else if (msg.arg2 == State.S_DOWNLOAD_PROCESSING) {
					tvLablel.setText(R.string.user_center_download_apk_download_status_processing);
					btStart.setEnabled(false);
					btUpgrade.setEnabled(false);
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_start:
			// create a thread for downloading
			// start thread
			start_download();
			showProgressBar(true);
			break;
		case R.id.button_upgrade:
			start_upgrade();
			break;
		case R.id.button_cancel:
			// cancel download thread
			cancel_download();
			break;
		}
	}

	private void showProgressBar(boolean show) {
		if (show) {
			tvProgress.setVisibility(View.VISIBLE);
			pbDownloadProgress.setVisibility(View.VISIBLE);
		} else {
			tvProgress.setVisibility(View.GONE);
			pbDownloadProgress.setVisibility(View.GONE);
		}
	}

	private void start_download() {
		// Each press builds a new thread and overwrites trdDownload; an earlier thread is not
		// stopped here.
		trdDownload = new Thread(new Runnable() {
			@Override
			public void run() {
				dl = new Download(url);
				try {
					// Both a zero length and an exception from getLength end the attempt as
					// S_DOWNLOAD_FAILED, leaving the bar untouched.
					if (dl.getLength() == 0) {
						LogCat.e("log", "下载内容不存在");
						Message msg = handler.obtainMessage();
						msg.arg2 = State.S_DOWNLOAD_FAILED;
						msg.sendToTarget();
						return;
					}
				} catch (Exception e) {
					LogCat.e("log", "下载内容不存在");
					Message msg = handler.obtainMessage();
					msg.arg2 = State.S_DOWNLOAD_FAILED;
					msg.sendToTarget();
					return;
				}
				// Max becomes the total length and progress restarts at 0, so a retry counts from
				// zero and the handler's increments add up to the total.
				pbDownloadProgress.setMax(dl.getLength());
				pbDownloadProgress.setProgress(0);
				try {
					// start the download and set the result to
					// DownloadStatus
					DownloadStatus = dl.down2sd("kzy/app_download/",
							"BabyT.apk",
							dl.new downhandler() {
								@Override
								public void setSize(int size) {
									// sendmessage to refresh the download
									// progress
									Message msg = handler.obtainMessage();
									msg.arg1 = size;
									msg.arg2 = State.S_DOWNLOAD_PROCESSING;
									msg.sendToTarget();
								}

								@Override
								public void setResult(int result) {
									// sendmessage to set the result
									Message msg = handler.obtainMessage();
									// The result code is forwarded unchanged; the handler reacts
									// only to the four State values, and any other code just
									// refreshes the progress text.
									msg.arg2 = result;
									msg.sendToTarget();
								}
							});
				} catch (Exception e) {
					LogCat.e("DowmloadActivity_start_download()", "下载失败！");
					Message msg = handler.obtainMessage();
					msg.arg2 = State.S_DOWNLOAD_FAILED;
					msg.sendToTarget();
				}
			}
		});
		// here I just create a thread for downloading, and all the handle
		// problem are to be done in the Runnable above
		trdDownload.start();
	}

	/**
	 * installAPK runs on a worker thread, and the screen finishes only if startActivity returns
	 * without throwing; a failure is only logged and leaves the screen open.
	 */
	private void start_upgrade() {
		trdUpgrade = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					installAPK();
					finish();
				} catch (Exception e) {
					LogCat.e("dummy_upgrade()", "Upgrading Failed");
				}
			}
		});
		// just a thread for upgrading
		trdUpgrade.start();
	}

	/**
	 * interrupt() only sets the thread's interrupt flag, so the download stops only if Download
	 * responds to it; the screen finishes either way.
	 */
	private void cancel_download() {
		if (trdDownload != null) {
			try {
				trdDownload.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (trdUpgrade != null) {
			try {
				trdUpgrade.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}

	public void installAPK() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String sdDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/";
		// Builds an ACTION_VIEW intent with the package-archive MIME type for
		// kzy/app_download/BabyT.apk under external storage, the same folder and file name given
		// to down2sd.
		intent.setDataAndType(
				Uri.fromFile(new File(sdDir + "kzy/app_download/",
						"BabyT.apk")),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Codes sent in Message.arg2: negative values end a download unsuccessfully, 0 is success and
	 * 1 is an in-progress increment.
	 */
	public static class State {
		public static final int S_DOWNLOAD_FAILED = -1;
		public static final int S_DOWNLOAD_CANCELED = -2;
		public static final int S_DOWNLOAD_SUCCESSFUL = 0;
		public static final int S_DOWNLOAD_PROCESSING = 1;
	}
}
