/*
 * Downloads the file of a chat file message passed in as the "msgbody" parcelable, showing
 * progress in a bar. On success it opens the file and closes the screen. On failure it deletes any
 * file at the local path, shows the error and closes. Each download callback posts its work with
 * runOnUiThread before touching views or finishing.
 */
package com.valredor.thermometer.easemob.chatui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;
import com.valredor.thermometer.ble.android.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载文件
 *
 */
public class ShowNormalFileActivity extends BaseFragmentActivity {
	private ProgressBar progressBar;
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_file);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		// The body's local URL is both the download target and the file later opened or deleted.
		FileMessageBody messageBody=(FileMessageBody) getIntent().getParcelableExtra("msgbody");
		String localUrl = messageBody.getLocalUrl();
		file =new File(localUrl);
		Map<String, String> maps= new HashMap<String, String>();
		// The share-secret header is added only when the message carries a non-empty secret;
		// otherwise the map stays empty.
		if(!TextUtils.isEmpty(messageBody.getSecret())){
			maps.put("share-secret", messageBody.getSecret());
		}
		EMChatManager.getInstance().downloadFile(messageBody.getRemoteUrl(), messageBody.getLocalUrl(), maps, new EMCallBack() {

			@Override
			public void onSuccess() {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// 打开文件
						FileUtils.openFile(file, ShowNormalFileActivity.this);
						// Closes right after handing the file to the opener, so this screen only
						// shows while downloading.
						finish();
					}
				});
			}

			@Override
			public void onProgress(final int progress, String status) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The progress value from the SDK is passed to the bar unchanged.
						progressBar.setProgress(progress);
					}
				});
			}

			@Override
			public void onError(int error, final String msg) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Removes a partly written file so a failed download leaves nothing at the
						// local path.
						if (file != null && file.exists() && file.isFile())
							file.delete();
						String strdown = getResources().getString(R.string.Failed_to_download_file);
						Toast.makeText(ShowNormalFileActivity.this, strdown + msg,
								Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}
		});
	}
	
}
