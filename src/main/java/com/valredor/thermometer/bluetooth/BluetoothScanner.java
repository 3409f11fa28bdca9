/*
 * Wraps the shared adapter held in BluetoothLeService to start and stop Bluetooth LE scans and to
 * switch the radio off or on. Every scan result goes through one callback. It drops devices with
 * no name and passes on only those whose names start with one of two prefixes, and only to a
 * listener set beforehand.
 */
package com.valredor.thermometer.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.valredor.thermometer.util.LogCat;

public class BluetoothScanner {
	private OnBlueScannerListener mBlueScannerListener;

	public void setBlueScannerListener(OnBlueScannerListener listener) {
		this.mBlueScannerListener = listener;
	}

	public void startScanDevices() {
		LogCat.e("BloothScanner", "Starting scanning...");
		// A scan starts only while the adapter is not running discovery; otherwise the call only
		// logs.
		if (mLeScanCallback != null && !BluetoothLeService.mBluetoothAdapter.isDiscovering()) {
			BluetoothLeService.mBluetoothAdapter.startLeScan(mLeScanCallback);
		}
	}

	public void stopScanDevices() {
		LogCat.e("BloothScanner", "Stop scanning...");
		if (mLeScanCallback != null) {
			BluetoothLeService.mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	public void disableBlueTooth() {
		LogCat.e("BloothScanner", "Disable bluetooth...");
		BluetoothLeService.mBluetoothAdapter.disable();
	}

	public void enableBlueTooth() {
		LogCat.e("BloothScanner", "Ensble bluetooth...");
		BluetoothLeService.mBluetoothAdapter.enable();
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			if (device != null) {
				if (TextUtils.isEmpty(device.getName())) {
					return;
				} else if (mBlueScannerListener != null) {
					// Results reach the app only if a listener is set; with none, matching devices
					// are dropped without notice.
					if (device.getName().startsWith("SCT11") || device.getName().startsWith("SCBTM5000")) {
						mBlueScannerListener.foundDevice(device);
					}
				}
			}
		}

	};

	// 设备扫描回调接口
	public interface OnBlueScannerListener {
		void foundDevice(BluetoothDevice device);
	}

}
