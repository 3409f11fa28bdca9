/*
 * Drives Robolectric's Bluetooth shadows from a single main-looper Handler: powerOn starts a tick
 * that reposts itself every 2 s until powerOff clears mOn; accept takes over the GATT callback
 * through Relay; Relay's connection events set mConnected and reset mMode, and its write events
 * record mTime and mMode; give queues readings that the tick sends only once connected with a mode
 * set.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valredor.thermometer.bluetooth.UUIDs;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Stand-in for the BLE thermometer (a device, not rebuilt). It plays an "SCT11…" thermometer on
 * Robolectric's Bluetooth shadows: advertises to LE scans every 2 s while on and unconnected, accepts
 * the GATT connection, offers the services of UUIDs, answers the time write with state code 10, and
 * sends the readings, battery level and firmware revision it is given, one reading every 2 s while
 * the app has set a mode, in the packet layout written down in UUIDs.
 */
public class Thermometer {
	public static final String NAME = "SCT11-A0001";
	public static final String ADDRESS = "C0:11:22:33:44:55";
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final BluetoothAdapter mAdapter;
	private final BluetoothDevice mDevice;
	private final BluetoothGattService mService = new BluetoothGattService(UUIDs.THERMOMETER_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
	private final BluetoothGattService mInfo = new BluetoothGattService(UUIDs.DEVICE_INFORMATION_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
	private final LinkedList<byte[]> mReadings = new LinkedList<byte[]>();
	private BluetoothGatt mGatt;
	private BluetoothGattCallback mApp;
	private boolean mOn, mConnected;
	private int mMode;
	private byte[] mTime;

	public Thermometer(Context context) {
		mAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		mDevice = mAdapter.getRemoteDevice(ADDRESS);
		shadowOf(mDevice).setName(NAME);
		shadowOf(mDevice).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt gatt) {
				accept(gatt);
			}
		});
		int write = BluetoothGattCharacteristic.PROPERTY_WRITE, notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
		add(mService, UUIDs.UPDATE_TIME_CHARACTERISTIC, write);
		add(mService, UUIDs.UPDATE_TIME_RESPONSE_CHARACTERISTIC, notify);
		add(mService, UUIDs.REALTIME_TEMPERATURE_MEASUREMENT, notify);
		add(mService, UUIDs.CURRENT_BATTERY_PROGRESS_MEASUREMENT, notify | BluetoothGattCharacteristic.PROPERTY_READ);
		add(mService, UUIDs.DEVICE_MODE_CHARACTERISTIC, write);
		add(mInfo, UUIDs.FIRMWARE_REVISION, BluetoothGattCharacteristic.PROPERTY_READ);
		setBattery(100);
		setFirmwareRevision("5.0.18");
	}

	private static void add(BluetoothGattService service, UUID uuid, int properties) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
			c.addDescriptor(new BluetoothGattDescriptor(UUIDs.CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		}
		service.addCharacteristic(c);
	}

	public void powerOn() {
		if (!mOn) {
			mOn = true;
			mHandler.post(mTick);
		}
	}

	/** Switching off while connected is a link loss for the app. */
	public void powerOff() {
		mOn = false;
		if (isConnected()) {
			shadowOf(mGatt).notifyDisconnection(ADDRESS);
		}
	}

	/** Queues readings in °C; one goes out every 2 s while connected and a mode is set. */
	public void give(int tempType, int fastenStatus, float... celsius) {
		for (float t : celsius) {
			int v = Math.round(t * 100);
			mReadings.add(new byte[] { 20, (byte) tempType, (byte) fastenStatus, (byte) v, (byte) (v >> 8) });
		}
	}

	public void setBattery(int percent) {
		send(UUIDs.CURRENT_BATTERY_PROGRESS_MEASUREMENT, (byte) percent);
	}

	public void setFirmwareRevision(String revision) {
		mInfo.getCharacteristic(UUIDs.FIRMWARE_REVISION).setValue(revision.getBytes());
	}

	public boolean isConnected() {
		return mConnected && mGatt != null && !shadowOf(mGatt).isClosed();
	}

	/** 0 none, 1 real-time, 2 room, as last written by the app. */
	public int getMode() {
		return mMode;
	}

	public byte[] getTimeWritten() {
		return mTime;
	}

	/** Sets the characteristic's value and notifies it when the app has enabled notifications. */
	public void send(UUID characteristic, byte... packet) {
		BluetoothGattCharacteristic c = mService.getCharacteristic(characteristic);
		c.setValue(packet);
		BluetoothGattDescriptor d = c.getDescriptor(UUIDs.CLIENT_CHARACTERISTIC_CONFIG);
		if (isConnected() && d != null && Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
			mApp.onCharacteristicChanged(mGatt, c, packet);
		}
	}

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!mOn) {
				return;
			}
			if (!isConnected()) {
				for (BluetoothAdapter.LeScanCallback cb : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(mAdapter).getLeScanCallbacks())) {
					// Every scan result carries a fixed RSSI of -60 and an empty scan record,
					// whereas a real device's signal strength varies with distance.
					cb.onLeScan(mDevice, -60, new byte[0]);
				}
			} else if (mMode != 0 && !mReadings.isEmpty()) {
				send(UUIDs.REALTIME_TEMPERATURE_MEASUREMENT, mReadings.poll());
			}
			mHandler.postDelayed(this, 2000);
		}
	};

	private void accept(final BluetoothGatt gatt) {
		if (!mOn) {
			return;
		}
		final ShadowBluetoothGatt sg = shadowOf(gatt);
		mApp = sg.getGattCallback();
		for (BluetoothGattService s : new BluetoothGattService[] { mService, mInfo }) {
			sg.addDiscoverableService(s);
			for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
				sg.allowCharacteristicNotification(c);
				for (BluetoothGattDescriptor d : c.getDescriptors()) {
					d.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				}
			}
		}
		sg.setGattCallback(new Relay());
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mOn && !sg.isClosed()) {
					mGatt = gatt;
					sg.notifyConnection(ADDRESS);
				}
			}
		}, 500);
	}

	/** Sits between the shadow and the app's callback, so the device sees what the app writes. */
	private class Relay extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			mConnected = newState == BluetoothProfile.STATE_CONNECTED;
			if (!mConnected) {
				mMode = 0;
			}
			mApp.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			mApp.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			mApp.onDescriptorWrite(g, d, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
			mApp.onCharacteristicRead(g, c, value, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			final byte[] value = c.getValue();
			if (UUIDs.UPDATE_TIME_CHARACTERISTIC.equals(c.getUuid())) {
				mTime = value;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						send(UUIDs.UPDATE_TIME_RESPONSE_CHARACTERISTIC, (byte) 10);
					}
				}, 100);
			} else if (UUIDs.DEVICE_MODE_CHARACTERISTIC.equals(c.getUuid())) {
				mMode = value[0];
			}
			mApp.onCharacteristicWrite(g, c, status);
		}
	}
}
