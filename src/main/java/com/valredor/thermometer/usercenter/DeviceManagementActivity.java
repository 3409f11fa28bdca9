/*
 * Shows the thermometer's connection state (connected, connecting or disconnected) and lets the
 * user scan for a device, cancel a connection attempt or disconnect. The state starts from the
 * application-wide flag, and a device-status broadcast updates it. The broadcast receiver posts
 * message 101 so that refreshUI runs on mHandler's thread. Connection work is delegated to the
 * shared MainActivity instance held by the application.
 */
package com.valredor.thermometer.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.activity.ScanDeviceActivity;
import com.valredor.thermometer.activity.TitleAcivity;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.util.LogCat;
import com.valredor.thermometer.util.SpUtil;

public class DeviceManagementActivity extends TitleAcivity {
	
	private static final String TAG = DeviceManagementActivity.class.getSimpleName();
	
	private Activity mActivity;
	private MainActivity mainActivity;
	/**
	 * Request codes matched in onActivityResult; only SCAN_DEVICE_REQUEST_CODE is passed to
	 * startActivityForResult in this class.
	 */
	private final int SCAN_DEVICE_REQUEST_CODE = 1;
	private final int REQUEST_OPEN_BT_CODE = 1010;
	private TextView tvDeviceStatusImage;
	private TextView tvDeviceStatusText;
	private LinearLayout ll_device_name;
	private TextView tvDeviceName;
	private String mDeviceName;
	private String mDeviceAddress;
	/**
	 * Connection flag seeded in startInvoke and overwritten by each status broadcast; refreshUI
	 * uses it to decide the connected state.
	 */
	private boolean mDeviceStatus;
	private IntentFilter mDeviceStatusChangeFilter  = new IntentFilter("com.valredor.thermometer.ble.android.ACTION_DEVICESTATUS_CHANGE");
	
	private BroadcastReceiver mDeviceStatusBroadCast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.valredor.thermometer.ble.android.ACTION_DEVICESTATUS_CHANGE".equals(intent.getAction())) {
            	// A broadcast without the status extra is treated as disconnected.
            	mDeviceStatus = intent.getBooleanExtra("com.valredor.thermometer.ble.android.ACTION_DEVICESTATUS_CODE", false);
				LogCat.e(TAG + "_onReceive", "mDeviceStatus = " + mDeviceStatus);
				mHandler.sendEmptyMessage(101);
            }
        }
    };

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_usercenter_device_management);
	}

	@Override
	protected void initWidget() {
		tvDeviceStatusImage = (TextView) findViewById(R.id.tv_device_status_image);
		tvDeviceStatusText = (TextView) findViewById(R.id.tv_device_status_text);
		ll_device_name = (LinearLayout) findViewById(R.id.ll_device_name);
		ll_device_name.setVisibility(View.GONE);
		tvDeviceName = (TextView) findViewById(R.id.tv_device_name);
		tvDeviceStatusImage.setOnClickListener(this);
		tvDeviceStatusText.setOnClickListener(this);

	}

	@Override
	protected void startInvoke() {
		mActivity = this;
		mainActivity = KzyApplication.getInstance().getMainActivity();
		mDeviceStatus = KzyApplication.getInstance().mDeviceConnectState;
		LogCat.e(TAG + "_startInvoke", "mDeviceStatus = " + mDeviceStatus);
		registerBroadeCast();
		
	}

	private void registerBroadeCast() {
		LogCat.e(TAG + "_unRegisterBroadeCast", "绑定设备状态广播");
		// The receiver is bound through mainActivity's context, so unRegisterBroadeCast must
		// unregister it from the same context.
		mainActivity.registerReceiver(mDeviceStatusBroadCast, mDeviceStatusChangeFilter);
	}

    private void unRegisterBroadeCast() {
    	LogCat.e(TAG + "_unRegisterBroadeCast", "解绑设备状态广播");
		mainActivity.unregisterReceiver(mDeviceStatusBroadCast);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterBroadeCast();
		// Dropping queued messages stops refreshUI from running after the views are destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Redrawn on every resume, so the state is current when returning from the scan screen or
		// the dialog.
		refreshUI();
	}

	@Override
	protected void setDefaultTitleValues() {
		setTitleText(R.string.device_management_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_title_left_tv:
            finish();
            break;
		case R.id.tv_device_status_image:
		case R.id.tv_device_status_text:
			// While a child profile is bound, connection changes are blocked and only a warning is
			// shown.
			if(KzyApplication.getInstance().BindchildrenInfoBean != null)
			{
				toastPrintShort(this, R.string.warn_devicemanager_binduserbabyexist);
				break;
			}
			LogCat.e(TAG + "_onClick", "mConnecting = " + mainActivity.mIsConnecting);
			LogCat.e(TAG + "_onClick", "misConnected = " + mainActivity.isConnected());
			// When disconnected, a click starts a scan if no connection is in progress and
			// otherwise cancels the attempt in progress. When connected, a click asks for
			// confirmation before disconnecting.
			if (!mainActivity.isConnected()) {
				LogCat.e("TempFragment" + "onClick()", "mIsConnecting = " + mainActivity.mIsConnecting);
				if (!mainActivity.mIsConnecting) {
					Intent intent = new Intent(mActivity,ScanDeviceActivity.class);
					startActivityForResult(intent, SCAN_DEVICE_REQUEST_CODE);
				} else {
					mainActivity.interrupt_connecting();
				}
			} else {
				LogCat.e(TAG + "_onClick", "Disconnect...");
				
				// Manual Close Device Dialog
				showManualCloseDeviceDialog();
			}
			break;
		default:
			break;
		}
	}
	
	private void showManualCloseDeviceDialog() {
		final Dialog dialog = new Dialog(mActivity,
				R.style.scan_device_activity_style);
		View inflateView = mActivity.getLayoutInflater().inflate(
				R.layout.manual_close_device_dialog, null);
		dialog.setContentView(inflateView);
		inflateView.findViewById(R.id.manual_close_dialog_ok_btn)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Disconnects and stores the manual-close flag in preferences only after
						// the user confirms.
						mainActivity.disConnect();
						SpUtil.saveBooleanSP(mActivity,
								SpUtil.KZY_SHARE_MANUAL_CLOSE_DEVICE, true);
					}
				});
		inflateView.findViewById(R.id.manual_close_dialog_cancel_btn)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SCAN_DEVICE_REQUEST_CODE:
				// The scan screen returns the chosen device's name and address as extras. These
				// are passed to mainActivity before reConnectDevice, so the reconnect targets the
				// new device.
				mDeviceName = data.getStringExtra("device_name");
				mDeviceAddress = data.getStringExtra("device_address");
				mainActivity.setDeviceAddress(mDeviceAddress, mDeviceName);
				mainActivity.reConnectDevice();
				mainActivity.showConnecting();
				break;
			case REQUEST_OPEN_BT_CODE:
				refreshUI();
				break;
			}
		}
	}
	
	private void refreshUI()
	{
		// The connected state takes priority over connecting; the device name is shown only when
		// connected and is read fresh from mainActivity.
		if (mDeviceStatus) {
			tvDeviceStatusImage
					.setBackgroundResource(R.drawable.device_status_connected);
			tvDeviceStatusText.setTextColor(getResources().getColor(
					R.color.default_green));
			tvDeviceStatusText
					.setText(R.string.device_management_status_connected);
			ll_device_name.setVisibility(View.VISIBLE);
			tvDeviceName.setVisibility(View.VISIBLE);
			mDeviceName = mainActivity.getmDeviceName();
			tvDeviceName.setText(mDeviceName);
		} else if (mainActivity.mIsConnecting) {
			tvDeviceStatusImage
					.setBackgroundResource(R.drawable.device_status_connecting);
			tvDeviceStatusText.setTextColor(Color.GRAY);
			tvDeviceStatusText
					.setText(R.string.device_management_status_connecting);
			ll_device_name.setVisibility(View.GONE);
			tvDeviceName.setVisibility(View.GONE);
		} else {
			tvDeviceStatusImage
					.setBackgroundResource(R.drawable.device_status_disconnected);
			tvDeviceStatusText.setTextColor(Color.GRAY);
			tvDeviceStatusText
					.setText(R.string.device_management_status_disconnected);
			ll_device_name.setVisibility(View.GONE);
			tvDeviceName.setVisibility(View.GONE);
		}
	}
	
    /**
     * Bound to the looper of the thread that builds the activity; message 101 is the only one
     * handled and triggers refreshUI.
     */
    private final Handler mHandler = new Handler() {
        
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            
            switch (msg.what)
            {
            case 101:
            	refreshUI();
            	break;
            }
        }
    };

}
