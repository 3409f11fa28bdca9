/*
 * Drives the thermometer's home screen. The screen has two panels: a real-time panel with a value
 * circle and a line graph, and an other-temperature panel with a scale. Only one panel shows at a
 * time; the static mTempModel picks it and a flip animation swaps them. Bluetooth results arrive
 * from the hosting MainActivity through broadcastCalled, which after 100 ms routes each one to
 * realTimeModel or homeTempModel. For a bound child, one timer fetches a batch from the server
 * every minute through realTemp, and a second timer draws one queued value every 2 seconds; a
 * third timer polls a child report every 50 seconds. setActivity must be called before startInvoke
 * or any click, and initWidget must run before any method that updates views.
 */
package com.valredor.thermometer.temperature;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valredor.thermometer.activity.BabyListActivity;
import com.valredor.thermometer.activity.BaseFragment;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.activity.ScanDeviceActivity;
import com.valredor.thermometer.activity.WelcomeActivity;
import com.valredor.thermometer.bean.ChildrenInfoBean;
import com.valredor.thermometer.bean.GetChildReportBean;
import com.valredor.thermometer.bean.HistoryTempBean;
import com.valredor.thermometer.bean.RealTempBaseBean;
import com.valredor.thermometer.bean.UserInfoBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.bluetooth.BluetoothLeService;
import com.valredor.thermometer.bluetooth.UUIDs;
import com.valredor.thermometer.db.HistoryTempListener;
import com.valredor.thermometer.db.SQLiteDB;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;
import com.valredor.thermometer.usercenter.UserLoginActivity;
import com.valredor.thermometer.util.Constants;
import com.valredor.thermometer.util.DeviceSteadyState;
import com.valredor.thermometer.util.LogCat;
import com.valredor.thermometer.util.SpUtil;
import com.valredor.thermometer.widget.CircleImageView;
import com.valredor.thermometer.widget.HomeTemperatureScale;
import com.valredor.thermometer.widget.RealTimeLineGraphView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 体温主页面：实时测温模式与其他温度模式
 */
public class TemperatureFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Sits on the real-time panel; a click switches to OTHERTEMP. mChangeModelOtherTextView sits
	 * on the other panel and switches back.
	 */
	private TextView mChangeModelTextView;
	private TextView mChangeModelOtherTextView;
	/** 其他温度界面采用页 */
	private LinearLayout mRealTimeTemperatureLayout;
	/**
	 * Shown in place of mRealTimeTemperatureLayout; temperatureModelChange swaps the two by
	 * checking whether the real-time layout is GONE.
	 */
	private LinearLayout mOtherTemperatureLayout;
	/** 其他温度界面显示 */
	private HomeTemperatureScale mHomeTemperatureView;
	/**
	 * The OT-prefixed views mirror tagTv, valueTv, msgTv, startMsgTv, stopMsgTv and mCircleLayout
	 * on the other-temperature panel, and most state changes update both sets together.
	 */
	private TextView OTtagTv;
	private TextView OTvalueTv;
	private TextView OTmsgTv;
	private TextView OTstartMsgTv;
	private TextView OTstopMsgTv;
	private RelativeLayout OTmCircleLayout;

	private RelativeLayout mCircleLayout;
	private TextView tagTv;
	private TextView valueTv;
	private TextView msgTv;
	private TextView startMsgTv;
	private TextView stopMsgTv;
	private LinearLayout mBatteryLayout;
	private RealTimeLineGraphView mRealTimeLineView;
	/**
	 * Rebuilt by the handler on each 2-second tick from the head of realTimeList, then handed to
	 * the line graph.
	 */
	private HistoryTempBean bean;
	private ChangeBabyBroadCast mChangeBabyBroadCast;
	private ChangeUnitBroadcastReceiver mChangeUnitBroadcastReceiver;
	/**
	 * 1 selects Fahrenheit display; any other value shows Celsius. Readings stay in their received
	 * unit for threshold checks and broadcasts, and only the shown text is converted.
	 */
	private int mTempUnit; // 设置温度单位
	/**
	 * Stays 0 until getTempUnit runs. While it is 0, any reading of 0 or more meets the tmp >=
	 * mMaxTempValue test and is drawn red.
	 */
	private float mMaxTempValue = 0; // 设置报警最高温度警戒值
	/**
	 * Written by deviceConnected and broadcastCalled. showScanDeviceDialog reads it to decide
	 * whether to open the scanner, and changeWarnMaxTemp reads it to decide whether to clear the
	 * curve.
	 */
	private boolean mConnected = false; // 蓝牙连接标志
	public static enum TEMPMODEL {
		REALTIMETEMPTEST, OTHERTEMP
	};

	/**
	 * Static, so it outlives any single fragment. initWidget resets it to REALTIMETEMPTEST, and
	 * the delayed runnable in broadcastCalled reads it when it runs, not when it is posted.
	 */
	public static TEMPMODEL mTempModel = TEMPMODEL.REALTIMETEMPTEST; // 为REALTIMETEMPTEST时是实时测温模式，否则为其他温度模式
	/**
	 * Must be set through setActivity before startInvoke, because receiver registration, clicks
	 * and dialogs all dereference it.
	 */
	public MainActivity mActivity;
	private TextView mBatteryTv;// 右上角电池标志

	/**
	 * Filled only from a successful scan result in onActivityResult. While the address is empty,
	 * startInvoke shows the "connect a device" prompt on both panels.
	 */
	private String mDeviceName, mDeviceAddress;
	/** 右划菜单扫描设备 **/
	private final int SCAN_DEVICE_REQUEST_CODE = 1;

	/** 白色头部信息View **/
	private View mBabyInfoLayoutView;
	/** 白色头部信息View位置Layout(用于点击) **/
	private View mBabyInfoLayout;
	/** 宝宝头像 */
	private CircleImageView mBabyHeadImv;
	/** 宝宝名称 */
	private TextView mBabyNameTv;

	/** 往line view中填入数据，每隔2秒，往里面插入数据 */
	private PutRealTimeDataToViewTask mPutRealTimeDataToViewTask;

	/** 定时从服务端获取实时数据 */
	private GetRealTimeDataTask mGetRealTimeDataTask;

	/** 实时测温中，返回来的一组一组体温数据列表 */
	private List<String> realTimeList = new ArrayList<String>();

	/**
	 * Opens statistics when the user is logged in, and the login screen otherwise.
	 */
	private TextView mTvLinkToStatistics;
	private boolean flag = true;

	/** 实时测温斩面下，佩戴松动提示图标view **/
	private LinearLayout mLlDeviceFastenAlertIcon;

	/**
	 * Last reading taken in either mode, in its received unit. getChildReport compares it to the
	 * fever threshold, and refreshHomeTemperatureView redraws the scale from it.
	 */
	private float mCurrentTemp;

	/**
	 * Always shows two decimals, so 36.5 becomes "36.50" and 98.1 becomes "98.10".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	/** 绑定发烧提醒服务的Intent */
	private Intent mHomeModelFeverWarnIntent = null;
	/**
	 * Both callbacks are empty. The binding in startInvoke therefore only creates FeverWarnService
	 * with BIND_AUTO_CREATE and keeps it bound until onDestroy unbinds it.
	 */
	private ServiceConnection mHomeModelFeverConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}
	};

	/** 静态管理UI更新 **/
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Delegates unchanged. This handler exists only to run broadcastCalled's delayed
		// runnables, and onDestroy clears its queue.
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
		}
	};

	/**
	 * Built on the thread that creates the fragment, so the timer tasks' messages are handled
	 * there and can touch views. what 1 draws one queued value and what 2 starts a server fetch.
	 * When the user is logged out, any message instead empties the queue and cancels both tasks.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (KzyApplication.getInstance().isLogin) {// 判断登陆
				if (msg.what == 1) {
					// 非空判断,实时展示数据的信息
					if (realTimeList != null && realTimeList.size() > 0) {
						// Entries come from splitting the server string on commas, so each one
						// must parse as a float. An empty or non-numeric entry makes parseFloat
						// throw here.
						temp = realTimeList.get(0);
						// 将数据放到历史的封装bena类中
						bean = new HistoryTempBean();
						bean.setNum(Float.parseFloat(temp));
						bean.setDate(com.valredor.thermometer.util.Constants
								.calcNowDayDate());// 时间

						float tmp = Float.valueOf(temp);// 抽取
						// The test runs on the unconverted value, before any Fahrenheit
						// conversion. For example, with a threshold of 38.0 a reading of exactly
						// 38.0 is drawn red, because the test is >=.
						if (tmp >= mMaxTempValue) { // 如果温度超过了警戒值
							valueTv.setTextColor(getResources().getColor(
									R.color.history_max_hight_temp_progress_color));
							mCircleLayout
									.setBackgroundResource(R.drawable.temperature_circle_red_bg);
						} else {
							valueTv.setTextColor(getResources().getColor(
									R.color.realtime_normal_text_color));
							mCircleLayout
									.setBackgroundResource(R.drawable.temperature_circle_green_bg);
						}
						// Conversion happens only after the colour is chosen, so the threshold
						// always compares values in the same unit as the stored setting.
						if (mTempUnit == 1) {
							tmp = com.valredor.thermometer.util.Constants
									.tempConvert(tmp);
							tagTv.setText("℉");
						} else {
							tagTv.setText("℃");
						}

						valueTv.setText(df.format(tmp));
						mRealTimeLineView.addTempValueLists(bean, mTempUnit,
								mMaxTempValue);
						mRealTimeLineView.invalidate();
						// Dropping the head after drawing gives first-in, first-out order. A batch
						// of N values takes 2N seconds to drain; for example, 30 values take one
						// minute, the same as the fetch period.
						realTimeList.remove(0);
					}
				} else if (msg.what == 2) {
					// what 2 comes from GetRealTimeDataTask once a minute.
					realTemp();// 实时体温信息

				}
			} else {
				// In the logged-out path the queue is emptied and the graph redrawn. Both tasks
				// are cancelled but their fields stay set, so the start methods cancel them again
				// harmlessly before rescheduling.
				if (realTimeList != null) {
					realTimeList.clear();
				}
				if (mRealTimeLineView != null) {
					mRealTimeLineView.invalidate();
				}

				// 停止上传数据到view
				if (mPutRealTimeDataToViewTask != null) {
					mPutRealTimeDataToViewTask.cancel();
				}
				// 停止获取数据上传的任务
				if (mGetRealTimeDataTask != null) {
					mGetRealTimeDataTask.cancel();
				}

			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Scratch state shared by realTemp and the handler: the last split batch, its raw string, and
	 * the queue head being drawn.
	 */
	private String[] realTimeArray;
	private String num;
	private int i;
	private String temp;
	private TextView mOTBatteryTv;// 右上角电池标志
	/**
	 * Each Timer owns one background thread. Tasks are cancelled and replaced on the same Timer,
	 * but the Timer itself is cancelled only in onDestroy; after that, any schedule call on it
	 * throws IllegalStateException.
	 */
	Timer mGetRealTimeDataTimer = new Timer();
	Timer mPutRealTimeDataToViewTimer = new Timer();
	/**
	 * Time string of the last accepted server batch. realTemp does not re-queue a response
	 * carrying the same time, so one server batch is drawn only once.
	 */
	private String mTime = "";// 上次获取的实时数据时间

	/**
	 * Both arguments are ignored. The fragment carries no arguments bundle and receives its
	 * activity later through setActivity.
	 */
	public static TemperatureFragment newInstance(String content, int index) {
		TemperatureFragment fragment = new TemperatureFragment();
		return fragment;
	}

	public void setActivity(MainActivity activity) {
		this.mActivity = activity;
	}

	/**
	 * BaseFragment's view hook. attachToRoot is false because the container adds the returned view
	 * itself.
	 */
	@Override
	public View onCreate(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.temperature_fragment, container,
				false);
		return view;
	}

	/**
	 * Every view field used by the update methods is bound here, so none of them may run before
	 * this. Click listeners are attached to the circles, the stop texts, the mode switches, the
	 * statistics link and the baby header.
	 */
	@Override
	public void initWidget(View view) {
		// 初始化实时测温模式下的控件
		mCircleLayout = (RelativeLayout) view
				.findViewById(R.id.temperature_frag_circle_layout);
		mRealTimeLineView = (RealTimeLineGraphView) view
				.findViewById(R.id.temperature_realtime_linelayout);
		tagTv = (TextView) view.findViewById(R.id.temperature_frag_tag_tv);
		valueTv = (TextView) view.findViewById(R.id.temperature_frag_value_tv);
		msgTv = (TextView) view.findViewById(R.id.temperature_frag_msg_tv);
		startMsgTv = (TextView) view
				.findViewById(R.id.temperature_frag_msg_start_tv);
		stopMsgTv = (TextView) view
				.findViewById(R.id.temperature_frag_msg_stop_tv);
		mCircleLayout.setOnClickListener(this);
		stopMsgTv.setOnClickListener(this);
		// 历史温度统计
		mTvLinkToStatistics = (TextView) view
				.findViewById(R.id.tv_history_statistics);
		mTvLinkToStatistics.setOnClickListener(this);
		mLlDeviceFastenAlertIcon = (LinearLayout) view
				.findViewById(R.id.ll_device_fasten_alert_icon);
		// Hidden until showDeviceFastenStatus(true) reveals it.
		mLlDeviceFastenAlertIcon.setVisibility(View.GONE);
		// 设备电量
		mBatteryLayout = (LinearLayout) view
				.findViewById(R.id.batteryislow_ly);
		// Hidden until isBatteryLow(true) reveals it.
		mBatteryLayout.setVisibility(View.GONE);

		mBabyInfoLayoutView = view.findViewById(R.id.baby_info_layout_view);
		mBabyInfoLayout = view.findViewById(R.id.main_baby_info_layout);
		mBabyInfoLayout.setOnClickListener(this);
		mBabyHeadImv = (CircleImageView) view
				.findViewById(R.id.main_baby_headimv);
		mBabyNameTv = (TextView) view.findViewById(R.id.main_baby_name_tv);
		// 基础体温模式片切换文本
		mChangeModelTextView = (TextView) view.findViewById(R.id.changemodel);
		mChangeModelTextView.setOnClickListener(this);
		mChangeModelOtherTextView = (TextView) view
				.findViewById(R.id.ot_changemodel);
		mChangeModelOtherTextView.setOnClickListener(this);

		mRealTimeTemperatureLayout = (LinearLayout) view
				.findViewById(R.id.realtime_temperature_ly);
		mOtherTemperatureLayout = (LinearLayout) view
				.findViewById(R.id.other_temperature_ly);
		// 初始化其他温度模式下的控件
		mHomeTemperatureView = (HomeTemperatureScale) view
				.findViewById(R.id.ot_temperature_realtime_linelayout);
		OTtagTv = (TextView) view.findViewById(R.id.ot_temperature_frag_tag_tv);
		OTvalueTv = (TextView) view
				.findViewById(R.id.ot_temperature_frag_value_tv);
		OTmsgTv = (TextView) view.findViewById(R.id.ot_temperature_frag_msg_tv);
		OTmCircleLayout = (RelativeLayout) view
				.findViewById(R.id.ot_temperature_frag_circle_layout);
		OTmCircleLayout.setOnClickListener(this);
		// Because mTempModel is static, a new view would otherwise start in whatever mode the last
		// instance left.
		mTempModel = TEMPMODEL.REALTIMETEMPTEST;

		mBatteryTv = (TextView) view.findViewById(R.id.main_battery_tv);
		mOTBatteryTv = (TextView) view.findViewById(R.id.ot_main_battery_tv);

		OTstartMsgTv = (TextView) view
				.findViewById(R.id.ot_temperature_frag_msg_start_tv);
		OTstopMsgTv = (TextView) view
				.findViewById(R.id.ot_temperature_frag_msg_stop_tv);
		OTstopMsgTv.setOnClickListener(TemperatureFragment.this);
	}

	@Override
	public void startInvoke(View view) {
		// With no device chosen yet, both circles turn white, the value views hide, and the start
		// prompt shows on each panel.
		if (TextUtils.isEmpty(mDeviceAddress)) {
			mCircleLayout
					.setBackgroundResource(R.drawable.temperature_circle_white_bg);
			tagTv.setVisibility(View.GONE);
			valueTv.setVisibility(View.GONE);
			stopMsgTv.setVisibility(View.GONE);
			msgTv.setVisibility(View.VISIBLE);
			startMsgTv.setVisibility(View.VISIBLE);
			// 设置其他温度模式下的界面
			OTmCircleLayout
					.setBackgroundResource(R.drawable.temperature_circle_white_bg);
			OTtagTv.setVisibility(View.GONE);
			OTvalueTv.setVisibility(View.GONE);
			OTstopMsgTv.setVisibility(View.GONE);
			OTmsgTv.setVisibility(View.VISIBLE);
			OTstartMsgTv.setVisibility(View.VISIBLE);
		}
		// Loaded before the receivers are registered, so the first readings are coloured and
		// converted with the stored unit and threshold.
		getTempUnit();// 获取温度单位和报警温度

		// The null checks keep each receiver registered once per view and the service bound only
		// once per instance.
		if (mChangeBabyBroadCast == null) {
			mChangeBabyBroadCast = new ChangeBabyBroadCast();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.valredor.changebaby");
			filter.addAction("com.valredor.changemybaby");
			filter.addAction("com.valredor.otherbabyoutofdate");
			mActivity.registerReceiver(mChangeBabyBroadCast, filter);
		}
		// 切换宝宝后单位也随之切换
		if (mChangeUnitBroadcastReceiver == null) {
			mChangeUnitBroadcastReceiver = new ChangeUnitBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.valredor.temp.changeunit");
			mActivity.registerReceiver(mChangeUnitBroadcastReceiver, filter);
		}

		// Fills the header with the current child's name and avatar on every start.
		displayBabyInfoLayout();

		if (mHomeModelFeverWarnIntent == null) {
			mHomeModelFeverWarnIntent = new Intent(getActivity(),
					FeverWarnService.class);
			getActivity().bindService(mHomeModelFeverWarnIntent,
					mHomeModelFeverConnection, Context.BIND_AUTO_CREATE);
		}

	}

	/**
	 * 本地获取数据
	 */
	private void getTenMinuteTemp() {
		try {
			String endTime = Constants.calcNowDayDate();
			// 现将结束时间的日期进行解析
			DateFormat sdformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date;
			date = sdformat1.parse(endTime);// 结束时间
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.MINUTE, -10);// 往前退10分钟 XX:XX
			Date temp_date = calendar.getTime();
			DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String startTime = format2.format(temp_date);
			UserInfoBean userInfoBean = KzyApplication.getInstance().userInfo;
			ChildrenInfoBean childrenInfoBean = KzyApplication.getInstance().childrenInfoBean;
			SQLiteDB db = new SQLiteDB(getActivity());
			db.getHistoryTempByDateAndUser(userInfoBean, childrenInfoBean,
					new HistoryTempListener() {

						@Override
						public void onSuccess(List<HistoryTempBean> tempDataInfo) {
							System.out.println(tempDataInfo);
							if (tempDataInfo != null && tempDataInfo.size() > 0) {
								HistoryTempBean historyTempBean = tempDataInfo
										.get(tempDataInfo.size() - 1);
								if (historyTempBean != null) {
									System.out.println("--------"
											+ historyTempBean.getNum());
									System.out.println(historyTempBean.getDate());
								}
							}

						}
					}, startTime, endTime);

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private String getData(String data) {
		String reTime = "";
		try {
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dDate = format.parse(data);
			DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
			reTime = format2.format(dDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return reTime;
	}

	/**
	 * Unregisters both receivers and nulls the fields, so that the next startInvoke registers
	 * fresh ones for the new view. Nothing is unregistered when mActivity was never set.
	 */
	@Override
	public void onDestroyView() {
		if (mActivity != null) {
			if (mChangeUnitBroadcastReceiver != null) {
				mActivity.unregisterReceiver(mChangeUnitBroadcastReceiver);
				mChangeUnitBroadcastReceiver = null;
			}
			if (mChangeBabyBroadCast != null) {
				mActivity.unregisterReceiver(mChangeBabyBroadCast);
				mChangeBabyBroadCast = null;
			}
		}
		super.onDestroyView();
	}

	// 切换了单位
	class ChangeUnitBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Re-reads only the unit, not the alarm threshold. Only the real-time tag symbol changes
		 * at once; the number keeps its old unit until the next reading arrives.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			mTempUnit = SpUtil.getIntSp(KzyApplication.getInstance(),
					SpUtil.KZY_SHARE_TEMP_UNIT);
			if (mTempUnit == 1) {
				tagTv.setText("℉");
			} else {
				tagTv.setText("℃");
			}
		}
	}

	/**
	 * Both values come from shared preferences through SpUtil. This runs from startInvoke and
	 * changeWarnMaxTemp.
	 */
	private void getTempUnit() {
		mTempUnit = SpUtil.getIntSp(KzyApplication.getInstance(),
				SpUtil.KZY_SHARE_TEMP_UNIT);
		mMaxTempValue = SpUtil.getFloatSp(KzyApplication.getInstance(),
				SpUtil.KZY_SHARE_RING_HIGHEST_TEMP_VALUE);
	}

	/**
	 * Battery code 4 shows the full icon on connect and 5 clears it on disconnect, using the codes
	 * showBattery understands. The panel for the current mode is then updated.
	 */
	public void deviceConnected(boolean isConnected) {
		mConnected = isConnected;
		if (mConnected) {
			showBattery(4);
		} else {
			showBattery(5);
		}

		if (mTempModel == TEMPMODEL.REALTIMETEMPTEST) {
			if (mConnected) {
				// A non-null bound child means the real-time panel shows server data. In that case
				// a local connection is dropped and the value shows "--.--" until realTemp fills
				// it.
				if (KzyApplication.getInstance().BindchildrenInfoBean == null) {
					// 蓝牙已经连接上
					mCircleLayout
							.setBackgroundResource(R.drawable.temperature_circle_green_bg);
					tagTv.setVisibility(View.VISIBLE);
					valueTv.setVisibility(View.VISIBLE);
					stopMsgTv.setVisibility(View.VISIBLE);
					msgTv.setVisibility(View.GONE);
					startMsgTv.setVisibility(View.GONE);
				} else {
					// 当前查看绑定的宝宝，断开本地设备并显示为--.--
					activieDisconnectDevice();
					mCircleLayout
							.setBackgroundResource(R.drawable.temperature_circle_green_bg);
					tagTv.setVisibility(View.VISIBLE);
					valueTv.setVisibility(View.VISIBLE);
					stopMsgTv.setVisibility(View.GONE);
					msgTv.setVisibility(View.GONE);
					startMsgTv.setVisibility(View.GONE);
					valueTv.setTextColor(getResources().getColor(
							R.color.realtime_normal_text_color));
					valueTv.setText("--.--");
				}
			} else {
				// Disconnected while viewing the own child: white circle and the "please connect"
				// prompt. With a bound child, the panel still shows the placeholder value.
				if (KzyApplication.getInstance().BindchildrenInfoBean == null) {
					mCircleLayout
							.setBackgroundResource(R.drawable.temperature_circle_white_bg);
					tagTv.setVisibility(View.GONE);
					valueTv.setVisibility(View.GONE);
					stopMsgTv.setVisibility(View.GONE);
					msgTv.setVisibility(View.VISIBLE);
					startMsgTv.setVisibility(View.VISIBLE);
					msgTv.setText(getResources().getString(
							R.string.temperature_please_connect_device));
				} else {
					mCircleLayout
							.setBackgroundResource(R.drawable.temperature_circle_green_bg);
					tagTv.setVisibility(View.VISIBLE);
					valueTv.setVisibility(View.VISIBLE);
					stopMsgTv.setVisibility(View.GONE);
					msgTv.setVisibility(View.GONE);
					startMsgTv.setVisibility(View.GONE);
					valueTv.setTextColor(getResources().getColor(
							R.color.realtime_normal_text_color));
					valueTv.setText("--.--");
				}

			}
		} else { // 其他温度处理
			// In this connected branch the background is left as it was; homeTempModel recolours
			// it on the next reading.
			if (mConnected) {
				OTtagTv.setVisibility(View.VISIBLE);
				OTvalueTv.setVisibility(View.VISIBLE);
				OTstopMsgTv.setVisibility(View.VISIBLE);
				OTmsgTv.setVisibility(View.GONE);
				OTstartMsgTv.setVisibility(View.GONE);

			} else {
				OTmCircleLayout
						.setBackgroundResource(R.drawable.temperature_circle_white_bg);
				OTtagTv.setVisibility(View.GONE);
				OTvalueTv.setVisibility(View.GONE);
				OTstopMsgTv.setVisibility(View.GONE);
				OTmsgTv.setVisibility(View.VISIBLE);
				OTmsgTv.setText(getResources().getString(
						R.string.temperature_please_connect_device));
				OTstartMsgTv.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * 点开始连接时反应
	 * **/
	public void deviceConnecting() {
		// 设置实时温度模式下的界面
		mCircleLayout
				.setBackgroundResource(R.drawable.temperature_circle_green_bg);
		// Both panels switch to the green circle and the connecting text, whichever mode is
		// showing, so switching modes during a connect shows the same state.
		tagTv.setVisibility(View.GONE);
		valueTv.setVisibility(View.GONE);
		stopMsgTv.setVisibility(View.GONE);
		msgTv.setVisibility(View.VISIBLE);
		startMsgTv.setVisibility(View.VISIBLE);
		msgTv.setText(mActivity.getString(R.string.tempueature_connecting_text));
		// 设置其他温度模式下的界面
		OTmCircleLayout
				.setBackgroundResource(R.drawable.temperature_circle_green_bg);
		OTtagTv.setVisibility(View.GONE);
		OTvalueTv.setVisibility(View.GONE);
		OTstopMsgTv.setVisibility(View.GONE);
		OTmsgTv.setVisibility(View.VISIBLE);
		OTmsgTv.setText(mActivity
				.getString(R.string.tempueature_connecting_text));
		OTstartMsgTv.setVisibility(View.VISIBLE);

	}

	public void deviceReConnecting() {
		// Unlike deviceConnecting, this keeps the current circle backgrounds and only swaps the
		// visible text.
		tagTv.setVisibility(View.GONE);
		valueTv.setVisibility(View.GONE);
		stopMsgTv.setVisibility(View.GONE);
		msgTv.setVisibility(View.VISIBLE);
		startMsgTv.setVisibility(View.VISIBLE);
		msgTv.setText(getString(R.string.device_now_reconnecting_text));
		// 设置其他温度模式下的界面
		OTtagTv.setVisibility(View.GONE);
		OTvalueTv.setVisibility(View.GONE);
		OTstopMsgTv.setVisibility(View.GONE);
		OTmsgTv.setVisibility(View.VISIBLE);
		OTmsgTv.setText(getString(R.string.device_now_reconnecting_text));
		OTstartMsgTv.setVisibility(View.VISIBLE);
	}

	public void deviceDisconnected() {

		// The real-time panel is left alone for a bound child, because its values come from the
		// server rather than the device.
		if (KzyApplication.getInstance().BindchildrenInfoBean == null) {
			// 设置实时温度模式下的界面
			tagTv.setVisibility(View.GONE);
			valueTv.setVisibility(View.GONE);
			stopMsgTv.setVisibility(View.GONE);
			msgTv.setVisibility(View.VISIBLE);
			startMsgTv.setVisibility(View.VISIBLE);
			msgTv.setText(getString(R.string.temperature_please_connect_device));
		}
		// 设置其他温度模式下的界面
		OTtagTv.setVisibility(View.GONE);
		OTvalueTv.setVisibility(View.GONE);
		OTstopMsgTv.setVisibility(View.GONE);
		OTmsgTv.setVisibility(View.VISIBLE);
		OTmsgTv.setText(getString(R.string.temperature_please_connect_device));
		// The other panel goes green here, while deviceConnected's disconnected branch turns it
		// white.
		OTmCircleLayout
				.setBackgroundResource(R.drawable.temperature_circle_green_bg);
		OTstartMsgTv.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置佩戴状态提示icon状态
	 */
	public void showDeviceFastenStatus(boolean flag) {
		// The parameter shadows the field of the same name; only the parameter is read.
		if (flag) {
			mLlDeviceFastenAlertIcon.setVisibility(View.VISIBLE);
		} else {
			mLlDeviceFastenAlertIcon.setVisibility(View.GONE);
		}

	}

	public void broadcastCalled(boolean isConnected, final String action,
			final HistoryTempBean resultData) {
		// Updated from every broadcast, before the action is checked.
		mConnected = isConnected;
		if (action
				.equals("com.valredor.thermometer.ble.android.ACTION_DATA_AVAILABLE")) {
			if (resultData != null) {
				// Three cases, chosen by characteristic and state code: a real-time reading with
				// state 20, a battery update with any state, and a time-update response with state
				// 10. Anything else is ignored.
				if (resultData.getStateCode() == 20
						&& resultData
								.getCharUUID()
								.equals(UUIDs.REALTIME_TEMPERATURE_MEASUREMENT
										.toString())) {
					// The runnable checks MainActivity.mConnected and mTempModel when it runs, 100
					// ms later. A reading that arrives just before a disconnect is dropped, and
					// one that arrives during a mode switch goes to the new mode.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (MainActivity.mConnected) {
								if (mTempModel == TEMPMODEL.REALTIMETEMPTEST) {
									realTimeModel(resultData);
								} else {
									homeTempModel(resultData);
								}
							}
						}
					}, 100);
				} else if (resultData
						.getCharUUID()
						.equals(UUIDs.CURRENT_BATTERY_PROGRESS_MEASUREMENT
								.toString())) {

					// The level comes from BluetoothLeService's static field, not from resultData.
					showBattery(BluetoothLeService.mBatteryLevel);

				} else if (resultData.getStateCode() == 10
						&& resultData.getCharUUID().equals(
								UUIDs.UPDATE_TIME_RESPONSE_CHARACTERISTIC
										.toString())) {
					// Once the device acknowledges the time update, the activity starts the
					// real-time and battery requests.
					mActivity.getRealTimeTemperature(true);// 初始化需要获取图表的数据
					mActivity.getDeviceBattery(true);// 获取设备电量
				}
			}
		}
	}

	/**
	 * 实时测温模式下的过程
	 * **/
	private void realTimeModel(HistoryTempBean resultData) {
		// 如果对应的没有找到就需要显示
		if (msgTv.isShown()) {
			// isShown is also false when an ancestor is hidden. While the real-time panel is GONE,
			// this reveal step is therefore skipped.
			tagTv.setVisibility(View.VISIBLE);
			valueTv.setVisibility(View.VISIBLE);
			stopMsgTv.setVisibility(View.GONE);
			msgTv.setVisibility(View.GONE);
			startMsgTv.setVisibility(View.GONE);
		}
		// The temperature type goes to DeviceSteadyState before the value is displayed.
		int tempType = resultData.getTempType();
		// 根据温度类型做出相应的处理
		DeviceSteadyState.getInstance(getActivity())
				.onAlertForFinalTemp(tempType);

		// 监听设备是否有佩戴
		int deviceFastenStatus = resultData.getFastenStatus();
		LogCat.e("_broadcastCalled", "deviceFastenStatus = "
				+ deviceFastenStatus);
		// The activity decides what to do with the fasten status; showDeviceFastenStatus is the
		// hook it can call back.
		mActivity.onAlertForFastenStatus(deviceFastenStatus);
		float tmp = resultData.getNum();
		mCurrentTemp = tmp;
		// As in the handler, the colour is chosen from the unconverted reading.
		if (tmp >= mMaxTempValue) { // 如果温度超过了警戒值
			valueTv.setTextColor(getResources().getColor(
					R.color.history_max_hight_temp_progress_color));
			mCircleLayout
					.setBackgroundResource(R.drawable.temperature_circle_red_bg);
		} else {
			valueTv.setTextColor(getResources().getColor(
					R.color.realtime_normal_text_color));
			mCircleLayout
					.setBackgroundResource(R.drawable.temperature_circle_green_bg);
		}
		// 广播当前温度给home页面
		if (mActivity != null) {
			// The broadcast carries the unconverted reading, so receivers get the device unit
			// whatever the display unit is.
			Intent intent = new Intent(
					"com.valredor.thermometer.HomeModelFeverWarnService.ACTION_SEND_TEMPVALUE_FEVERMODEL");
			intent.putExtra("key_homemodel_tempvalue", tmp);
			mActivity.sendBroadcast(intent);
		}

		if (mTempUnit == 1) {
			tmp = com.valredor.thermometer.util.Constants
					.tempConvert(tmp);
			tagTv.setText("℉");
		} else {
			tagTv.setText("℃");
		}

		valueTv.setText(df.format(tmp));

		// Keeps the other panel's number current, so switching modes never shows a stale value.
		OTvalueTv.setText(df.format(tmp));

		// The graph receives the unconverted bean together with the unit and threshold, and
		// handles display conversion itself.
		mRealTimeLineView.addTempValueLists(resultData, mTempUnit,
				mMaxTempValue);
		mRealTimeLineView.invalidate();
	}

	/**
	 * 家庭关注模式下的过程
	 * **/
	private void homeTempModel(HistoryTempBean resultData) {
		// Every reading reveals the value views and hides the prompt, with no isShown check as in
		// realTimeModel.
		OTtagTv.setVisibility(View.VISIBLE);
		OTvalueTv.setVisibility(View.VISIBLE);
		OTstopMsgTv.setVisibility(View.VISIBLE);
		OTmsgTv.setVisibility(View.GONE);
		OTstartMsgTv.setVisibility(View.GONE);

		float tmp = resultData.getNum();
		// The scale and the colour bands both use the unconverted reading.
		mHomeTemperatureView.refresh(tmp);
		changeHomeTempValueColor(tmp);
		// 广播当前温度给home页面
		if (mActivity != null) {
			Intent intent = new Intent(
					"com.valredor.thermometer.HomeModelFeverWarnService.ACTION_SEND_TEMPVALUE_HOMEMODEL");
			intent.putExtra("key_homemodel_tempvalue", tmp);
			mActivity.sendBroadcast(intent);
		}
		// Set in both modes, so the child report and refreshHomeTemperatureView see the latest
		// value whichever panel is shown.
		mCurrentTemp = tmp;

		if (mTempUnit == 1) {
			tmp = com.valredor.thermometer.util.Constants
					.tempConvert(tmp);
			OTtagTv.setText("℉");
		} else {
			OTtagTv.setText("℃");
		}
		OTvalueTv.setText(df.format(tmp));
		// Writes the real-time panel's number too, without recolouring it.
		valueTv.setText(df.format(tmp));// 实时的信息

	}

	/**
	 * 根据宝宝体温智能变换颜色,其他温度面板专用。
	 * **/
	private void changeHomeTempValueColor(float tmp) {
		// Picks one of three bands from two stored limits. For example, with lowFever 37.5 and
		// highFever 38.5, a reading of 36.8 is blue, 38.0 is green and 39.0 is red; both limits
		// themselves count as green.
		float lowFever = SpUtil.getFloatSp(mActivity,
				SpUtil.KZY_SHARE_RING_HOME_LOWFEVER_TEMP_VALUE);
		float highFever = SpUtil.getFloatSp(mActivity,
				SpUtil.KZY_SHARE_RING_HOME_HIGHFEVER_TEMP_VALUE);

		// Zero or negative readings leave the colours unchanged.
		if (tmp > 0f) {
			if (tmp < lowFever) {
				OTmCircleLayout
						.setBackgroundResource(R.drawable.temperature_circle_blue_bg);
				OTvalueTv.setTextColor(Color.rgb(90, 217, 235));
			} else if (tmp >= lowFever && tmp <= highFever) {
				OTmCircleLayout
						.setBackgroundResource(R.drawable.temperature_circle_green_bg);
				OTvalueTv.setTextColor(getResources().getColor(
						R.color.realtime_normal_text_color));
			} else {
				OTmCircleLayout
						.setBackgroundResource(R.drawable.temperature_circle_red_bg);
				OTvalueTv.setTextColor(Color.rgb(250, 132, 132));
			}
		}
	}

	@Override
	public void onDestroy() {

		// Tasks are cancelled before their timers. A task already running can still post a
		// message, which then reaches the handler normally.
		if (mPutRealTimeDataToViewTask != null) {
			mPutRealTimeDataToViewTask.cancel();
			mPutRealTimeDataToViewTask = null;
		}
		if (mGetRealTimeDataTask != null) {
			mGetRealTimeDataTask.cancel();
			mGetRealTimeDataTask = null;
		}

		// Cancels the child-report task the same way before its timer is cancelled.
		getChildReportTaskStop();
		// The timers end with the fragment, and their threads with them.
		mGetRealTimeDataTimer.cancel();
		mPutRealTimeDataToViewTimer.cancel();
		mGetChildReportTimer.cancel();

		// Drops any pending 100 ms runnables from broadcastCalled, so none of them touches views
		// after destroy.
		mHandler.removeCallbacksAndMessages(null);

		// 退出时解绑当前的服务
		if (mHomeModelFeverConnection != null && mActivity != null) {
			mActivity.unbindService(mHomeModelFeverConnection);
		}
		super.onDestroy();
	}

	/**
	 * Re-reads the unit and threshold after a settings change. The curve is cleared only when no
	 * device is connected, and the graph gets the new threshold either way.
	 */
	public void changeWarnMaxTemp() {
		getTempUnit();

		if (!mConnected) { // 如果当前没有连接上设备，则清空曲线
			clearLineViewAndChangeBaby();
		}

		mRealTimeLineView.setMaxTempValue(mMaxTempValue);
	}

	@Override
	public void onClick(View v) {
		// Every branch needs the activity, so clicks are ignored until setActivity has run.
		if (mActivity == null) {
			return;
		}
		switch (v.getId()) {
		// For a bound child, the real-time circle does nothing, because that panel shows server
		// data.
		case R.id.temperature_frag_circle_layout: // 实时测温的圆圈布局，点击弹出扫描设备界面
			if (KzyApplication.getInstance().BindchildrenInfoBean == null) {
				showScanDeviceDialog();
			}

			break;
		case R.id.ot_temperature_frag_circle_layout:// 其他模式下的圈
			showScanDeviceDialog();
			break;
		// The stop text on the real-time panel can also be reached while in other mode; it then
		// passes true, which sends the mode reset before disconnecting.
		case R.id.temperature_frag_msg_stop_tv:// 断开连接
			if (mTempModel == TEMPMODEL.REALTIMETEMPTEST) {
				showManualCloseDeviceDialog(false);
			} else { // OTHERHOME 模式
				showManualCloseDeviceDialog(true);
			}
			break;
		case R.id.ot_temperature_frag_msg_stop_tv:// 断开连接
			if (mTempModel == TEMPMODEL.OTHERTEMP) {
				showManualCloseDeviceDialog(true);
			}
			break;

		case R.id.changemodel:
			// The mode is set before the animation, whose end callback reads it to choose the
			// title. The device is told after 1 second, and server and report polling stop because
			// the other panel uses only the local device.
			mTempModel = TEMPMODEL.OTHERTEMP;
			temperatureModelChange(); // 按键被点击，执行切换
			if (mActivity != null) {
				deviceConnected(MainActivity.mConnected);
			}
			mActivity.asyncDeviceModelAfterTime(1 * 1000, mTempModel);
			realTimeTemperatureModelTaskStop();
			break;

		case R.id.ot_changemodel: // 实时测温
			// The reverse switch restarts polling: server tasks for a bound child, or the
			// child-report timer for the own child.
			mTempModel = TEMPMODEL.REALTIMETEMPTEST;
			temperatureModelChange(); // 按键被点击，执行切换
			if (mActivity != null) {
				deviceConnected(MainActivity.mConnected);
			}

			mActivity.asyncDeviceModelAfterTime(1 * 1000, mTempModel);
			realTimeTemperatureModelTaskStart();
			break;
		case R.id.tv_history_statistics:
			// Request 5001 is the login screen; onActivityResult reacts when it returns result
			// 200.
			if (!KzyApplication.getInstance().isLogin) {
				Intent intent = new Intent(mActivity, UserLoginActivity.class);
				startActivityForResult(intent, 5001);
			} else {
				Intent intent = new Intent(mActivity,
						HistoryTempStatisticsActivity.class);
				startActivity(intent);
			}

			break;
		// 点击宝宝头像
		case R.id.main_baby_info_layout:
		{
			// Logged in: request 5000 opens the baby list. Logged out: it marks that the header
			// was tapped and opens login as 5001.
			if (KzyApplication.getInstance().isLogin) {
				Intent mIntent = new Intent(mActivity, BabyListActivity.class);
				startActivityForResult(mIntent, 5000);
			} else {
				KzyApplication.getInstance().mIsClickLeftTopHeadImv = true;
				Intent mIntent = new Intent(mActivity, UserLoginActivity.class);
				startActivityForResult(mIntent, 5001);
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 弹出扫描设备activity
	 */
	private void showScanDeviceDialog() {
		// Does nothing while connected. During a connect attempt, the tap cancels the attempt
		// instead of opening the scanner.
		if (!mConnected) {
			if (!mActivity.mIsConnecting) {
				Intent intent = new Intent(mActivity, ScanDeviceActivity.class);
				startActivityForResult(intent, SCAN_DEVICE_REQUEST_CODE);
			} else {
				mActivity.interrupt_connecting();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK handles only the scan result. The custom codes 200, 100 and 101 are not
		// RESULT_OK, so they reach the else branches.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SCAN_DEVICE_REQUEST_CODE) {
				// With RESULT_OK the scanner is expected to return both extras; data itself is
				// dereferenced without a null check.
				mDeviceName = data.getStringExtra("device_name");
				mDeviceAddress = data
						.getStringExtra("device_address");
				// The UI shows the connecting state first, then the activity stores the address
				// and starts the connection.
				deviceConnecting();
				mActivity.setDeviceAddress(mDeviceAddress, mDeviceName);
				mActivity.reConnectDevice();
			}
		} else if (requestCode == 5001
				&& resultCode == 200) {
			LogCat.e("TemperatureFragment_onActivityResult",
					"Login successful");
			// After login: fetch the baby info, refresh the header, and do one server fetch for a
			// bound child.
			mActivity.getBabybInfo();
			displayBabyInfoLayout();
			realTemp();// 首次启动更新图表
		} else if (requestCode == 5000
				&& (resultCode == 101 || resultCode == 100)) {
			// After the baby list returns 100 or 101, the graph is reset and
			// "com.valredor.changebaby" is broadcast. This fragment's own ChangeBabyBroadCast
			// receives it and runs changeBaby.
			mActivity.resetRealTimeLineGraph();
			Intent intent = new Intent();
			intent.setAction("com.valredor.changebaby");
			mActivity.sendBroadcast(intent);
			displayBabyInfoLayout();
		}

	}

	/**
	 * 获取设备上传过来的数据 时间片更新图表,绑定状态下的上传数据
	 */
	private void realTemp() {
		// Only a bound child has server-side real-time data; otherwise nothing is fetched.
		if (KzyApplication.getInstance().BindchildrenInfoBean != null) {
			String childId = KzyApplication.getInstance().BindchildrenInfoBean
					.getChildId();
			HttpAPI.getRealTemp(childId, new HttpAPI.ResponseListener() {

				@Override
				public void onResponse(int httpCode, String result) {
					if (httpCode == 200) {
						RealTempBaseBean baseBean = ParserJson.fromJson(result,
								RealTempBaseBean.class);
						if (baseBean.isSuccess()) {
							// 判断是否在5分钟之内
							long time = Long.parseLong(baseBean.getTime());
							long currentTime = new Date().getTime();
							// 算出他们的时间差
							if ((currentTime - time) / (60 * 1000) <= 5
									&& !mTime.equalsIgnoreCase(baseBean
											.getTime())// 防止数字添加重复
							) {
								mTime = baseBean.getTime();
								// 这个是一个字符串,在取他的第一个值,
								num = baseBean.getNum();
								if (num != null) {

									realTimeArray = num.split(",");
									// 实时的数据量
									List<String> realTimeListinfo = Arrays
											.asList(realTimeArray);
									// The whole queue is replaced, so values of the previous batch
									// not yet drawn are dropped.
									realTimeList = new ArrayList<String>(
											realTimeListinfo);
									// Sent at once, so the first value appears without waiting for
									// the next 2-second tick.
									Message message = new Message();
									message.what = 1;
									i = 0;
									message.obj = 0;// 0为第一个数据
									handler.sendMessage(message);
								}
							} else {
								// 关闭之后 背景默认绿色
								if (mTempUnit == 1) {
									tagTv.setText("℉");
								} else {
									tagTv.setText("℃");
								}
								mCircleLayout
										.setBackgroundResource(R.drawable.temperature_circle_green_bg);
								valueTv.setTextColor(getResources().getColor(
										R.color.realtime_normal_text_color));
								valueTv.setText("--.--");
								if (realTimeList != null) {
									realTimeList.clear();// 在实时列表中array
								}
								// 如果是5分钟没数据,图像清空，保持新换的宝宝所有内容为空
								clearLineViewAndChangeBaby();
							}
						} else {
							// A non-200 status or an unsuccessful body goes to the base class's
							// error handlers.
							msgError(baseBean);
						}
					} else {
						httpError(httpCode, result);
					}
				}
			});
		}
	}

	/**
	 * 定时从服务端获取实时体温数据
	 */
	class GetRealTimeDataTask extends TimerTask {

		@Override
		public void run() {

			// Runs on the Timer thread, so it only posts a message and leaves the UI work to
			// handler.
			Message message = new Message(); // 每分钟向服务端请求一次数据
			message.what = 2; // handler识别标志符
			handler.sendMessage(message);

		}
	}

	/**
	 * 每隔2秒把一个数据放到曲线中
	 */
	class PutRealTimeDataToViewTask extends TimerTask {

		@Override
		public void run() {

			// Also runs on the Timer thread and posts what 1, which draws and removes one queued
			// value.
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);

		}

	}

	public void changeBaby() {
		if (KzyApplication.getInstance().BindchildrenInfoBean == null) {
			// Own child selected: this clears the manual-close flag that activieDisconnectDevice
			// sets. The device is rescanned only if the adapter is on and not already discovering.
			SpUtil.saveBooleanSP(mActivity,
					SpUtil.KZY_SHARE_MANUAL_CLOSE_DEVICE, false);
			if (!MainActivity.mConnected) {
				if (BluetoothLeService.mBluetoothAdapter.isEnabled()
						&& !BluetoothLeService.mBluetoothAdapter
								.isDiscovering()) {
					mActivity.mBluetoothScanner.startScanDevices();
				}
				tagTv.setVisibility(View.GONE);
				valueTv.setVisibility(View.GONE);
				stopMsgTv.setVisibility(View.GONE);
				valueTv.setText("");
				msgTv.setVisibility(View.VISIBLE);
				startMsgTv.setVisibility(View.VISIBLE);
			} else {
				tagTv.setVisibility(View.VISIBLE);
				valueTv.setVisibility(View.VISIBLE);
				stopMsgTv.setVisibility(View.VISIBLE);
				valueTv.setText("");
				msgTv.setVisibility(View.GONE);
				startMsgTv.setVisibility(View.GONE);
			}
			mCircleLayout
					.setBackgroundResource(R.drawable.temperature_circle_green_bg);
			valueTv.setTextColor(getResources().getColor(
					R.color.realtime_normal_text_color));

			// Server polling is stopped because the own child's data comes from the device.
			if (mGetRealTimeDataTask != null) {
				mGetRealTimeDataTask.cancel();
				mGetRealTimeDataTask = null;
			}
			if (mPutRealTimeDataToViewTask != null) {
				mPutRealTimeDataToViewTask.cancel();
				mPutRealTimeDataToViewTask = null;
			}
		} else {
			// 断开设备重新连接！
			activieDisconnectDevice();

			if (realTimeList != null || realTimeList.size() >= 0) {
				realTimeList.clear();
			}
			tagTv.setVisibility(View.VISIBLE);
			valueTv.setVisibility(View.VISIBLE);
			stopMsgTv.setVisibility(View.GONE);
			msgTv.setVisibility(View.GONE);
			startMsgTv.setVisibility(View.GONE);

			valueTv.setText("--.--");
			if (mTempUnit == 1) {
				tagTv.setText("℉");
			} else {
				tagTv.setText("℃");
			}

			mCircleLayout
					.setBackgroundResource(R.drawable.temperature_circle_green_bg);
			valueTv.setTextColor(getResources().getColor(
					R.color.realtime_normal_text_color));

			// 重启拉取取数据服务
			if (mGetRealTimeDataTask != null) {
				mGetRealTimeDataTask.cancel();
				mGetRealTimeDataTask = null;
			}
			mGetRealTimeDataTask = new GetRealTimeDataTask();
			// Both tasks restart with delay 0, so the new child's first fetch and draw happen at
			// once; after that, fetches run every 60 s and draws every 2 s.
			mGetRealTimeDataTimer.schedule(mGetRealTimeDataTask, 0, 60 * 1000);
			if (mPutRealTimeDataToViewTask != null) {
				mPutRealTimeDataToViewTask.cancel();
				mPutRealTimeDataToViewTask = null;
			}
			mPutRealTimeDataToViewTask = new PutRealTimeDataToViewTask();
			mPutRealTimeDataToViewTimer.schedule(mPutRealTimeDataToViewTask, 0,
					2 * 1000);

		}
	}

	/**
	 * 清空实时曲线数据
	 */
	public void clearLineViewAndChangeBaby() {
		// Safe to call before initWidget; nothing happens while the graph is null.
		if (mRealTimeLineView != null) {
			mRealTimeLineView.clearAllData();
			mRealTimeLineView.invalidate();
		}
	}

	public void isBatteryLow(boolean status) {
		// Ignored before initWidget binds the layout.
		if (mBatteryLayout != null) {
			if (status) {
				mBatteryLayout.setVisibility(View.VISIBLE);
			} else {
				mBatteryLayout.setVisibility(View.GONE);
			}
		}
	}

	public void refresh() {
	}

	// 定时获取宝贝统计分析报告

	private void getChildReport() {
		// A report is requested only with a user logged in, the device connected, and the last
		// reading at or above the stored low-fever constant.
		if (KzyApplication.getInstance().userInfo != null
				&& KzyApplication.getInstance().mDeviceConnectState) {// 连接可见设备
			if (mCurrentTemp >= SpUtil.KZY_CHILDREPORT_LOWFEVER_TEMP_VALUE) {// 发烧
				RequestParams requestParams = new RequestParams();
				requestParams.put("token", KzyApplication.getInstance()
						.userInfo.getTokenId());
				requestParams.put("mid", KzyApplication.getInstance().userInfo
						.getMid());
				// The report is requested for childrenInfoBean, the own child, even when a bound
				// child is being shown.
				requestParams.put("mcid",
						KzyApplication.getInstance().childrenInfoBean.getId());
				HttpAPI.getchildReport(requestParams,
						new HttpAPI.ResponseListener() {
							@Override
							public void onResponse(int httpCode, String result) {
								// A notification appears only for a 200 response that parses into
								// a successful bean.
								if (httpCode == 200 && result != null) {
									GetChildReportBean baseBean = ParserJson
											.fromJson(result,
													GetChildReportBean.class);
									LogCat.d(getClass().toString(), "获取宝贝统计分析报告");
									if (baseBean != null
											&& baseBean.isSuccess()) {
										showChildReportNotification(baseBean
												.getStatus());
									}
								}
							}
						});
			}
		}
	}

	class GetChildReportTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread and hands off to GetChildReportHandler, which makes the
			// request only while the user is logged in.
			Message message = new Message();
			message.what = 1;
			GetChildReportHandler.sendMessage(message);
		}
	}

	/**
	 * Kept separate from the real-time timers, so report polling can be started or stopped on its
	 * own.
	 */
	Timer mGetChildReportTimer = new Timer();
	GetChildReportTask mGetChildReportTask = null;

	Handler GetChildReportHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (KzyApplication.getInstance().isLogin) {// 判断登陆
				if (msg.what == 1) {
					getChildReport();
				}
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Cancelling first keeps at most one report task scheduled. The first run comes after 50 s and
	 * then every 50 s.
	 */
	public void getChildReportTaskStart() {
		getChildReportTaskStop();

		mGetChildReportTask = new GetChildReportTask();
		mGetChildReportTimer.schedule(mGetChildReportTask, 50 * 1000,
				50 * 1000);
	}

	public void getChildReportTaskStop() {
		if (mGetChildReportTask != null) {
			mGetChildReportTask.cancel();
			mGetChildReportTask = null;
		}
	}

	/** 停止实时测温模式下任务线程 */
	public void realTimeTemperatureModelTaskStop() {
		if (mGetRealTimeDataTask != null) {
			mGetRealTimeDataTask.cancel();
			mGetRealTimeDataTask = null;
		}
		if (mPutRealTimeDataToViewTask != null) {
			mPutRealTimeDataToViewTask.cancel();
			mPutRealTimeDataToViewTask = null;
		}
		getChildReportTaskStop();
		clearLineViewAndChangeBaby();
	}

	/**
	 * 开启实时测温模式下任务线程
	 */
	public void realTimeTemperatureModelTaskStart() {
		// Bound child: server polling starts after any local device is dropped. Own child: only
		// the report polling starts.
		if (KzyApplication.getInstance().BindchildrenInfoBean != null) {
			activieDisconnectDevice();
			// 将上次的任务取消
			if (mGetRealTimeDataTask != null) {
				mGetRealTimeDataTask.cancel();
				mGetRealTimeDataTask = null;
			}

			mGetRealTimeDataTask = new GetRealTimeDataTask();
			mGetRealTimeDataTimer.schedule(mGetRealTimeDataTask, 0, 60 * 1000);

			if (mPutRealTimeDataToViewTask != null) {
				mPutRealTimeDataToViewTask.cancel();
				mPutRealTimeDataToViewTask = null;
			}

			mPutRealTimeDataToViewTask = new PutRealTimeDataToViewTask();
			mPutRealTimeDataToViewTimer.schedule(mPutRealTimeDataToViewTask, 0,
					2 * 1000);
		} else {
			getChildReportTaskStart();
		}
	}

	/** 断开当前连接，设定手动断开标志并停止扫描 */
	private void activieDisconnectDevice() {
		// Disconnect first, then set the manual-close flag, then stop scanning, so the scanner
		// does not pick the device up again.
		mActivity.disConnect();

		SpUtil.saveBooleanSP(mActivity,
				SpUtil.KZY_SHARE_MANUAL_CLOSE_DEVICE, true);
		mActivity.mBluetoothScanner.stopScanDevices();
	}

	/**
	 * Created on first use in showChildReportNotification and then reused.
	 */
	private NotificationManager mNotificationManager = null;
	private PendingIntent mFeverPendingIntent = null;
	private Notification mFeverNotification;

	/**
	 * 显示通知栏提示信息(3种状态)
	 * 
	 * @param status
	 */
	private void showChildReportNotification(int status) {
		String title = "";
		String message = "";
		// Only statuses 1 to 3 show a notification; any other value is ignored.
		switch (status) {
		case 1:
			title = getResources().getString(
					R.string.userbaby_report_status_1_title);
			message = getResources().getString(
					R.string.userbaby_report_status_1_message);
			showChildReportNotification(message, title);
			break;
		case 2:
			title = getResources().getString(
					R.string.userbaby_report_status_2_title);
			message = getResources().getString(
					R.string.userbaby_report_status_2_message);
			showChildReportNotification(message, title);
			break;
		case 3:
			title = getResources().getString(
					R.string.userbaby_report_status_3_title);
			message = getResources().getString(
					R.string.userbaby_report_status_3_message);
			showChildReportNotification(message, title);
			break;
		default:
			break;
		}
	}

	private void showChildReportNotification(String message, String title) {
		if (mActivity != null) {
			if (mNotificationManager == null) {
				mNotificationManager = (NotificationManager) mActivity
						.getSystemService(Context.NOTIFICATION_SERVICE);
			}

			// Request code 0 and flags 0, so the same PendingIntent to WelcomeActivity serves
			// every notification.
			if (mFeverPendingIntent == null) {
				mFeverPendingIntent = PendingIntent.getActivity(mActivity, 0,
						new Intent(mActivity, WelcomeActivity.class), 0);
			}

			// The notification is built on each call, so it carries this report's title and text.
			mFeverNotification = new Notification.Builder(mActivity)
					.setSmallIcon(R.drawable.ic_launcher_chat)
					.setTicker(message).setContentTitle(title)
					.setContentText(message)
					.setContentIntent(mFeverPendingIntent).setNumber(0)
					.getNotification();
			// FLAG_AUTO_CANCEL removes the notification when it is tapped. Every report uses id 0,
			// so each new one replaces the last.
			mFeverNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(0, mFeverNotification);
		}
	}



	/**
	 * 宝贝信息切换时发出的广播
	 */
	public class ChangeBabyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any exception from changeBaby or the header refresh is caught and discarded.
			try {
				changeBaby();
				displayBabyInfoLayout();
			} catch (Exception e) {
			}
		}
	}

	public void displayBabyInfoLayout() {
		if (mBabyInfoLayoutView != null) {
			String headUrl = "";
			mBabyInfoLayoutView.setVisibility(View.VISIBLE);
			String name;
			if (KzyApplication.getInstance().isLogin) {
				ChildrenInfoBean mSelectChildInfo;
				// The bound child takes precedence over the user's own child when both exist.
				if (KzyApplication.getInstance().BindchildrenInfoBean == null) {
					mSelectChildInfo = KzyApplication.getInstance().childrenInfoBean;
				} else {
					mSelectChildInfo = KzyApplication.getInstance().BindchildrenInfoBean;
				}
				mBabyInfoLayout.setVisibility(View.VISIBLE);
				if (mSelectChildInfo != null) {
					// Image choice order: photo, then avatar, then this default drawable URI. Each
					// candidate must be non-null and non-empty to win.
					headUrl = "drawable://2130837682"; // 为null时候添加默认头像
					if (mSelectChildInfo.getPhoto() != null && // 对比后更换头像
							!TextUtils.isEmpty(mSelectChildInfo.getPhoto()
									.toString())) {
						headUrl = mSelectChildInfo.getPhoto(); // 如果有网络头像就显示网络头像
					} else {
						if (mSelectChildInfo.getAvatar() != null
								&& !TextUtils.isEmpty(mSelectChildInfo
										.getAvatar().toString())) {
							headUrl = mSelectChildInfo.getAvatar();
						}
					}
					name = mSelectChildInfo.getName(); // 宝宝的名字

					// The name is suffixed with the associated-account label, so the header shows
					// that a bound child is being viewed.
					if (KzyApplication.getInstance().BindchildrenInfoBean != null) { // 添加宝宝管理文本
						name = name
								+ "("
								+ mActivity
										.getResources()
										.getString(
												R.string.associated_account_button)
								+ ")";
					}

				} else {
					name = getString(R.string.main_activity_unlogin_text);
					// Logged in but with no child info: both login flags are reset and the header
					// falls back to the logged-out text and image.
					KzyApplication.getInstance().isLogin = false; // 没有宝宝信息时重置登录状态
					KzyApplication.getInstance().isEasemobLogin = false;
				}
			} else {
				name = getString(R.string.main_activity_unlogin_text);
			}
			// For logged-out users, including those reset just above, this picks the logged-out
			// default image.
			if (TextUtils.isEmpty(headUrl) || !KzyApplication.getInstance().isLogin) {// 真正的宝贝图片
				if (KzyApplication.getInstance().isLogin) { // 已登录
					headUrl = "drawable://2130837682";// 没有照片添加默认头像
					if (KzyApplication.getInstance().BindchildrenInfoBean != null) {
						headUrl = KzyApplication.getInstance().BindchildrenInfoBean
								.getAvatar(); // 宝贝的 头像
					} else {
						if (KzyApplication.getInstance().childrenInfoBean != null) {
							headUrl = KzyApplication.getInstance().childrenInfoBean
									.getPhoto();
						}
					}

				} else {
					headUrl = "drawable://2130837681";
				}
			}
			ImageLoader.getInstance().displayImage(headUrl, mBabyHeadImv);
			mBabyNameTv.setText(name);
		}

	}

	/** 动画切换 */
	private void temperatureModelChange() {
		if (mRealTimeTemperatureLayout != null) {
			Interpolator accelerator = new AccelerateInterpolator();// 规则
			Interpolator decelerator = new DecelerateInterpolator();
			LinearLayout visibleList;
			LinearLayout invisibleList;
			ObjectAnimator visToInvis;
			ObjectAnimator invisToVis;
			// The visible panel is decided from the real-time layout's visibility, not from
			// mTempModel.
			if (mRealTimeTemperatureLayout.getVisibility() == View.GONE) {
				visibleList = mOtherTemperatureLayout;
				invisibleList = mRealTimeTemperatureLayout;
				visToInvis = ObjectAnimator.ofFloat(visibleList, "rotationY",
						0f, 90f);
				invisToVis = ObjectAnimator.ofFloat(invisibleList, "rotationY",
						-90f, 0f);
			} else {
				invisibleList = mOtherTemperatureLayout;
				visibleList = mRealTimeTemperatureLayout;
				visToInvis = ObjectAnimator.ofFloat(visibleList, "rotationY",
						0f, 90f);
				invisToVis = ObjectAnimator.ofFloat(invisibleList, "rotationY",
						-90f, 0f);
			}
			// Two 300 ms halves: the outgoing panel turns 0 to 90 degrees while accelerating, then
			// the incoming panel turns from -90 to 0 while decelerating, 600 ms in all.
			visToInvis.setDuration(300);
			invisToVis.setDuration(300);
			visToInvis.setInterpolator(accelerator);
			invisToVis.setInterpolator(decelerator);
			visToInvis.addListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator anim) {
					// Runs when the first half ends: the outgoing panel is hidden, the second half
					// starts, and the incoming panel is shown edge-on at -90 degrees.
					visibleList.setVisibility(View.GONE);
					invisToVis.start();
					invisibleList.setVisibility(View.VISIBLE);
					// The title bar follows mTempModel, which the click handler set before
					// starting the animation.
					if (mTempModel == TEMPMODEL.REALTIMETEMPTEST) {
						if(mActivity!=null && mActivity.mTvTitle!=null){
							mActivity.mTvTitle
									.setText(R.string.temperature_model_fever_title);
							mActivity.mTvTitleRight.setBackgroundResource(0);
							mActivity.mTvTitleRight.setText(getResources()
									.getString(R.string.temp_history));
						}
					} else {
						if(mActivity!=null && mActivity.mTvTitle!=null){
							mActivity
									.mTvTitle
									.setText(R.string.temperature_model_normal_title);
							mActivity.mTvTitleRight
									.setBackgroundResource(R.drawable.home_appsetting);
							mActivity.mTvTitleRight.setText("");
						}
					}
				}
			});
			// Before the flip starts, the outgoing panel is forced visible and the incoming one
			// GONE, so only one panel shows during the first half.
			visibleList.setVisibility(View.VISIBLE);
			visToInvis.start();
			invisibleList.setVisibility(View.GONE);
		}
	}

	public void refreshHomeTemperatureView() {
		// Redraws the scale from mCurrentTemp without waiting for a new reading.
		if (mHomeTemperatureView != null) {
			mHomeTemperatureView.refresh(mCurrentTemp);
		}
	}

	public void stopAllTask() { // 停止所有的线程
		// Cancels the tasks but not the Timers, so the start methods can schedule on them again
		// later.
		if (mGetRealTimeDataTask != null) {
			mGetRealTimeDataTask.cancel();
			mGetRealTimeDataTask = null;
		}
		if (mPutRealTimeDataToViewTask != null) {
			mPutRealTimeDataToViewTask.cancel();
			mPutRealTimeDataToViewTask = null;
		}
		getChildReportTaskStop();
	}

	/**
	 * 手动断开设备链接dialog
	 * **/
	private void showManualCloseDeviceDialog(final boolean isRoomModel) {
		// Built anew on each call with its own inflated view. The OK listener captures the dialog
		// and isRoomModel.
		final Dialog dialog = new Dialog(mActivity,
				R.style.scan_device_activity_style);
		View view = mActivity.getLayoutInflater().inflate(
				R.layout.manual_close_device_dialog, null);
		dialog.setContentView(view);
		view.findViewById(R.id.manual_close_dialog_ok_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog closes before the disconnect work. Any exception other than
						// an interrupt is swallowed.
						dialog.dismiss();
						try {
							if (isRoomModel) {
								if (BluetoothLeService.mBluetoothAdapter != null) {
									// 切换房间模式,下面睡眠等待发包完毕。其他模式则不用发任何信号。主要是提高用户体验。
									mActivity
											.asyncDeviceModel(TEMPMODEL.REALTIMETEMPTEST);
									Thread.sleep(500);
								}
							}

							// In both modes the link is then dropped and the manual-close flag
							// set, the same flag activieDisconnectDevice writes.
							mActivity.disConnect(); // 断开连接
							SpUtil.saveBooleanSP(
									mActivity,
									SpUtil.KZY_SHARE_MANUAL_CLOSE_DEVICE,
									true);
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (Exception e) {
						}
					}
				});
		view.findViewById(R.id.manual_close_dialog_cancel_btn)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * 显示左上角的设备电量
	 *
	 * @param status
	 */
	public void showBattery(int status) {
		// Codes 0 to 3 pick partial-battery icons, 4 the full icon and 5 clears both. Any other
		// code changes nothing, and the call is a no-op before initWidget binds both views.
		if (mBatteryTv != null && mOTBatteryTv != null) {
			switch (status) {
			case 0:
				mBatteryTv.setBackgroundResource(R.drawable.battery_10);
				mOTBatteryTv.setBackgroundResource(R.drawable.battery_10);
				break;
			case 1:
				mBatteryTv.setBackgroundResource(R.drawable.battery_25);
				mOTBatteryTv.setBackgroundResource(R.drawable.battery_25);
				break;
			case 2:
				mBatteryTv.setBackgroundResource(R.drawable.battery_50);
				mOTBatteryTv.setBackgroundResource(R.drawable.battery_50);
				break;
			case 3:
				mBatteryTv.setBackgroundResource(R.drawable.battery_75);
				mOTBatteryTv.setBackgroundResource(R.drawable.battery_75);
				break;
			case 4:
				mBatteryTv.setBackgroundResource(R.drawable.battery_100);
				mOTBatteryTv.setBackgroundResource(R.drawable.battery_100);
				break;
			case 5:
				mBatteryTv.setBackgroundResource(0);
				mOTBatteryTv.setBackgroundResource(0);
				break;
			default:
				break;
			}
		}
	}
}
