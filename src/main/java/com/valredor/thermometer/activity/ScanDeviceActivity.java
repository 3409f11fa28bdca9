/*
 * Lets the user pick a Bluetooth LE device and returns its address and name to the caller. If the
 * adapter is off, startInvoke asks the system to enable Bluetooth and scans only after that
 * request returns RESULT_OK; otherwise it scans at once. Each scan is stopped by a runnable posted
 * M_SCAN_PERIOD later, which hides the progress bar and shows the empty view if nothing was found.
 * Found devices arrive through foundDevice and are added on the UI thread to mBluetoothDevices,
 * which backs BLEAdapter. Tapping an item stops the scan and finishes with the chosen device in
 * the result Intent.
 */
package com.valredor.thermometer.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.bluetooth.BluetoothLeService;
import com.valredor.thermometer.bluetooth.BluetoothScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描设备
 */
public class ScanDeviceActivity extends BaseActivity implements AdapterView.OnItemClickListener, BluetoothScanner.OnBlueScannerListener {
	/** 控件list **/
	private ListView mListView;
	/** 蓝牙扫描工具类 **/
	private BluetoothScanner mBluetoothScanner;
	private BLEAdapter mBleAdapter;
	/**
	 * Schedules the scan timeout. All of its pending callbacks are cleared in onDestroy.
	 */
	private Handler mHandler;
	// 进度条
	private ProgressBar mProgressBar;
	/** 用于存放搜索到的蓝牙 **/
	private List<BluetoothDevice> mBluetoothDevices = new ArrayList<BluetoothDevice>();
	private TextView mEmptyTv;
	// 上一次点击的位置
	private int selectPosition = -1;
	/** 打开蓝牙 **/
	private final int REQUEST_OPEN_BT_CODE = 101;

	// 默认为10秒
	private final int M_SCAN_PERIOD = 10 * 1000;

	@Override
	protected void setContentView() {
		setContentView(R.layout.scan_device_activity);
	}

	@Override
	protected void initWidget() {
		mBleAdapter = new BLEAdapter(this);
		mEmptyTv = (TextView) findViewById(R.id.scan_device_empty_btn);
		mListView = (ListView) findViewById(R.id.scan_device_listview);
		mProgressBar = (ProgressBar) findViewById(R.id.scan_device_progress_bar);
		mListView.setAdapter(mBleAdapter);
		mHandler = new Handler();
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void startInvoke() {
		mBluetoothScanner = new BluetoothScanner();
		mBluetoothScanner.setBlueScannerListener(this);
		if (!BluetoothLeService.mBluetoothAdapter.isEnabled()) {
			// 打开蓝牙
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(intent, REQUEST_OPEN_BT_CODE);
		} else {
			initScan();
		}
	}

	/**
	 * Clears earlier results and refreshes the list before scanning, so a scan after enabling
	 * Bluetooth starts from an empty list.
	 */
	private void initScan() {
		mBluetoothDevices.clear();
		mBleAdapter.notifyDataSetChanged();
		startScanDevices(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the enable-Bluetooth request with RESULT_OK starts a scan. If the user declines, no
		// scan runs and the list stays empty.
		if (resultCode == RESULT_OK && REQUEST_OPEN_BT_CODE == requestCode) {
			initScan();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the scanner, then drops the pending timeout runnable so it cannot touch the views
		// or toast after the activity is gone.
		startScanDevices(false);
		mHandler.removeCallbacksAndMessages(null);
	}

	/*** 开始扫描或停止扫描 ***/
	private void startScanDevices(boolean enable) {
		if (enable) {
			// The timeout is posted before scanning starts. With 10 * 1000 the scan stops 10000 ms
			// later unless the activity ends first.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mBluetoothScanner.stopScanDevices();
					mProgressBar.setVisibility(View.GONE);
					toastPrintShort(ScanDeviceActivity.this,getString(R.string.scan_device_activity_scan_finished_text));
					if (mBluetoothDevices == null || mBluetoothDevices.size() == 0) {
						mEmptyTv.setVisibility(View.VISIBLE);
					}
				}
			}, M_SCAN_PERIOD);

			mBluetoothScanner.startScanDevices();
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mBluetoothScanner.stopScanDevices();
			mProgressBar.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles the cancel button and the empty view. Tapping the empty view hides it and starts a
	 * new timed scan without clearing the current list.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.scan_device_cancel_btn: // cancel button
			finish();
			break;

		case R.id.scan_device_empty_btn:
			mEmptyTv.setVisibility(View.GONE);
			startScanDevices(true);
			break;

		default:
			break;
		}
	}

	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private final class ViewHolder {
		CheckBox checkBox;
		TextView deviceAddress;
		TextView deviceName;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Recording the position and refreshing the adapter checks the tapped row's checkbox
		// before the activity finishes.
		selectPosition = position;
		mBleAdapter.notifyDataSetChanged();
		dealWithItemClick();
	}

	private void dealWithItemClick() {
		// The result carries the extras device_address and device_name. The name can be null for
		// devices that report none.
		if (mBluetoothDevices.size() > 0) {
			if (selectPosition != -1) {
				startScanDevices(false);

				BluetoothDevice bluetoothDevice = mBluetoothDevices.get(selectPosition);
				Intent intent = new Intent();
				intent.putExtra("device_address", bluetoothDevice.getAddress());
				intent.putExtra("device_name", bluetoothDevice.getName());
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	public void foundDevice(final BluetoothDevice bluetoothDevice) {
		// The scanner callback may arrive off the UI thread, so the list and adapter are only
		// touched inside runOnUiThread. The contains check skips devices already in the list.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!mBluetoothDevices.contains(bluetoothDevice)) {
					mBluetoothDevices.add(bluetoothDevice);
					mBleAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private class BLEAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		public BLEAdapter(Context context) {
			this.mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mBluetoothDevices.size();
		}

		@Override
		public Object getItem(int i) {
			return mBluetoothDevices.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The row position serves as the item id.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.scan_device_listview_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.checkBox = (CheckBox) view.findViewById(R.id.scan_device_listview_item_checkbox);
				viewHolder.deviceAddress = (TextView) view.findViewById(R.id.scan_device_listview_item_device_address);
				viewHolder.deviceName = (TextView) view.findViewById(R.id.scan_device_listview_item_device_name);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// The checkbox is set from selectPosition on every bind, because a recycled row would
			// otherwise keep the previous row's checked state.
			if (selectPosition == i) {
				viewHolder.checkBox.setChecked(true);
			} else {
				viewHolder.checkBox.setChecked(false);
			}
			BluetoothDevice device = mBluetoothDevices.get(i);
			final String deviceName = device.getName();
			// A null or empty device name shows the unknown_device string instead.
			if (deviceName != null && deviceName.length() > 0) {
				viewHolder.deviceName.setText(deviceName);
			} else {
				viewHolder.deviceName.setText(R.string.unknown_device);
			}
			viewHolder.deviceAddress.setText(device.getAddress());
			return view;
		}
	}
}
