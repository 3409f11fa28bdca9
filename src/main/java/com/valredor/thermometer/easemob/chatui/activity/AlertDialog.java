/*
 * Shows the string from the intent extra "msg" in a dialog-styled layout; a missing extra leaves
 * the message blank.
 */
package com.valredor.thermometer.easemob.chatui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.valredor.thermometer.ble.android.R;

/**
 * 对话框样式的提示界面，显示 "msg"，确定按钮关闭
 */
public class AlertDialog extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_alert_dialog);
		((TextView) findViewById(R.id.alert_message)).setText(getIntent().getStringExtra("msg"));
	}
}
