/*
 * Manages one BLE GATT connection to the thermometer and turns its packets into HistoryTempBean
 * broadcasts. MainActivity binds it, calls connect, and gets connected, disconnected and data
 * events back as broadcasts. After service discovery it queues notification enables and a
 * time-sync write. Later reads and writes join the same queue, and next issues them one at a time,
 * advancing from each completion callback. Notifications and reads both go through parse, which
 * saves firmware text to SharedPreferences or decodes battery and temperature packets.
 */
package com.valredor.thermometer.bluetooth;

import android.app.Service;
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
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.valredor.thermometer.bean.HistoryTempBean;
import com.valredor.thermometer.util.LogCat;
import com.valredor.thermometer.util.SpUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.UUID;

/**
 * 体温计 BLE 服务：连接、发现服务、逐个执行 GATT 操作，把数据包（格式见 UUIDs）解析为 HistoryTempBean 并广播。
 */
public class BluetoothLeService extends Service {
	private static final String TAG = "BluetoothLeService";
	public static final String ACTION_GATT_CONNECTED = "com.valredor.thermometer.ble.android.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.valredor.thermometer.ble.android.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_DATA_AVAILABLE = "com.valredor.thermometer.ble.android.ACTION_DATA_AVAILABLE";
	public static final String ACTION_FW_REVISION_AVAILABLE = "com.valredor.thermometer.ble.android.ACTION_FW_REVISION_AVAILABLE";
	public static final String EXTRA_DATA = "com.valredor.thermometer.ble.android.EXTRA_DATA";

	/**
	 * Static and set by initialize, so connect returns false until initialize has run.
	 */
	public static BluetoothAdapter mBluetoothAdapter;
	/** 电量档位 0..4，5 为未知 */
	public static int mBatteryLevel = 5;

	private BluetoothGatt mBluetoothGatt;
	/** 待执行的 GATT 操作 {目标, 值}：描述符写、特征值写，值为 null 时为特征值读 */
	private final LinkedList<Object[]> mQueue = new LinkedList<Object[]>();
	/**
	 * True while one operation waits for its callback; it is read and written together with the
	 * queue under the mQueue lock, because GATT callbacks and callers run on different threads.
	 */
	private boolean mBusy;
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	public static void initialize(Context context) {
		mBluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Unbinding closes the connection, so the link lasts only as long as the binding.
		close();
		return super.onUnbind(intent);
	}

	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		// The previous GATT and its pending operations are dropped first, so at most one
		// connection exists. Callbacks from the dropped one fail the gatt != mBluetoothGatt check.
		// autoConnect false requests a direct connect.
		close();
		LogCat.e(TAG, "connect " + address);
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		// Reports only that the request started; ACTION_GATT_CONNECTED follows when the link is
		// up.
		return mBluetoothGatt != null;
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			// Keeps the GATT object; close and the disconnected broadcast follow from
			// onConnectionStateChange.
			mBluetoothGatt.disconnect();
		}
	}

	public void close() {
		// Clearing the queue and the busy flag lets a new connection start with an idle queue,
		// even if the old one had an operation in flight.
		synchronized (mQueue) {
			mQueue.clear();
			mBusy = false;
		}
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	public void writeMode(int mode) {
		// Only the low 8 bits of mode are sent; nothing is queued when not connected or before
		// discovery, because characteristic then returns null.
		enqueue(characteristic(UUIDs.THERMOMETER_SERVICE, UUIDs.DEVICE_MODE_CHARACTERISTIC), new byte[] { (byte) mode });
	}

	public void readBattery() {
		enqueue(characteristic(UUIDs.THERMOMETER_SERVICE, UUIDs.CURRENT_BATTERY_PROGRESS_MEASUREMENT), null);
	}

	public void readFirmwareRevision() {
		enqueue(characteristic(UUIDs.DEVICE_INFORMATION_SERVICE, UUIDs.FIRMWARE_REVISION), null);
	}

	/**
	 * Returns null when there is no GATT or discovery has not found the service or characteristic.
	 */
	private BluetoothGattCharacteristic characteristic(UUID service, UUID uuid) {
		BluetoothGatt gatt = mBluetoothGatt;
		BluetoothGattService s = gatt == null ? null : gatt.getService(service);
		return s == null ? null : s.getCharacteristic(uuid);
	}

	/**
	 * Null targets are dropped without notice; next(false) starts the new operation at once if
	 * nothing is in flight.
	 */
	private void enqueue(Object target, byte[] value) {
		if (target == null) {
			return;
		}
		synchronized (mQueue) {
			mQueue.add(new Object[] { target, value });
		}
		next(false);
	}

	/** Android 不排队 GATT 操作：上一个操作回调后才发下一个 */
	private void next(boolean done) {
		// done is true only from completion callbacks and clears mBusy. The operation is taken
		// under the lock but issued outside it. Example with a descriptor write and then a
		// characteristic write queued: the first call issues the descriptor write and sets mBusy,
		// the second enqueue returns early, and onDescriptorWrite calls next(true) to send the
		// characteristic write.
		Object[] op;
		BluetoothGatt gatt;
		synchronized (mQueue) {
			if (done) {
				mBusy = false;
			}
			gatt = mBluetoothGatt;
			if (mBusy || mQueue.isEmpty() || gatt == null) {
				return;
			}
			mBusy = true;
			op = mQueue.poll();
		}
		boolean started;
		// Descriptors are tested first because they always carry a value; a characteristic with a
		// null value means a read.
		if (op[0] instanceof BluetoothGattDescriptor) {
			((BluetoothGattDescriptor) op[0]).setValue((byte[]) op[1]);
			started = gatt.writeDescriptor((BluetoothGattDescriptor) op[0]);
		} else if (op[1] != null) {
			((BluetoothGattCharacteristic) op[0]).setValue((byte[]) op[1]);
			started = gatt.writeCharacteristic((BluetoothGattCharacteristic) op[0]);
		} else {
			started = gatt.readCharacteristic((BluetoothGattCharacteristic) op[0]);
		}
		// When Android refuses to start an operation, no callback will arrive, so the queue
		// advances at once; a run of refusals recurses once per skipped operation.
		if (!started) {
			next(true);
		}
	}

	private void enableNotification(BluetoothGattService service, UUID uuid) {
		BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
		// setCharacteristicNotification only enables local delivery; the device starts sending
		// after the queued client-config descriptor write. A missing characteristic is skipped,
		// and a missing descriptor is dropped by enqueue.
		if (c != null && mBluetoothGatt.setCharacteristicNotification(c, true)) {
			enqueue(c.getDescriptor(UUIDs.CLIENT_CHARACTERISTIC_CONFIG), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			LogCat.e(TAG, "onConnectionStateChange " + status + " " + newState);
			// Ignores callbacks from a GATT that was already closed or replaced.
			if (gatt != mBluetoothGatt) {
				return;
			}
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
				// Discovery starts after the connected broadcast, and setup continues in
				// onServicesDiscovered.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				close();
				// The battery level goes back to 5, unknown, so a stale level is not reported
				// after a disconnect.
				mBatteryLevel = 5;
				sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(UUIDs.THERMOMETER_SERVICE);
			// If the GATT is stale, discovery failed or the service is missing, nothing is set up
			// and the link stays up without notifications.
			if (gatt != mBluetoothGatt || status != BluetoothGatt.GATT_SUCCESS || service == null) {
				return;
			}
			// Queue order matters: the three notification enables go out before the time write, so
			// the reply to that write can arrive as a notification.
			enableNotification(service, UUIDs.UPDATE_TIME_RESPONSE_CHARACTERISTIC);
			enableNotification(service, UUIDs.REALTIME_TEMPERATURE_MEASUREMENT);
			enableNotification(service, UUIDs.CURRENT_BATTERY_PROGRESS_MEASUREMENT);
			// 对时，设备以状态码 10 应答
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			// Seven bytes: year low byte then high byte, month made 1-based because Calendar.MONTH
			// starts at 0, then day, hour 0 to 23, minute and second.
			enqueue(service.getCharacteristic(UUIDs.UPDATE_TIME_CHARACTERISTIC), new byte[] { (byte) year, (byte) (year >> 8),
					(byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
					(byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND) });
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Advances whatever the status, so a failed write never stalls the queue.
			next(true);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			next(true);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Only successful reads are parsed; the queue advances either way.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				parse(characteristic.getUuid(), characteristic.getValue());
			}
			next(true);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications are not queued operations, so they do not advance the queue.
			parse(characteristic.getUuid(), characteristic.getValue());
		}
	};

	private void parse(UUID uuid, byte[] data) {
		// Null or empty packets are dropped with no broadcast.
		if (data == null || data.length == 0) {
			return;
		}
		if (UUIDs.FIRMWARE_REVISION.equals(uuid)) {
			// ConcerActivity 按 "数字.数字" 比较版本
			SpUtil.saveSP(this, SpUtil.KZY_SHARE_FW_REVISION_DEVICE, new String(data).replaceAll("[^0-9.]", ""));
			sendBroadcast(new Intent(ACTION_FW_REVISION_AVAILABLE));
			return;
		}
		// The whole packet is kept as uppercase hex, two digits per byte.
		StringBuilder hex = new StringBuilder();
		for (byte b : data) {
			hex.append(String.format("%02X", b));
		}
		HistoryTempBean bean = new HistoryTempBean();
		// The id is the current millisecond time, so two packets parsed in the same millisecond
		// share an id.
		bean.setId(String.valueOf(System.currentTimeMillis()));
		bean.setCharUUID(uuid.toString());
		bean.setDataHex(hex.toString());
		bean.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		if (UUIDs.CURRENT_BATTERY_PROGRESS_MEASUREMENT.equals(uuid)) {
			// The unsigned first byte is a percentage mapped to levels: up to 10 gives 0, up to 25
			// gives 1, up to 50 gives 2, up to 75 gives 3, and anything higher gives 4; for
			// example, 30 gives 2. Battery beans carry no state code.
			int percent = data[0] & 0xFF;
			mBatteryLevel = percent <= 10 ? 0 : percent <= 25 ? 1 : percent <= 50 ? 2 : percent <= 75 ? 3 : 4;
		} else {
			// For every other characteristic the first byte is the unsigned state code; 0xFF gives
			// 255.
			bean.setStateCode(data[0] & 0xFF);
			// Realtime packets shorter than 5 bytes carry only the state code.
			if (UUIDs.REALTIME_TEMPERATURE_MEASUREMENT.equals(uuid) && data.length >= 5) {
				bean.setTempType(data[1]);
				bean.setFastenStatus(data[2]);
				// Bytes 3 and 4 form a little-endian signed 16-bit count of hundredths: 0x6E then
				// 0x0E gives 0x0E6E = 3694, so 36.94; the short cast keeps negative values
				// negative.
				bean.setNum((short) ((data[3] & 0xFF) | (data[4] << 8)) / 100f);
			}
		}
		Intent intent = new Intent(ACTION_DATA_AVAILABLE);
		intent.putExtra(EXTRA_DATA, bean);
		// Battery and temperature packets both leave through this one broadcast, which
		// MainActivity's mGattUpdateReceiver handles.
		sendBroadcast(intent);
	}
}
