/*
 * Shows a month calendar in a bottom-anchored window, lets the user pick a past day and returns it
 * to the caller as a yyyy-MM-dd string under the "calendar_date" extra. Once the main layout has
 * been measured, a 6×7 grid of day cells is built once and from then on only relabelled by
 * updateCalendar, which walks 42 consecutive days starting at calStartDate. Every change of the
 * displayed month goes through UpdateStartDateForMonth, which updates the title and requests that
 * month's fever dates from the server. The reply replaces mFeverDateList and redraws the grid, so
 * those days get a highlighted background.
 */
package com.valredor.thermometer.temperature;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.valredor.thermometer.activity.BaseActivity;
import com.valredor.thermometer.bean.ChildrenInfoBean;
import com.valredor.thermometer.bean.FeverDateBean;
import com.valredor.thermometer.bean.FeverDateListBean;
import com.valredor.thermometer.bean.UserInfoBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;
import com.valredor.thermometer.widget.ColorUtil;
import com.valredor.thermometer.widget.DateWidgetDayCell;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarActivity extends BaseActivity
{

	/**
	 * Intent extra read by setDefaultCalendar: an optional yyyy-MM-dd string naming the day to
	 * preselect.
	 */
	public static final String M_CALENDAR_SELECT_CODE = "selected_day";

	/**
	 * Six rows of seven always cover a month, because a month spans at most six partial weeks from
	 * the chosen week start.
	 */
	private final int calendarRowCount = 6;

	// 日历布局
	private LinearLayout layContent = null;
	// 7 * <calendarRowCount> 个单元格对象
	// 日历单元格对象列表
	private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();
	// 每月日历初始日期
	public static Calendar calStartDate = Calendar.getInstance();
	// 今天
	private Calendar calToday = Calendar.getInstance();
	// 日历展示的日期
	private Calendar calCalendar = Calendar.getInstance();
	// 选中日期
	private Calendar calSelected = Calendar.getInstance();
	// 显示年月
	private TextView mSelectCalendarTv;

	// 当前日历对应的月
	private int iMonthViewCurrentMonth = 0;
	// 当前日历对应的年
	private int iMonthViewCurrentYear = 0;
	// 设置日历对应的周起始日
	private int iFirstDayOfWeek = Calendar.SUNDAY;

	/**
	 * Both widths are set in onGlobalLayout from the measured layout width, and they must be known
	 * before generateCalendarRow creates any cell.
	 */
	private int Calendar_Width;
	private int Cell_Width;

	private DecimalFormat decimalFormat = new DecimalFormat("00");
	int screenWidth = 0;// 屏幕宽度
	LinearLayout mainLayout = null;
	Boolean[] flag = null;

	/**
	 * The first and last of the 42 displayed days, refreshed whenever the grid month changes.
	 */
	Calendar startDate = null;
	Calendar endDate = null;
	int dayvalue = -1;

	/**
	 * Null until the first successful server reply; while it is null, updateCalendar leaves cell
	 * backgrounds as they are.
	 */
	private List<FeverDateBean> mFeverDateList;

	private SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void startInvoke()
	{
		// Stretches the window to the full display width and pins it to the bottom of the screen.
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = d.getWidth();
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.calendar_activity);

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initWidget()
	{
		mainLayout = (LinearLayout) findViewById(R.id.calendar_main_layout);
		// ColorUtil holds static colours, and they are filled here before any DateWidgetDayCell is
		// constructed.
		ColorUtil.Calendar_DayBgColor = getResources().getColor(R.color.is_today_font_color);
		ColorUtil.unPresentMonth_FontColor = getResources().getColor(R.color.unPresentMonth_FontColor);
		ColorUtil.isPresentMonth_FontColor = getResources().getColor(R.color.isPresentMonth_FontColor);
		ColorUtil.calendarClickColor = getResources().getColor(R.color.calendar_item_click_color);
		ColorUtil.isToday_BgColor = getResources().getColor(R.color.isToday_BgColor);
		ColorUtil.special_Reminder = getResources().getColor(R.color.specialReminder);
		ColorUtil.common_Reminder = getResources().getColor(R.color.commonReminder);
		ColorUtil.Calendar_WeekFontColor = getResources().getColor(R.color.Calendar_WeekFontColor);

		mSelectCalendarTv = (TextView) findViewById(R.id.calendar_title_tv);

		// The layout width is zero until the first layout pass, so the grid is built from a global
		// layout callback rather than directly here.
		ViewTreeObserver vto2 = mainLayout.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout()
			{
				// The listener is removed at once so the grid is built only one time; the view
				// swap in addCalendarView causes further layout passes that would otherwise call
				// this again.
				mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				screenWidth = mainLayout.getWidth();
				Calendar_Width = screenWidth;
				// One pixel is added so seven truncated widths still fill the row: a width of 1080
				// gives 1080/7 = 154, plus 1 is 155, and 7 × 155 = 1085 covers 1080.
				Cell_Width = (Calendar_Width / 7) + 1;

				addCalendarView();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void addCalendarView()
	{
		// calStartDate is static and shared by every instance, so it is reset to today's date
		// here, discarding anything an earlier instance left in it, and that date then becomes the
		// initial selection.
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR);
		int m = c.get(Calendar.MONTH);
		int d = c.get(Calendar.DAY_OF_MONTH);
		CalendarActivity.calStartDate.set(Calendar.DAY_OF_MONTH, d);
		CalendarActivity.calStartDate.set(Calendar.MONTH, m);
		CalendarActivity.calStartDate.set(Calendar.YEAR, y);

		calSelected.setTimeInMillis(calStartDate.getTimeInMillis());

		// Moves calStartDate back to the first cell of today's month grid; on the way this also
		// sets the title and starts the fever-date request.
		calStartDate = getCalendarStartDate();

		mainLayout.removeAllViews();
		mainLayout.addView(generateCalendarMain());
		updateCalendar();
		// A day preselected by the caller replaces today as the selection.
		setDefaultCalendar();
		// The grid spans startDate to endDate, which is 42 days.
		startDate = (Calendar) calStartDate.clone();
		endDate = getEndDate(startDate);

	}

	private LinearLayout createLayout(int iOrientation)
	{
		LinearLayout lay = new LinearLayout(this);
		// Full parent width with content height; both the rows and the grid body use this.
		lay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		lay.setOrientation(iOrientation);
		return lay;
	}

	private View generateCalendarMain()
	{
		layContent = createLayout(LinearLayout.VERTICAL);
		layContent.setBackgroundColor(Color.WHITE);

		// 初始化日历列表对象(日历主体部分)
		days.clear();
		// Because days was cleared first, the list holds exactly 7 × calendarRowCount cells in
		// row-major order, which updateCalendar relies on when it assigns consecutive days by
		// index.
		for (int iRow = 0; iRow < calendarRowCount; iRow++)
		{
			layContent.addView(generateCalendarRow());
		}
		return layContent;
	}

	// 日历主体部分行对象
	private View generateCalendarRow()
	{
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);

		for (int iDay = 0; iDay < 7; iDay++)
		{
			// Square cells of the width computed in onGlobalLayout.
			DateWidgetDayCell dayCell = new DateWidgetDayCell(this, Cell_Width, Cell_Width);
			dayCell.setItemClick(mOnDayCellClick);
			days.add(dayCell);
			layRow.addView(dayCell);
		}
		return layRow;
	}

	// 日历主体部分对象监听接口
	private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {
		public void OnClick(DateWidgetDayCell item)
		{
			// The check compares whole seconds against the current moment; a cell whose date is
			// not earlier than now only shows a toast, and the activity stays open. A past cell
			// becomes the selection, its date is formatted with a two-digit month and day, and the
			// activity returns it at once.
			long cellSeconds = (item.getDate().getTimeInMillis()) / 1000;
			long nowSeconds = (new Date().getTime()) / 1000;
			if (cellSeconds >= nowSeconds)
			{
				toastPrintShort(CalendarActivity.this.getApplicationContext(), R.string.select_later_day);
			}
			else
			{
				calSelected.setTimeInMillis(item.getDate().getTimeInMillis());
				item.setSelected(true);
				updateCalendar();
				// 返回选中的日期
				selectDay = new StringBuilder(String.valueOf(item.getDate().get(Calendar.YEAR))).append("-").append(formatDate(item.getDate().get(Calendar.MONTH) + 1)).append("-").append(formatDate(item.getDate().get(Calendar.DAY_OF_MONTH))).toString();
				finishThisActivity();
			}
		}
	};
	/**
	 * The initial grid always contains today, so updateCalendar has set this to today's date by
	 * the time OK can be pressed; a cell click overwrites it and finishes immediately.
	 */
	public String selectDay;

	// 到某一天
	private Calendar getCalendarStartDate()
	{
		calToday.setTimeInMillis(System.currentTimeMillis());
		calToday.setFirstDayOfWeek(iFirstDayOfWeek);

		// A time of zero means nothing is selected, so the grid starts from the current time;
		// otherwise it starts from the selected day. UpdateStartDateForMonth then aligns it to the
		// month grid.
		if (calSelected.getTimeInMillis() == 0)
		{
			calStartDate.setTimeInMillis(System.currentTimeMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		}
		else
		{
			calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		}

		UpdateStartDateForMonth();

		return calStartDate;
	}

	// 更新日历为月视图
	@SuppressWarnings("deprecation")
	private void UpdateStartDateForMonth()
	{
		// Month and year are recorded before calStartDate is moved back into the previous month,
		// so they name the month actually being shown.
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);

		// 日历从1号开始
		calStartDate.set(Calendar.DATE, 1);

		calStartDate.set(Calendar.HOUR_OF_DAY, 0);
		calStartDate.set(Calendar.MINUTE, 0);
		calStartDate.set(Calendar.SECOND, 0);
		// This runs while calStartDate is still the 1st of the shown month, which is what both the
		// title and the fever-date request range need.
		UpdateCurrentMonthDisplay();

		// 更新日历为周首日
		int iDay = 0;
		// 周日第一位
		int iStartDay = iFirstDayOfWeek;
		// Counts how many days the 1st falls after the week start. With Sunday first
		// (Calendar.SUNDAY = 1), a 1st on Wednesday (DAY_OF_WEEK 4) gives 3, so the grid starts
		// three days earlier. With Monday first, a Sunday 1st gives 1 - 2 = -1, which is replaced
		// by 6.
		if (iStartDay == Calendar.MONDAY)
		{
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0)
				iDay = 6;
		}
		if (iStartDay == Calendar.SUNDAY)
		{
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0)
				iDay = 6;
		}
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
	}

	// 更新日历视图显示
	private DateWidgetDayCell updateCalendar()
	{
		DateWidgetDayCell daySelected = null;
		boolean bIsSelection = false;

		// A cell can be marked as selected only when calSelected holds a non-zero time.
		if (calSelected.getTimeInMillis() != 0)
			bIsSelection = true;

		final int iSelectedYear = calSelected.get(Calendar.YEAR);
		final int iSelectedMonth = calSelected.get(Calendar.MONTH);
		final int iSelectedDay = calSelected.get(Calendar.DAY_OF_MONTH);

		// calCalendar is a walking cursor, so calStartDate itself stays on the first cell.
		calCalendar.setTimeInMillis(calStartDate.getTimeInMillis());

		DateWidgetDayCell dayCell;
		boolean bSelected;
		for (int i = 0; i < days.size(); i++)
		{
			final int iYear = calCalendar.get(Calendar.YEAR);
			final int iMonth = calCalendar.get(Calendar.MONTH);
			final int iDay = calCalendar.get(Calendar.DAY_OF_MONTH);
			final int iDayOfWeek = calCalendar.get(Calendar.DAY_OF_WEEK);

			dayCell = days.get(i);

			bSelected = false;
			if (bIsSelection)
				if ((iSelectedDay == iDay) && (iSelectedMonth == iMonth) && (iSelectedYear == iYear))
				{
					bSelected = true;
				}
			dayCell.setSelected(bSelected);

			// 判断是否当前日期
			boolean bToday = false;
			if (calToday.get(Calendar.YEAR) == iYear)
				if (calToday.get(Calendar.MONTH) == iMonth)
					if (calToday.get(Calendar.DAY_OF_MONTH) == iDay)
					{
						bToday = true;
						// 高亮日期传递回去
						selectDay = new StringBuilder(String.valueOf(iYear)).append("-").append(formatDate(iMonth + 1)).append("-").append(formatDate(iDay)).toString();

					}

			if (bSelected)
			{
				daySelected = dayCell;
			}
			// 更新日历单元格信息

			dayCell.setData(iYear, iMonth, iDay, bToday, iMonthViewCurrentMonth);

			// 高亮某天
			String keys = new StringBuilder(String.valueOf(iYear)).append("-").append(formatDate(iMonth + 1)).append("-").append(formatDate(iDay)).toString();
			// contains relies on FeverDateBean equality, using a bean built only from the date
			// string; state 1 marks a fever day and 0 clears the mark.
			if (mFeverDateList != null)
			{
				FeverDateBean f = new FeverDateBean();
				f.setFeverDate(keys);
				if (mFeverDateList.contains(f))
				{
					dayCell.setBgState(1);
				}
				else
				{
					dayCell.setBgState(0);
				}
			}

			// 完毕，更新日历显示外观
			dayCell.invalidate();

			// 日历日期 + 1
			calCalendar.add(Calendar.DATE, 1);
		}
		// Returns the cell matching calSelected, or null if the selection is not inside the grid.
		layContent.invalidate();
		return daySelected;
	}

	// 更新当前显示的日历月
	private void UpdateCurrentMonthDisplay()
	{
		int year = calStartDate.get(Calendar.YEAR);
		int month = calStartDate.get(Calendar.MONTH) + 1;
		// The title comes from a format resource with the year and the 1-based month.
		String topDateStr = getString(R.string.calendar_top_text_format, year, month);
		mSelectCalendarTv.setText(topDateStr);
		callGetTempuratureFeverList();
	}

	private void updateCalendarView()
	{
		// The day is set to 1 before the month so that a start cell on a late day does not roll
		// past a shorter target month: setting February while on the 30th would yield a March date
		// with a lenient Calendar.
		calStartDate.set(Calendar.DATE, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);

		UpdateStartDateForMonth();

		startDate = (Calendar) calStartDate.clone();
		endDate = getEndDate(startDate);

		updateCalendar();
	}

	private Calendar getEndDate(Calendar startDate)
	{
		Calendar endDate = (Calendar) startDate.clone();
		// 41 days after the first cell is the 42nd cell.
		endDate.add(Calendar.DATE, 41);
		return endDate;
	}

	/**
	 * 刷新日历
	 */
	private void setDefaultCalendar()
	{
		// Parse failures are only printed, and today stays selected. The grid is not moved to the
		// parsed day's month, so that day is highlighted only if it lies within today's 42-day
		// view.
		String selectDays = getIntent().getStringExtra(M_CALENDAR_SELECT_CODE);
		if (!TextUtils.isEmpty(selectDays))
		{
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date d;
			try
			{
				d = simpleDateFormat.parse(selectDays);
				calSelected.setTime(d);
				updateCalendar();
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}

	}

	private String formatDate(int date)
	{
		// Pads to two digits, so 3 becomes "03".
		return decimalFormat.format(date);
	}

	// 获取当前选中日期的前或者后一月
	private void calcBeforeMonth()
	{

		// Navigation drops the selection by setting its time to zero, and wraps the month within
		// 0..11: stepping back from 0 gives 11 of the previous year.
		calSelected.setTimeInMillis(0);
		iMonthViewCurrentMonth--;
		if (iMonthViewCurrentMonth == -1)
		{
			iMonthViewCurrentMonth = 11;
			iMonthViewCurrentYear--;
		}

		updateCalendarView();

	}

	private void calcAfterMonth()
	{

		calSelected.setTimeInMillis(0);
		iMonthViewCurrentMonth++;
		if (iMonthViewCurrentMonth == 12)
		{
			iMonthViewCurrentMonth = 0;
			iMonthViewCurrentYear++;
		}

		updateCalendarView();

	}

	private void callGetTempuratureFeverList()
	{
		// 发送网络请求获取日历对应的发烧日期
		UserInfoBean userInfo = KzyApplication.getInstance().userInfo;
		ChildrenInfoBean child = KzyApplication.getInstance().childrenInfoBean;

		// The old list is emptied before the request, while the backgrounds already drawn stay
		// until the next updateCalendar.
		if (mFeverDateList != null && mFeverDateList.size() > 0)
		{
			mFeverDateList.clear();
		}
		// Without a logged-in user no request is made, and the list stays as it was.
		if (userInfo != null)
		{
			RequestParams requestParams = new RequestParams();
			requestParams.put("token", userInfo.getTokenId());
			requestParams.put("mid", userInfo.getMid());
			if (child != null)
			{
				requestParams.put("mcid", child.getId());
			}
			else
			{
				requestParams.put("mcid", "0");
			}

			// When a bound child is present, its user id and child id replace the account's mid
			// and mcid.
			if (KzyApplication.getInstance().BindchildrenInfoBean != null)
			{
				child = KzyApplication.getInstance().BindchildrenInfoBean;
				if (child != null)
				{
					requestParams.put("mid", child.getUserId());
					requestParams.put("mcid", child.getChildId());
				}
				else
				{
					requestParams.put("mid", "0");
					requestParams.put("mcid", "0");
				}
			}
			int year = calStartDate.get(Calendar.YEAR);
			int month = calStartDate.get(Calendar.MONTH) + 1;
			int monthMaxDaysValue = calStartDate.getActualMaximum(Calendar.DAY_OF_MONTH);
			// The range covers the 1st through the last day of the shown month, read from
			// calStartDate while it is still the 1st. The month is not zero-padded, so March is
			// sent as "3" while the first day is sent as "01".
			String start = new StringBuilder(String.valueOf(year)).append("-").append(month).append("-").append("01").toString();
			String end = new StringBuilder(String.valueOf(year)).append("-").append(month).append("-").append(monthMaxDaysValue).toString();
			requestParams.put("sdate", start);
			requestParams.put("edate", end);
			requestParams.put("type", "1");

			// The callback replaces mFeverDateList and redraws the grid; a non-200 code or an
			// unsuccessful body goes to httpError or msgError and leaves the list as it was
			// cleared above.
			HttpAPI.getHistoryFeverList(requestParams, new HttpAPI.ResponseListener() {

				@Override
				public void onResponse(int httpCode, String result)
				{
					if (httpCode == 200)
					{
						FeverDateListBean feverDateListBean = ParserJson.fromJson(result, FeverDateListBean.class);
						if (feverDateListBean.isSuccess())
						{
							mFeverDateList = feverDateListBean.getData();
							updateCalendar();
						}
						else
						{
							msgError(feverDateListBean);
						}
					}
					else
					{
						httpError(httpCode, result);
					}
				}
			});

		}
	}

	// 返回结果在这里处理
	private void finishThisActivity()
	{
		// The caller receives RESULT_OK with the date under "calendar_date".
		Intent data = new Intent();
		data.putExtra("calendar_date", selectDay);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" string and returns epoch seconds by integer division of the
	 * milliseconds.
	 */
	private long getSeconds(String timeFormat)
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try
		{
			date = simpleDateFormat.parse(timeFormat);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		long seconds = date.getTime() / 1000;

		return seconds;

	}

	/**
	 * Cancel finishes without calling setResult, so the caller gets RESULT_CANCELED; OK returns
	 * selectDay, and the two arrow buttons each step one month.
	 */
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.calendar_cancel_btn:
				finish();
				break;
			case R.id.calendar_ok_btn:
				finishThisActivity();
				break;
			case R.id.calendar_before_btn:
				calcBeforeMonth();
				break;
			case R.id.calendar_after_btn:
				calcAfterMonth();
				break;
		}
	}

}
