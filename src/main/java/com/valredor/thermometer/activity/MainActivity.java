/*
 * Hosts the four-tab main screen and owns the thermometer's Bluetooth link for the app. Tab
 * changes, resume and login changes all go through showTab, which picks a fragment by tab and
 * login state, swaps it in with hide/show, and redraws the title bar through showTitle. The device
 * half binds BluetoothLeService, listens for its GATT broadcasts, and scans for the saved address
 * when auto-connect is allowed. It mirrors connection state into KzyApplication and hands realtime
 * readings to one background thread for storage and upload. Device calls do nothing until
 * onServiceConnected sets mBluetoothLeService.
 */
package com.valredor.thermometer.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.valredor.thermometer.bean.ChildrenInfoBean;
import com.valredor.thermometer.bean.ChildrenInfoListBaseBean;
import com.valredor.thermometer.bean.HistoryTempBean;
import com.valredor.thermometer.bean.UserInfoBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.bluetooth.BluetoothLeService;
import com.valredor.thermometer.bluetooth.BluetoothScanner;
import com.valredor.thermometer.bluetooth.UUIDs;
import com.valredor.thermometer.care.AddCareMesureActivity;
import com.valredor.thermometer.care.CareFragment;
import com.valredor.thermometer.db.SQLiteDB;
import com.valredor.thermometer.easemob.applib.controller.HXSDKHelper;
import com.valredor.thermometer.easemob.chatui.activity.BaseFragmentActivity;
import com.valredor.thermometer.movement.MovementFragment;
import com.valredor.thermometer.movement.MovmentLoginFragment;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;
import com.valredor.thermometer.temperature.HistoryTempRecordsActivity;
import com.valredor.thermometer.temperature.TemperatureFragment;
import com.valredor.thermometer.usercenter.AppSettingActivity;
import com.valredor.thermometer.usercenter.LoginFragment;
import com.valredor.thermometer.usercenter.UserCenterFragment;
import com.valredor.thermometer.usercenter.UserLoginActivity;
import com.valredor.thermometer.util.Constants;
import com.valredor.thermometer.util.LogCat;
import com.valredor.thermometer.util.SpUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 主界面：标题栏 + 体温、护理、聊天、我的 四个标签页
 */
public class MainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Broadcast action that forces a logout through tokenTimeout; it is only handled while
	 * mMainReceiver is registered, from onCreate to onDestroy.
	 */
	public static final String ACTION_TOKEN_TIMEOUT = "com.valredor.thermometer.ble.android.ACTION_TOKEN_TIMEOUT";
	private static final int REQUEST_APP_SETTING = 8887;
	private static final int REQUEST_ADD_CARE_MEASURE = 2015;

	/**
	 * Public, and overwritten by showTitle on every tab switch.
	 */
	public TextView mTvTitle;
	public TextView mTvTitleRight;
	private RadioGroup mTabGroup;

	/**
	 * Created once in onCreate and never replaced, so the many calls on it below rely on onCreate
	 * having run.
	 */
	public TemperatureFragment temperatureFragment;
	private CareFragment careFragment;
	private LoginFragment loginFragment;
	private MovementFragment movementFragment;
	private MovmentLoginFragment movmentLoginFragment;
	private UserCenterFragment userCenterFragment;
	/**
	 * Fragment now shown; showTab compares against it to skip needless transactions, and logout
	 * sets it to null when it removes that fragment.
	 */
	private Fragment mCurrentFragment;

	/** 设备连接状态 */
	public static boolean mConnected = false;
	/**
	 * True from a started connect request until the service reports connected or disconnected, or
	 * until interrupt_connecting clears it; foundDevice checks it so a second auto-connect is not
	 * started.
	 */
	public boolean mIsConnecting = false;
	public BluetoothScanner mBluetoothScanner;
	/**
	 * Loaded from SharedPreferences in bindDevice and saved again by setDeviceAddress; when it is
	 * empty, canAutoConnect is false.
	 */
	private String mDeviceAddress;
	private String mDeviceName = "";

	/**
	 * Both actions arrive on the main thread, so the handlers can touch fragments directly.
	 */
	private BroadcastReceiver mMainReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_TOKEN_TIMEOUT.equals(intent.getAction())) {
				tokenTimeout();
			} else if (AppSettingActivity.ACTION_CHANGE_WARNMAXTEMP.equals(intent.getAction())) {
				temperatureFragment.changeWarnMaxTemp();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		KzyApplication.getInstance().setMainActivity(this);
		findViewById(R.id.activity_title_left_tv).setVisibility(View.INVISIBLE);
		mTvTitle = (TextView) findViewById(R.id.activity_title_tv);
		mTvTitleRight = (TextView) findViewById(R.id.activity_title_right_tv);
		mTvTitleRight.setOnClickListener(this);
		mBluetoothScanner = new BluetoothScanner();
		// bindService delivers onServiceConnected later on the main thread, after onCreate
		// returns, so temperatureFragment, which is created below, is set by the time that
		// callback uses it.
		bindDevice();

		temperatureFragment = TemperatureFragment.newInstance("temperature", 0);
		temperatureFragment.setActivity(this);
		// Added directly and recorded as current, so the first showTab, triggered by check below,
		// finds nothing to swap and only draws the title.
		getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_container, temperatureFragment).commit();
		mCurrentFragment = temperatureFragment;

		IntentFilter filter = new IntentFilter(ACTION_TOKEN_TIMEOUT);
		filter.addAction(AppSettingActivity.ACTION_CHANGE_WARNMAXTEMP);
		registerReceiver(mMainReceiver, filter);

		mTabGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		// The listener is attached before check, so the initial selection runs showTab and sets
		// the title.
		mTabGroup.setOnCheckedChangeListener(this);
		mTabGroup.check(R.id.main_tab_temperature);
	}

	@Override
	protected void onResume() {
		super.onResume();
		KzyApplication.getInstance().isAppInBackground = false;
		// 登录状态可能在别的界面改变（体温页头像登录、登录超时），回到前台时重新选择标签页内容
		showTab(mTabGroup.getCheckedRadioButtonId());
	}

	@Override
	protected void onStop() {
		super.onStop();
		KzyApplication.getInstance().isAppInBackground = true;
	}

	@Override
	protected void onDestroy() {
		// Receivers and the service binding are released before super.onDestroy; unbindDevice also
		// shuts down the reading executor, and readings already queued still finish.
		unregisterReceiver(mMainReceiver);
		unbindDevice();
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		showTab(checkedId);
	}

	/**
	 * Care needs app login and movement needs both app login and the HX chat login; otherwise the
	 * matching login fragment is shown. The me tab reuses one lazily built UserCenterFragment, and
	 * any other id falls back to the temperature tab. Example: logged in without an HX login, the
	 * movement tab shows MovmentLoginFragment.
	 */
	private void showTab(int tabId) {
		KzyApplication app = KzyApplication.getInstance();
		Fragment fragment;
		if (tabId == R.id.main_tab_care) {
			fragment = app.isLogin ? getCareFragment() : getLoginFragment();
		} else if (tabId == R.id.main_tab_movement) {
			fragment = app.isLogin && HXSDKHelper.getInstance().isLogined() ? getMovementFragment() : getMovmentLoginFragment();
		} else if (tabId == R.id.main_tab_me) {
			if (userCenterFragment == null) {
				userCenterFragment = new UserCenterFragment();
				userCenterFragment.setActivity(this);
			}
			fragment = userCenterFragment;
		} else {
			fragment = temperatureFragment;
			// 宝宝可能在别的标签页或界面里切换、修改过
			temperatureFragment.displayBabyInfoLayout();
		}
		// Fragments are hidden rather than replaced, so each keeps its view across tab switches; a
		// fragment already added is shown, a new one is added to the container.
		if (fragment != mCurrentFragment) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (mCurrentFragment != null) {
				ft.hide(mCurrentFragment);
			}
			if (fragment.isAdded()) {
				ft.show(fragment);
			} else {
				ft.add(R.id.main_fragment_container, fragment);
			}
			// Commits even after state has been saved, because showTab is also reached from
			// onResume, broadcasts and logout.
			ft.commitAllowingStateLoss();
			mCurrentFragment = fragment;
		}
		// The title is redrawn even when the fragment did not change, so a change of temperature
		// mode shows up on resume.
		showTitle(tabId);
	}

	/**
	 * Clears the right-hand button, then fills it per tab. The temperature tab gets a settings
	 * icon in OTHERTEMP mode and a history label in any other mode. The care tab gets the add
	 * label only while the care list, not the login prompt, is showing.
	 */
	private void showTitle(int tabId) {
		mTvTitleRight.setText("");
		mTvTitleRight.setBackgroundResource(0);
		if (tabId == R.id.main_tab_temperature) {
			if (TemperatureFragment.mTempModel == TemperatureFragment.TEMPMODEL.OTHERTEMP) {
				mTvTitle.setText(R.string.temperature_model_normal_title);
				mTvTitleRight.setBackgroundResource(R.drawable.home_appsetting);
			} else {
				mTvTitle.setText(R.string.temperature_model_fever_title);
				mTvTitleRight.setText(R.string.temp_history);
			}
		} else if (tabId == R.id.main_tab_care) {
			mTvTitle.setText(R.string.main_tab_care);
			if (mCurrentFragment == careFragment) {
				mTvTitleRight.setText(R.string.main_tab_care_add);
			}
		} else if (tabId == R.id.main_tab_movement) {
			mTvTitle.setText(R.string.main_tab_movement);
		} else {
			mTvTitle.setText(R.string.main_tab_me);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.activity_title_right_tv) {
			return;
		}
		// Mirrors showTitle: on the temperature tab it opens settings or history by mode; on care
		// it opens add-care only while careFragment is current; on the other tabs a click does
		// nothing.
		int tabId = mTabGroup.getCheckedRadioButtonId();
		if (tabId == R.id.main_tab_temperature) {
			if (TemperatureFragment.mTempModel == TemperatureFragment.TEMPMODEL.OTHERTEMP) {
				startActivityForResult(new Intent(this, AppSettingActivity.class), REQUEST_APP_SETTING);
			} else {
				startActivity(new Intent(this, HistoryTempRecordsActivity.class));
			}
		} else if (tabId == R.id.main_tab_care && mCurrentFragment == careFragment) {
			startActivityForResult(new Intent(this, AddCareMesureActivity.class), REQUEST_ADD_CARE_MEASURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The home view is redrawn after settings whatever the result code; care is refreshed only
		// on the add result code and only if careFragment still exists, since a logout meanwhile
		// would have set it to null.
		if (requestCode == REQUEST_APP_SETTING) {
			temperatureFragment.refreshHomeTemperatureView();
		} else if (requestCode == REQUEST_ADD_CARE_MEASURE && resultCode == Constants.ACTION_ADDCAREMEASURE_RESULTCODE && careFragment != null) {
			careFragment.addCareMeasure();
		}
	}

	/**
	 * Like the other lazy getters below, builds its fragment once and keeps it; logout drops the
	 * care and movement ones so that fresh instances are built next time.
	 */
	private CareFragment getCareFragment() {
		if (careFragment == null) {
			careFragment = new CareFragment();
			careFragment.setActivity(this);
		}
		return careFragment;
	}

	private LoginFragment getLoginFragment() {
		if (loginFragment == null) {
			loginFragment = new LoginFragment();
		}
		return loginFragment;
	}

	private MovementFragment getMovementFragment() {
		if (movementFragment == null) {
			movementFragment = MovementFragment.newInstance("movement", 2);
			movementFragment.setActivity(this);
		}
		return movementFragment;
	}

	private MovmentLoginFragment getMovmentLoginFragment() {
		if (movmentLoginFragment == null) {
			movmentLoginFragment = new MovmentLoginFragment();
		}
		return movmentLoginFragment;
	}

	/** 护理页登录成功后换成护理记录 */
	public void switchToCare() {
		// Re-running showTab is enough here, because it rereads the login flags and then picks the
		// care list.
		showTab(mTabGroup.getCheckedRadioButtonId());
	}

	/** 聊天页登录成功后换成聊天界面 */
	public void switchToMovement() {
		showTab(mTabGroup.getCheckedRadioButtonId());
	}

	/** 退出登录：护理、聊天页回到登录提示，体温页停止服务器任务 */
	public void logout() {
		// A removed fragment must not stay as current, or showTab would try to hide it; with null,
		// the next showTab always runs a transaction.
		if (mCurrentFragment == careFragment || mCurrentFragment == movementFragment) {
			mCurrentFragment = null;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (careFragment != null) {
			// Removed and set to null rather than hidden, so the lazy getters build new instances
			// after the next login.
			ft.remove(careFragment);
			careFragment = null;
		}
		if (movementFragment != null) {
			ft.remove(movementFragment);
			movementFragment = null;
		}
		ft.commitAllowingStateLoss();
		temperatureFragment.stopAllTask();
		temperatureFragment.displayBabyInfoLayout();
		// With isLogin false this puts the login fragments on the care and movement tabs.
		showTab(mTabGroup.getCheckedRadioButtonId());
	}

	/** 服务器返回 101：登录已失效，清除登录状态并打开登录界面 */
	private void tokenTimeout() {
		KzyApplication app = KzyApplication.getInstance();
		// Several requests can report an expired token at once; this guard lets only the first
		// broadcast clear the state and open the login screen.
		if (!app.isLogin) {
			return;
		}
		app.isLogin = false;
		app.isEasemobLogin = false;
		app.userInfo = null;
		app.childrenInfoBean = null;
		app.BindchildrenInfoBean = null;
		// Clears the credentials saved under these two keys.
		SpUtil.removeSP(this, "account");
		SpUtil.removeSP(this, "password");
		logout();
		startActivity(new Intent(this, UserLoginActivity.class));
	}

	/** 清除实时曲线（宝宝已切换） */
	public void resetRealTimeLineGraph() {
		if (temperatureFragment != null) {
			temperatureFragment.clearLineViewAndChangeBaby();
		}
	}

	/** 登录后获取宝宝列表，选中第一个宝宝 */
	public void getBabybInfo() {
		// Expects userInfo to be set, so it runs after login. On HTTP 200 with a success body, the
		// first child becomes the selected baby and is saved. An empty or null list keeps the
		// current baby but still refreshes the layout. Other HTTP codes go to httpError, and a
		// non-success body is ignored.
		RequestParams requestParams = new RequestParams();
		requestParams.put("token", KzyApplication.getInstance().userInfo.getTokenId());
		requestParams.put("mid", KzyApplication.getInstance().userInfo.getMid());
		HttpAPI.childrenGetList(requestParams, new HttpAPI.ResponseListener() {
			@Override
			public void onResponse(int httpCode, String result) {
				if (httpCode == 200) {
					ChildrenInfoListBaseBean baseBean = ParserJson.fromJson(result, ChildrenInfoListBaseBean.class);
					if (baseBean.isSuccess()) {
						List<ChildrenInfoBean> childrenList = baseBean.getData();
						if (childrenList != null && childrenList.size() > 0) {
							KzyApplication.getInstance().childrenInfoBean = childrenList.get(0);
							KzyApplication.getInstance().saveBabyInfo();
						}
						temperatureFragment.displayBabyInfoLayout();
					}
				} else {
					httpError(httpCode, result);
				}
			}
		});
	}

	/* ---------------- 设备（由 BluetoothLeService 完成，见 bluetooth 包） ---------------- */

	private BluetoothLeService mBluetoothLeService;
	/**
	 * Created with the activity on the main thread, so delayed mode writes run there.
	 */
	private final Handler mDeviceHandler = new Handler();
	/** 读数的存储与上传（temperatureAdd 是同步请求）在这一个后台线程里依次执行 */
	private final ExecutorService mKeepExecutor = Executors.newSingleThreadExecutor();

	/**
	 * mConnected is static and reset here. The adapter is initialized before any connect and the
	 * saved address is loaded before scan results are compared with it. The GATT receiver is
	 * registered before the service is bound.
	 */
	private void bindDevice() {
		mConnected = false;
		BluetoothLeService.initialize(this);
		mDeviceAddress = SpUtil.getSp(this, SpUtil.KZY_SHARE_BLUETOOTH_ADDRESS);
		mBluetoothScanner.setBlueScannerListener(mScanListener);
		IntentFilter filter = new IntentFilter(BluetoothLeService.ACTION_GATT_CONNECTED);
		filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		filter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
		registerReceiver(mGattUpdateReceiver, filter);
		bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void unbindDevice() {
		mBluetoothScanner.stopScanDevices();
		unregisterReceiver(mGattUpdateReceiver);
		unbindService(mServiceConnection);
		// shutdown rejects new readings but lets queued database writes and uploads finish on the
		// executor thread.
		mKeepExecutor.shutdown();
		mConnected = false;
		KzyApplication.getInstance().mDeviceConnectState = false;
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Device methods below check mBluetoothLeService for null, so until this point they
			// are no-ops.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			// 服务连接后即启动实时测温模式的任务（自己宝宝的发烧报告、关联宝宝的服务器体温）
			temperatureFragment.realTimeTemperatureModelTaskStart();
			// 启动时寻找上次连接的设备
			if (canAutoConnect()) {
				mBluetoothScanner.startScanDevices();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBluetoothLeService = null;
		}
	};

	/** 手动断开、固件升级中或查看关联宝宝时不自动连接 */
	private boolean canAutoConnect() {
		// Auto-connect needs a saved address, the manual-close flag unset, no firmware update
		// running and BindchildrenInfoBean null. If any of these fails, neither the startup scan
		// nor the rescan after a disconnect happens.
		KzyApplication app = KzyApplication.getInstance();
		return !TextUtils.isEmpty(mDeviceAddress) && !SpUtil.getBooleanSpFalse(this, SpUtil.KZY_SHARE_MANUAL_CLOSE_DEVICE)
				&& !app.mIsDFU && app.BindchildrenInfoBean == null;
	}

	/** 扫描到上次连接的设备时自动连接 */
	private final BluetoothScanner.OnBlueScannerListener mScanListener = new BluetoothScanner.OnBlueScannerListener() {
		@Override
		public void foundDevice(final BluetoothDevice device) {
			// Scan results are moved to the main thread, where all connection flags are read and
			// written. The checks allow one connect per found device: matching address, not
			// connected, no connect pending, and auto-connect still allowed.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (device.getAddress().equals(mDeviceAddress) && !mConnected && !mIsConnecting && canAutoConnect()) {
						mDeviceName = device.getName();
						// reConnectDevice sets mIsConnecting, so showConnecting shows progress
						// only if a connect request actually started.
						reConnectDevice();
						showConnecting();
					}
				}
			});
		}
	};

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
				mIsConnecting = false;
				// Stopping the scan once connected keeps later scan hits from reaching
				// foundDevice.
				mBluetoothScanner.stopScanDevices();
				deviceStateChanged(true);
			} else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
				mIsConnecting = false;
				deviceStateChanged(false);
				// 非手动断开（信号丢失）时重新扫描，找到后自动重连
				if (canAutoConnect()) {
					temperatureFragment.deviceReConnecting();
					mBluetoothScanner.startScanDevices();
				}
			} else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
				HistoryTempBean bean = intent.getParcelableExtra(BluetoothLeService.EXTRA_DATA);
				// Battery packets only set the low-battery flag; level 0 means at most 10 percent
				// in BluetoothLeService.parse.
				if (UUIDs.CURRENT_BATTERY_PROGRESS_MEASUREMENT.toString().equals(bean.getCharUUID())) {
					temperatureFragment.isBatteryLow(BluetoothLeService.mBatteryLevel == 0);
				} else if (bean.getStateCode() == 20 && UUIDs.REALTIME_TEMPERATURE_MEASUREMENT.toString().equals(bean.getCharUUID())
						&& TemperatureFragment.mTempModel == TemperatureFragment.TEMPMODEL.REALTIMETEMPTEST) {
					// Only realtime-characteristic packets with state code 20, received in
					// REALTIMETEMPTEST mode, are stored; every data packet, stored or not, still
					// goes to the fragment below.
					keepReading(bean);
				}
				temperatureFragment.broadcastCalled(mConnected, action, bean);
			}
		}
	};

	/**
	 * Publishes a connection change in one place: the static flag, the KzyApplication copies, a
	 * broadcast carrying the boolean, and the fragment. The device name is cleared on disconnect.
	 */
	private void deviceStateChanged(boolean connected) {
		mConnected = connected;
		KzyApplication.getInstance().mDeviceConnectState = connected;
		KzyApplication.getInstance().mDeviceName = connected ? mDeviceName : "";
		Intent intent = new Intent("com.valredor.thermometer.ble.android.ACTION_DEVICESTATUS_CHANGE");
		intent.putExtra("com.valredor.thermometer.ble.android.ACTION_DEVICESTATUS_CODE", connected);
		sendBroadcast(intent);
		temperatureFragment.deviceConnected(connected);
	}

	/** 体温读数存入本地数据库；已登录且选了自己的宝宝时上传服务器 */
	private void keepReading(final HistoryTempBean bean) {
		// User and child are captured now, on the main thread, so a later logout or baby switch
		// does not change where a queued reading goes. The local insert always runs; the upload
		// needs both user and child.
		final UserInfoBean user = KzyApplication.getInstance().userInfo;
		final ChildrenInfoBean child = KzyApplication.getInstance().childrenInfoBean;
		mKeepExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Each task opens and closes its own database, and the single-thread executor runs
				// tasks one at a time, so inserts keep arrival order.
				SQLiteDB db = new SQLiteDB(getApplicationContext());
				db.insertTempNum(user, child, bean);
				db.close();
				if (user != null && child != null) {
					RequestParams params = new RequestParams();
					params.put("token", user.getTokenId());
					params.put("mid", user.getMid());
					params.put("mcid", child.getId());
					params.put("num", String.valueOf(bean.getNum()));
					params.put("date", bean.getDate());
					HttpAPI.temperatureAdd(params, new HttpAPI.ResponseListener() {
						@Override
						public void onResponse(int httpCode, String result) {
							LogCat.d("MainActivity_temperatureAdd", httpCode + " " + result);
						}
					});
				}
			}
		});
	}

	/**
	 * Only the address is persisted; the name stays in memory until replaced.
	 */
	public void setDeviceAddress(String address, String name) {
		mDeviceAddress = address;
		mDeviceName = name;
		SpUtil.saveSP(this, SpUtil.KZY_SHARE_BLUETOOTH_ADDRESS, address);
	}

	public void reConnectDevice() {
		if (mBluetoothLeService != null && !TextUtils.isEmpty(mDeviceAddress)) {
			// An explicit connect clears the manual-close flag, so auto-reconnect is allowed again
			// afterwards.
			SpUtil.saveBooleanSP(this, SpUtil.KZY_SHARE_MANUAL_CLOSE_DEVICE, false);
			mBluetoothScanner.stopScanDevices();
			// connect closes any old GATT first and returns true only when a new GATT object was
			// created, not when the link is up.
			mIsConnecting = mBluetoothLeService.connect(mDeviceAddress);
		}
	}

	public void showConnecting() {
		if (mIsConnecting) {
			temperatureFragment.deviceConnecting();
		}
	}

	/**
	 * After BluetoothLeService.close the service's mBluetoothGatt is null, so any late callback
	 * fails its gatt check and sends no broadcast; this method therefore reports the disconnected
	 * state itself.
	 */
	public void interrupt_connecting() {
		mIsConnecting = false;
		mBluetoothScanner.stopScanDevices();
		if (mBluetoothLeService != null) {
			mBluetoothLeService.close();
		}
		deviceStateChanged(false);
	}

	/** 主动断开；调用者随后记下手动断开标志，所以这里不会自动重连 */
	public void disConnect() {
		mBluetoothScanner.stopScanDevices();
		// When connected, the new state comes back later through ACTION_GATT_DISCONNECTED. A
		// pending connect is torn down at once. Otherwise only scanning stops.
		if (mConnected && mBluetoothLeService != null) {
			mBluetoothLeService.disconnect();
		} else if (mIsConnecting) {
			interrupt_connecting();
		}
	}

	public boolean isConnected() {
		return mConnected;
	}

	public String getmDeviceName() {
		return mDeviceName;
	}

	public void asyncDeviceModel(TemperatureFragment.TEMPMODEL model) {
		if (mConnected && mBluetoothLeService != null) {
			// REALTIMETEMPTEST writes mode byte 1 and any other model writes 2, while
			// getRealTimeTemperature(false) writes 0; nothing is sent when disconnected or
			// unbound.
			mBluetoothLeService.writeMode(model == TemperatureFragment.TEMPMODEL.REALTIMETEMPTEST ? 1 : 2);
		}
	}

	public void asyncDeviceModelAfterTime(long delayMillis, final TemperatureFragment.TEMPMODEL model) {
		// The connection is checked when the runnable runs, not when it is posted, so a disconnect
		// during the delay makes it a no-op.
		mDeviceHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				asyncDeviceModel(model);
			}
		}, delayMillis);
	}

	/** 对时成功后让设备按当前模式开始发送温度 */
	public void getRealTimeTemperature(boolean start) {
		if (start) {
			// Starting resends whatever mode is current.
			asyncDeviceModel(TemperatureFragment.mTempModel);
		} else if (mConnected && mBluetoothLeService != null) {
			mBluetoothLeService.writeMode(0);
		}
	}

	public void getDeviceBattery(boolean start) {
		if (start && mConnected && mBluetoothLeService != null) {
			// The result returns through parse as a battery packet in ACTION_DATA_AVAILABLE and is
			// handled in mGattUpdateReceiver.
			mBluetoothLeService.readBattery();
		}
	}

	/** 1 为佩戴松动 */
	public void onAlertForFastenStatus(int fastenStatus) {
		temperatureFragment.showDeviceFastenStatus(fastenStatus == 1);
	}

	/** 结果由 BluetoothLeService 存入 SpUtil.KZY_SHARE_FW_REVISION_DEVICE 后以 ACTION_FW_REVISION_AVAILABLE 广播 */
	public void getFirmwareRevision() {
		if (mConnected && mBluetoothLeService != null) {
			mBluetoothLeService.readFirmwareRevision();
		}
	}
}
