/*
 * Shows one day of temperature history on a line graph inside a horizontally scrolling view.
 * startInvoke sets the selected day to today's midnight, wires the buttons and scroll-edge
 * callbacks, and fetches the data after a short delay. Each fetch asks HttpAPI for records from
 * the selected midnight to the next one. It then splits them into runs with no gap over 80
 * seconds, hands the runs to the graph, and scrolls to where the first record falls within the
 * day. Reaching the left or right scroll edge steps the day back or forward and fetches again.
 */
package com.valredor.thermometer.temperature;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;
import com.valredor.thermometer.activity.TitleAcivity;
import com.valredor.thermometer.bean.BaseBean;
import com.valredor.thermometer.bean.ChildrenInfoBean;
import com.valredor.thermometer.bean.HistoryTempBean;
import com.valredor.thermometer.bean.UserInfoBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;
import com.valredor.thermometer.util.ACache;
import com.valredor.thermometer.util.Constants;
import com.valredor.thermometer.util.LogCat;
import com.valredor.thermometer.util.SpUtil;
import com.valredor.thermometer.widget.HScrollView;
import com.valredor.thermometer.widget.HistoryLineGraphView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as listener for its own buttons, the graph's history callbacks and the scroll view's zoom
 * callbacks.
 */
public class HistoryTempRecordsActivity extends TitleAcivity implements
		View.OnClickListener, HistoryLineGraphView.OnHisoryLineDataListener, HScrollView.ZoomListener {

	/**
	 * Intent extra key for the day CalendarActivity returns; onActivityResult appends " 00:00:00"
	 * to that value.
	 */
	public static final String CALENDAR_DATE_CODE = "calendar_date";
	private final int SELECT_CALENDAR_DATA_REQUEST_CODE = 10;

	private HistoryLineGraphView mhGraphView;
	private Button selcetButton;
	private Button hoursButton;
	private Button twelveButton;
	private Button twoButton;
	private TextView mStartTv;
	/**
	 * Midnight of the selected day in "yyyy-MM-dd HH:mm:ss" form; it is sent as sdate, its next
	 * day is sent as edate, and it moves one day at a time at the scroll edges.
	 */
	private String mStartAndEndDate;

	private HScrollView mHorizontalScrollView;

	private List<HistoryTempBean> mTempDataInfos;
	private ChildrenInfoBean mChildrenInfoBean;

	private int mTempUnit;
	private float mMaxTempValue;

	private ACache mACache;

	protected void setContentView() {
		setContentView(R.layout.activity_temp_history_records);
	}

	protected void initWidget() {
		mHorizontalScrollView = (HScrollView) findViewById(R.id.history_temp_scrollview);
		selcetButton = (Button) findViewById(R.id.selcet_date_history);

		twoButton = (Button) findViewById(R.id.two_hour_btn);
		twelveButton = (Button) findViewById(R.id.twelve_hour_btn);
		hoursButton = (Button) findViewById(R.id.hours_btn);

		mStartTv = (TextView) findViewById(R.id.history_start_date_tv);
		mhGraphView = (HistoryLineGraphView) findViewById(R.id.history_temp_linegraph_view);

		// mScreenLevel is already 12 from its field initializer when this runs.
		changeScreenStatus(mScreenLevel); // 默认显示级别
		mHorizontalScrollView.fangDa();
	}

	@Override
	protected void startInvoke() {
		getTempUnit();
		mACache = ACache.get(this);

		// getTime parses this value with "yyyy-MM-dd HH:mm:ss", so it must be a full date-time;
		// the next lines show it as "yyyy/MM/dd" and then cut it back to that day's midnight.
		mStartAndEndDate = Constants.calcNowDayDate();
		mStartTv.setText(getTime(mStartAndEndDate));
		mStartAndEndDate = getData(mStartAndEndDate) + " 00:00:00";

		selcetButton.setOnClickListener(this);

		twoButton.setOnClickListener(this);
		twelveButton.setOnClickListener(this);
		hoursButton.setOnClickListener(this);
		mhGraphView.setHisoryLineListener(this);
		mHorizontalScrollView.setZoomListener(this);

		mHorizontalScrollView
				.setOnScrollStopListner(new HScrollView.OnScrollStopListner() {
					@Override
					public void onScrollStoped() {
					}

					@Override
					public void onScrollToRightEdge() {
						// If the current moment is still before the end of the selected day, that
						// day is today, so no later day is loaded.
						if (getSeconds(Constants.calcNowDayDate()) < getSeconds(getData(mStartAndEndDate) + " 23:59:59")) {
							toastPrintShort(getApplicationContext(), R.string.select_later_day);
						}else {
							loadNextDayTemp();
						}
					}

					@Override
					public void onScrollToLeftEdge() {
						// The left edge always loads the previous day, with no lower limit.
						loadBeforeDayTemp();
					}

					@Override
					public void onScrollToMiddle() {
					}
				});
		// The first fetch is delayed by 200 ms; onDestroy removes it if the activity goes away
		// first.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				callTemperatureGetList();
			}
		}, 200);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each button picks a level for changeScreenStatus and calls fangDa or suoXiao on the
		// scroll view: 12 and 2 go with one fangDa, and 1 goes with two suoXiao calls.
		case R.id.two_hour_btn:
			mHorizontalScrollView.fangDa();
			mScreenLevel = 12;
			changeScreenStatus(mScreenLevel);
			break;
		case R.id.twelve_hour_btn:
			mHorizontalScrollView.fangDa();
			mScreenLevel = 2;
			changeScreenStatus(mScreenLevel);
			break;
		case R.id.hours_btn:
			mScreenLevel = 1;
			mHorizontalScrollView.suoXiao();
			mHorizontalScrollView.suoXiao();
			changeScreenStatus(mScreenLevel);
			break;
		case R.id.selcet_date_history:
			// The date picker opens only for a logged-in user with loaded user info; its result
			// arrives in onActivityResult.
			if (KzyApplication.getInstance().userInfo != null
					&& KzyApplication.getInstance().isLogin) {
				Intent intent = new Intent(HistoryTempRecordsActivity.this,
						CalendarActivity.class);
				startActivityForResult(intent, SELECT_CALENDAR_DATA_REQUEST_CODE);
			} else {
				toastPrintShort(this, R.string.history_temp_no_logined_text);
			}
			break;
		case R.id.activity_title_left_tv:
			finish();
			break;
		}
	}

	@Override
	protected void setDefaultTitleValues() {
		setTitleText(R.string.history_title);
	}

	@Override
	public void feverCount(int feverCount) {
	}

	private void loadNextDayTemp(){
		mStartAndEndDate = Constants.getNextDate(mStartAndEndDate);
		mStartTv.setText(getTime(mStartAndEndDate));
		// Sentinel 10 makes scrollToRatio jump to the start of the new day if that day has no
		// records.
		mFirstAvailavbleDataPostion = 10;
		callTemperatureGetList();
	}

	private void loadBeforeDayTemp(){
		mStartAndEndDate = Constants.getBeforeDate(mStartAndEndDate);
		mStartTv.setText(getTime(mStartAndEndDate));
		// Sentinel -10 makes scrollToRatio jump to the end of the earlier day if it has no
		// records, so scrolling left carries on from the right side.
		mFirstAvailavbleDataPostion = -10;
		callTemperatureGetList();
	}

	private void callTemperatureGetList() {
		displaySelectDateTv();

		// Nothing is requested when userInfo is null.
		UserInfoBean userInfo = KzyApplication.getInstance().userInfo;
		ChildrenInfoBean child = KzyApplication.getInstance().childrenInfoBean;

		if (userInfo != null) {
			RequestParams params = new RequestParams();
			params.put("token", userInfo.getTokenId());
			params.put("mid", userInfo.getMid());
			// With no selected child, mcid is sent as "0".
			if (child != null) {
				params.put("mcid", child.getId());
			} else {
				params.put("mcid", "0");
			}
			// 绑定设备需要
			if (KzyApplication.getInstance().BindchildrenInfoBean != null) {
				child = KzyApplication.getInstance().BindchildrenInfoBean;
				if (child != null) {
					params.put("mid", child.getUserId());
					params.put("mcid", child.getChildId());
				} else {
					params.put("mid", "0");
					params.put("mcid", "0");
				}
			}
			params.put("sdate", mStartAndEndDate); // 传入本次操作选择的起始日期 当天
			// The range covers exactly one day: the selected midnight to the following midnight.
			params.put("edate", Constants.getNextDate(mStartAndEndDate)); // 传入本次操作选择的结束日期
																			// 第二天
			params.put("type", "1");
			HttpAPI.temperatureGetList(params, new HttpAPI.ResponseListener() {

				@Override
				public void onResponse(int httpCode, String result) {
					// Status 200 with IsSuccess true draws the data; a false IsSuccess goes to
					// msgError, and any other status goes to httpError.
					if (httpCode == 200) {
						Gson gson = new Gson();
						JsonObject jsonObject = gson.fromJson(result,
								JsonObject.class);
						if (jsonObject != null
								&& jsonObject.get("IsSuccess").getAsBoolean()) {
							mTempDataInfos = ParserJson
									.parseJsonToHistoryTempBeans(jsonObject.get(
											"Data").getAsJsonArray());
							if (mTempDataInfos != null
									&& mTempDataInfos.size() != 0) {
								HistoryTempBean historyTempBean = mTempDataInfos.get(0);
								String data = historyTempBean.getDate();
								long timeDate = getSeconds(data);
								long timeCorrunt = getSeconds(mStartAndEndDate
										+ " 00:00:00");
								// The first record's offset from midnight as a fraction of a day;
								// for example, a first record at 06:00:00 gives 21600 / 86400 =
								// 0.25, so the view scrolls a quarter of the graph width.
								mFirstAvailavbleDataPostion = (timeDate - timeCorrunt) / 86400.0f;
								// 如果有数据 需要将数据分成每份
								mhGraphView.addTempValueListsData(getCutedLists(mTempDataInfos),
										mTempUnit, mMaxTempValue);
								scrollToRatio(mFirstAvailavbleDataPostion);
							} else {
								// With no records, the last position value is kept: 0.5 at first
								// load, or the ±10 sentinel after an edge step.
								scrollToRatio(mFirstAvailavbleDataPostion);
							}
						} else {
							msgError(ParserJson.fromJson(result, BaseBean.class));
						}
					} else {
						httpError(httpCode, result);
					}
				}
			});
		}
	}
	/**
	 * Reads the temperature unit and the highest-temperature setting that are passed to the graph
	 * with each data set.
	 */
	private void getTempUnit() {
		mStartAndEndDate = Constants.calcNowDayDate();
		mTempUnit = SpUtil.getIntSp(this, SpUtil.KZY_SHARE_TEMP_UNIT);
		mMaxTempValue = SpUtil.getFloatSp(this,
				SpUtil.KZY_SHARE_RING_HIGHEST_TEMP_VALUE);
	}

	private void displaySelectDateTv() {
		mStartTv.setText(getTime(mStartAndEndDate));
		mhGraphView.setStartEndDate(mStartAndEndDate);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Largest gap in seconds between neighbouring records that still keeps them in one run.
	 */
	private int mCountDataCount = 80; // 暂定80秒内计算一组

	/**
	 * Walks the records in their given order and starts a new run whenever a record comes more
	 * than mCountDataCount seconds after the one before it. For example, 10:00:00, 10:01:00 and
	 * 10:03:00 have gaps of 60 and 120, so they become [10:00:00, 10:01:00] and [10:03:00]. An
	 * empty or null list gives an empty result.
	 */
	private List<List<HistoryTempBean>> getCutedLists(
			List<HistoryTempBean> mAllHistoryTempBeans) {
		List<List<HistoryTempBean>> fenGeList = new ArrayList<List<HistoryTempBean>>();
		if (mAllHistoryTempBeans == null || mAllHistoryTempBeans.size() == 0) {
			return fenGeList;
		}

		List<HistoryTempBean> temp = new ArrayList<HistoryTempBean>();
		int allTempCount = mAllHistoryTempBeans.size();
		for (int i = 0; i < allTempCount; i++) {
			HistoryTempBean left;
			// The first record is compared with itself, a gap of 0, so it always goes into the
			// first run.
			if (i == 0) {
				left = mAllHistoryTempBeans.get(i);
			} else {
				left = mAllHistoryTempBeans.get(i - 1);
			}
			HistoryTempBean now = mAllHistoryTempBeans.get(i);
			long leftTime = getSeconds(left.getDate());
			long nowTime = getSeconds(now.getDate());
			if (nowTime - leftTime > mCountDataCount) {
				if (temp.size() > 0) {
					fenGeList.add(temp);
				}
				temp = new ArrayList<HistoryTempBean>();
				temp.add(now);
			} else {
				temp.add(now);
			}
		}

		// Adds the last open run, which the loop never closes.
		if (temp != null && temp.size() > 0) {
			fenGeList.add(temp);
		}
		return fenGeList;
	}

	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(
			"yyyy-MM-dd");

	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" string with the shared formatter in the default time zone and
	 * returns whole epoch seconds.
	 */
	private long getSeconds(String finishTime) {
		Date last = null;
		try {
			last = simpleDateFormat.parse(finishTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return last.getTime() / 1000;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK
				&& requestCode == SELECT_CALENDAR_DATA_REQUEST_CODE) {
			// The calendar day becomes the new midnight start, and the data is fetched again.
			mStartAndEndDate = data.getStringExtra(CALENDAR_DATE_CODE)
					+ " 00:00:00";
			callTemperatureGetList();
		}
	}

	private int mScreenLevel = 12; // 默认显示级别

	/**
	 * 切换显示级别，并滚动到第一条有效数据的位置
	 * 
	 * @param status
	 */
	public void changeScreenStatus(int status) {
		mScreenLevel = status;
		// The graph redraws at the new level; the scroll is posted to the scroll view so it runs
		// afterwards on the UI thread rather than inside this call.
		mhGraphView.switchLineLengthByTouch(status);
		mHorizontalScrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollToRatio(mFirstAvailavbleDataPostion);
			}
		});
	}

	/**
	 * Fraction of the day where the first record sits; the special values 10 and -10 stand for the
	 * start and the end of the graph.
	 */
	private float mFirstAvailavbleDataPostion = 0.5f; //默认 0.5f 第一天数据有效时的位置

	private void scrollToRatio(float ratio) {
		LogCat.e("scrollToRatio", "ratio = " + ratio);

		// Only a value strictly between 0 and 1 is used as a fraction of the child's width; 0, 1
		// and any other value except ±10 leave the scroll position unchanged.
		if (ratio > 0 && ratio < 1) {
			mHorizontalScrollView.scrollTo((int) (ratio * (mHorizontalScrollView.getChildAt(0).getWidth())), 0);
		}else if (ratio == -10) {
			mHorizontalScrollView.scrollTo((int) (1.0f * (mHorizontalScrollView.getChildAt(0).getWidth())), 0);
		} else if (ratio == 10) {
			mHorizontalScrollView.scrollTo((int) (0.0f * (mHorizontalScrollView.getChildAt(0).getWidth())), 0);
		}
	}

	/**
	 * Handler with no overrides, used only for the delayed first fetch.
	 */
	private Handler mHandler = new Handler() {
	};

	/**
	 * Turns "yyyy-MM-dd HH:mm:ss" into "yyyy-MM-dd"; on a parse failure it prints the error and
	 * returns an empty string.
	 */
	private String getData(String data) {
		String reTime = "";
		try {
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dDate = format.parse(data);
			format = new SimpleDateFormat("yyyy-MM-dd");
			reTime = format.format(dDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return reTime;
	}

	/**
	 * Like getData, but the output is "yyyy/MM/dd", used for the date label.
	 */
	private String getTime(String data) {
		String reTime = "";
		try {
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dDate = format.parse(data);
			format = new SimpleDateFormat("yyyy/MM/dd");
			reTime = format.format(dDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return reTime;
	}
}
