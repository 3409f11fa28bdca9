/*
 * Shows temperature history as three weeks of daily bars for high temperature, fever duration and
 * fever count, with one conclusion text per week, and moves the 21-day window when the user
 * swipes. onCreate clears the static published lists and requests the window whose end date is
 * seven days after today. Each later swipe away from the middle pager page snaps back to it and
 * requests the window seven days earlier or later. Every request first rebuilds the working lists
 * with dated empty defaults; a successful response fills them by each entry's week-day index and
 * posts message 100 to mHandler. That handler moves mCurrentDate, copies the working lists into
 * the public static lists and asks the pager adapter to refresh, while a failed response shows a
 * toast and leaves the date and the published lists unchanged.
 */
package com.valredor.thermometer.temperature;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.valredor.thermometer.bean.BaseBean;
import com.valredor.thermometer.bean.ChildrenInfoBean;
import com.valredor.thermometer.bean.TempHistoryStatisticsBaseBean;
import com.valredor.thermometer.bean.TempHistoryStatisticsBean;
import com.valredor.thermometer.bean.UserInfoBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;
import com.valredor.thermometer.util.DateUtils;
import com.valredor.thermometer.util.LogCat;
import com.valredor.thermometer.util.MessageUtil;
import com.valredor.thermometer.widget.MyViewPager;
import com.valredor.thermometer.widget.chart.StickEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryTempStatisticsActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = HistoryTempStatisticsActivity.class.getSimpleName();
    /**
     * Together with STICK_NUMBER_PER_SCREEN this caps one response at 3 × 7 = 21 entries in
     * transferIntoStickEntityLists.
     */
    private static final int TOTAL_PAGE_NUMBERS = 3;
    private static final int STICK_NUMBER_PER_SCREEN = 7;
    private static final int RETURN_FROM_HISTORY = 1001;

    private MyViewPager mPager;
    private FragmentStatePagerAdapter mPagerAdapter;
    private TextView mLeftBtnTv;
    private TextView mTitleTv;
    private TextView mRightBtnTv;
    private Handler mHandler;
    private Button btTest;

    /**
     * These are set from the drag in onPageScrolled. last_scroll_dir is 1 when the offset grew
     * (next week), 2 when it shrank (previous week) and 0 when it stayed the same.
     * onPageScrollStateChanged resets the two booleans on every state change but keeps
     * last_scroll_dir, so onPageSelected can still read the drag's direction.
     */
    public boolean scroll_direction_left = false;
    public boolean scroll_direction_right = false;
    private boolean is_scrolling = false;
    public int last_scroll_dir = 0;
    /**
     * Holds the previous positionOffsetPixels. It is updated on every onPageScrolled call, even
     * when no drag is active, so the first comparison of a drag uses the offset from before it.
     */
    private int lastValue = -1;


    /**
     * Being static, these dates are shared by all instances and outlive them, which is why
     * load_curr_data resets mCurrentDate. mPrevDate and mNextDate hold the date of a pending
     * request until message 100 applies one.
     */
    static Date mCurrentDate = new Date();
    static Date mPrevDate;
    static Date mNextDate;

    List<TempHistoryStatisticsBean> mTempHistoryStatisticsList;

    /**
     * These are the published copies, replaced as a whole by updateStickDataSource. Because they
     * are static they keep the last shown weeks after the activity ends, so onCreate clears them
     * first.
     */
    public static List<String> mDataAnalysisReport = new ArrayList<String>();

    public static List<List<StickEntity>> mDataHighTemp = new ArrayList<List<StickEntity>>();

    public static List<List<StickEntity>> mDataFeverDuration = new ArrayList<List<StickEntity>>();

    public static List<List<StickEntity>> mDataFeverTimes = new ArrayList<List<StickEntity>>();

    /**
     * These are the working lists, rebuilt by initDateSource before each request and then filled
     * from the response. Each holds one entry per week (index 0 to 2), and each week has seven
     * daily sticks. listConclusion holds one text per week, and listMark holds 1 for each week
     * that received data and 0 otherwise.
     */
    private List<List<StickEntity>> stickListHiTemp;
    private List<List<StickEntity>> stickListFeverDuration;
    private List<List<StickEntity>> stickListFeverTimes;
    private List<String> listConclusion ;
    private List<Integer> listMark;

    /**
     * Formats request end dates as yyyy-MM-dd, the same pattern createDefaultStickEntity parses
     * them with.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    public static final float DEFAULT_FEVER_THRESHOLD_F = 99.5f;
    public static final float DEFAULT_FEVER_THRESHOLD = (float) 37.5;
    public static final float MAX_HIGH_TEMP_VALUE_F = 107.6f;
    public static final float MIN_HIGH_TEMP_VALUE_F = 89.6f;
    /**
     * These bounds are applied in transferIntoStickEntityLists, and each lower bound also becomes
     * the stick's low value.
     */
    public static final float MAX_HIGH_TEMP_VALUE = 42;
    public static final float MIN_HIGH_TEMP_VALUE = 32;
    public static final float MAX_FEVER_DURATION_VALUE = 12.0f;
    public static final float MIN_FEVER_DURATION_VALUE = 0.0f;
    public static final int MAX_FEVER_TIMES_VALUE = 10;
    public static final int MIN_FEVER_TIMES_VALUE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_history_statistics);

        // The handler must exist before load_curr_data runs, because its response posts to
        // mHandler, and before the pager listener can post to it.
        initHandler();
        initWidget();
        KzyApplication.getInstance().pushActivity(this);

        // Empties the static lists left by an earlier instance, so old weeks are not shown before
        // the first response arrives.
        clearStatisticsData();

        // Only sends the first request; the published lists stay empty until message 100 arrives.
        load_curr_data();
    }

    protected void initWidget() {
        btTest = (Button) findViewById(R.id.btn_test);
        btTest.setOnClickListener(this);

        mLeftBtnTv = (TextView) findViewById(R.id.activity_title_left_tv);
        mTitleTv = (TextView) findViewById(R.id.activity_title_tv);
        mTitleTv.setText(R.string.history_statistics_title);
        mLeftBtnTv.setOnClickListener(this);


        mPager = (MyViewPager) findViewById(R.id.pager);
        mPagerAdapter = new PictureSlidePagerAdapter(getSupportFragmentManager());

        mPager.setAdapter(mPagerAdapter);

        mPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position) {
                LogCat.e(TAG + "_onPageSelected", "position = " + position);

                // Only the middle page is kept. Landing on either neighbour jumps back to page 1
                // without animation, so both directions stay open for the next swipe, and the week
                // changes by reloading data rather than by page position.
                if (position != 1) {
                    mPager.setCurrentItem(1, false);

                    // A drag that raised the offset asks for the next window unless
                    // DateUtils.isAfterTheDay(mCurrentDate, now) holds, in which case only message
                    // 101 is posted. Direction 2 loads the previous window, and direction 0 only
                    // snaps back without loading anything.
                    if ( last_scroll_dir == 1 ) {
                        if(!DateUtils.isAfterTheDay(mCurrentDate, new Date())) {
                            load_next_data();
                        } else {
                            mHandler.sendEmptyMessage(101);
                        }
                    } else if (last_scroll_dir == 2) {
                        load_prev_data();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // Direction is sampled only while a finger drags; during settling the offset keeps
                // changing but the direction from the drag is kept. For example, a drag toward
                // page 2 moving the offset through 0, 40 and 120 px sets direction 1 at each step.
                if (is_scrolling) {
                    if (lastValue > positionOffsetPixels)
                    {
                        scroll_direction_right = true;
                        scroll_direction_left = false;
                        last_scroll_dir = 2;
                    }
                    else if (lastValue < positionOffsetPixels)
                    {
                        scroll_direction_left = true;
                        scroll_direction_right = false;
                        last_scroll_dir = 1;
                    }
                    else if (lastValue == positionOffsetPixels)
                    {
                        last_scroll_dir = 0;
                        scroll_direction_right = scroll_direction_left = false;
                    }
                }
                lastValue = positionOffsetPixels;
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // Only DRAGGING enables direction sampling; both SETTLING and IDLE turn it off.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    is_scrolling = true;
                } else {
                    is_scrolling = false;
                }

                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    Log.e("ViewPager", "LAST_SCROLL = " + last_scroll_dir);
                }

                Log.e(TAG + "onPageScrollStateChanged", "LEFT = " + scroll_direction_left + " RIGHT = " + scroll_direction_right);
                scroll_direction_right = scroll_direction_left = false;
            }
        });

        // Starts on the middle page so that either neighbour can be reached.
        mPager.setCurrentItem(1);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_title_left_tv:
                LogCat.e(TAG + "_onClick", "Left button clicked");
                finish();
                break;
            case R.id.activity_title_right_tv:
                LogCat.e(TAG + "_onClick", "Right button clicked");
                break;
            default:
                break;
        }
    }

    private void initHandler() {
        // Results from the HTTP callback reach the UI through this handler. dealMessage acts on
        // codes 100 and 102, and any other code falls to the default branch.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                dealMessage(msg);
                super.handleMessage(msg);
            }

            private void dealMessage(Message msg) {
                switch(msg.what) {
                    // This runs on the main thread because the Handler is created in onCreate. The
                    // week moves only after a successful response, so a failed request leaves
                    // mCurrentDate unchanged. arg1 -1 takes the requested previous week's date, 1
                    // the next week's unless the date is already past today, and 0 keeps the date,
                    // so a second swipe sent before the answer does not move the date twice.
                    case 100: {
                        if (msg.arg1 == -1) {
                            mCurrentDate = mPrevDate;
                        } else if (msg.arg1 == 1 && !DateUtils.isAfterTheDay(mCurrentDate, new Date())){
                            mCurrentDate = mNextDate;
                        }

                        // Before every request initDateSource leaves three weeks in
                        // stickListHiTemp, so this test passes whenever a request was sent. A
                        // successful empty response therefore still publishes the dated default
                        // weeks with their no-data texts.
                        if ( (stickListHiTemp != null) && ( stickListHiTemp.size() > 0 ) ) {
                            // Reload the data source
                            updateStickDataSource();

                            mPager.getAdapter().notifyDataSetChanged();
                        }
                    }
                    break;
                    case 102: {
                        showToast("Data Error");
                    }
                    break;

                    default:
                        break;
                }
            }
        };
    }

    private void showToast(int iContent) {
        // Resolves the resource id to its text first, so iContent must name a string resource.
        Toast.makeText(this, getResources().getString(iContent), Toast.LENGTH_SHORT).show();
    }

    private void showToast(String strContent) {
        Toast.makeText(this, strContent, Toast.LENGTH_SHORT).show();
    }

    private void updateStickDataSource() {
        // These publish copies of the working lists, so the pages keep the shown weeks when
        // initDateSource clears the working lists for the next request, also if it fails.
        mDataAnalysisReport = new ArrayList<String>(listConclusion);

        // These copies are shallow: the inner week lists are shared with the working set, which
        // later requests replace with new lists rather than edit.
        mDataHighTemp = new ArrayList<List<StickEntity>>(stickListHiTemp);

        mDataFeverDuration = new ArrayList<List<StickEntity>>(stickListFeverDuration);

        mDataFeverTimes = new ArrayList<List<StickEntity>>(stickListFeverTimes);
    }

    /**
     * get Temp History list date from server .
     */
    private void callGetTempHistoryStatisticsList(String startDate, final String endDate, final int flag) {
        UserInfoBean userInfo = KzyApplication.getInstance().userInfo;

        ChildrenInfoBean child = KzyApplication.getInstance().childrenInfoBean;

        // Resets the working lists to dated defaults for this end date before anything is sent. If
        // the request then fails, they hold empty weeks while the published copies keep what is
        // shown.
        initDateSource(endDate);

        // Drops the entries of the previous response before the new request.
        if ( mTempHistoryStatisticsList != null && mTempHistoryStatisticsList.size() > 0 ) {
            mTempHistoryStatisticsList.clear();
        }

        // Without a user nothing is sent, so no message follows and mCurrentDate stays where it
        // is.
        if (userInfo != null) {
            Log.e(TAG + "callGetTempHistoryStatisticsList", "userInfo = " + userInfo);
            Log.e(TAG + "callGetTempHistoryStatisticsList", "mid = " + userInfo.getMid());

            if (child != null) {
                Log.e(TAG + "callGetTempHistoryStatisticsList", "mcid = " + child.getId());
            }

            // mid and mcid default to the user and the selected child, and mcid is "0" when no
            // child is selected.
            RequestParams rp = new RequestParams();
            rp.put("token", userInfo.getTokenId());
            rp.put("mid", userInfo.getMid());

            if (child != null)
                rp.put("mcid", child.getId());
            else
                rp.put("mcid", "0");

            // set the bind child ,replace the CM userId
            if (KzyApplication.getInstance().BindchildrenInfoBean != null) {
                // When a bound child is set, its user id and child id replace both values put
                // above.
                child = KzyApplication.getInstance().BindchildrenInfoBean;
                if (child != null) {
                    rp.put("mid", child.getUserId());
                    rp.put("mcid", child.getChildId());
                } else {
                    rp.put("mid", "0");
                    rp.put("mcid", "0");
                }
            }

            // All three load methods pass an empty start date. The end date is also what
            // initDateSource uses to date the default sticks.
            rp.put("sdate", startDate);
            rp.put("edate", endDate);
            rp.put("type", "0");

            Log.e(TAG + "callGetTempHistoryStatisticsList", "sdate = " + startDate);
            Log.e(TAG + "callGetTempHistoryStatisticsList", "edate = " + endDate);
            Log.e(TAG + "callGetTempHistoryStatisticsList", "type = " + "0");

            HttpAPI.getTempHistoryStatisticsList(rp, new HttpAPI.ResponseListener() {

                @Override
                public void onResponse(int httpCode, String result) {
                    LogCat.e(TAG + "_onResponse", "result = " + result);
                    // A non-200 status goes to httpError and a 200 with a failing body goes to
                    // msgError. Neither posts to mHandler, so the date and the published lists
                    // stay as they were.
                    if (httpCode == 200) {

                        TempHistoryStatisticsBaseBean tempHistoryStatisticsListBean = ParserJson.fromJson(result, TempHistoryStatisticsBaseBean.class);
                        if (tempHistoryStatisticsListBean.isSuccess()) {
                            mTempHistoryStatisticsList = tempHistoryStatisticsListBean.getData();

                            printSuccessResult(mTempHistoryStatisticsList);

                            // Fills the working lists before the message is posted, so the handler
                            // publishes complete data.
                            transferIntoStickEntityLists(endDate, mTempHistoryStatisticsList);

                            Message msg = new Message();
                            msg.what = 100;
                            msg.arg1 = flag; // Query data parameter-----1 right, 0 current week, -1 left

                            mHandler.sendMessage(msg);
                        } else {
                            msgError(tempHistoryStatisticsListBean);
                        }
                    } else {
                        httpError(httpCode, result);
                    }
                }
            });
        }
    }

    /**
     * Clears the current static lists in place; updateStickDataSource later replaces them with new
     * lists.
     */
    private void clearStatisticsData() {
        if (mDataAnalysisReport != null) {
            mDataAnalysisReport.clear();
        }

        if (mDataHighTemp != null) {
            mDataHighTemp.clear();
        }

        if (mDataFeverDuration != null) {
            mDataFeverDuration.clear();
        }

        if (mDataFeverTimes != null) {
            mDataFeverTimes.clear();
        }

    }

    private void load_curr_data() {
        LogCat.e(TAG + "_test_load_curr_data", "Load Curr Data");

        mCurrentDate = new Date();
        // The first window ends a week after today, so its default sticks run from 13 days before
        // today (7 − 20) to 7 days after.
        mCurrentDate = DateUtils.addDays(mCurrentDate, 7);

        callGetTempHistoryStatisticsList("", sdf.format(mCurrentDate), 0);
    }

    private void load_prev_data() {
        LogCat.e(TAG + "_test_load_prev_data", "Load Prev Data");

        // Computed from the current date but kept aside; message 100 with arg1 −1 makes it current
        // only when the response succeeds.
        mPrevDate = DateUtils.addDays(mCurrentDate, -7);

        callGetTempHistoryStatisticsList("", sdf.format(mPrevDate), -1);
    }

    private void load_next_data() {
        LogCat.e(TAG + "_test_load_next_data", "Load Next Data");

        // Kept aside like mPrevDate; the handler applies it only on success and only while
        // mCurrentDate is not past today.
        mNextDate = DateUtils.addDays(mCurrentDate, 7);

        callGetTempHistoryStatisticsList("", sdf.format(mNextDate), 1);
    }

    /**
     * Logs each received entry's fields under a running index; a null list logs nothing.
     */
    private void printSuccessResult(List<TempHistoryStatisticsBean> list) {
        if (list != null) {
            int count = 0;
            for (TempHistoryStatisticsBean temp : list) {
                LogCat.e(TAG + "_printSuccessResult", "------ " + count++ + "------");
                LogCat.e(TAG + "_printSuccessResult", "id = " + temp.getId());
                LogCat.e(TAG + "_printSuccessResult", "highTemperature = " + temp.getHighTemperature());
                LogCat.e(TAG + "_printSuccessResult", "feverDuration = " + temp.getFeverDuration());
                LogCat.e(TAG + "_printSuccessResult", "feverTimes = " + temp.getFeverTimes());
                LogCat.e(TAG + "_printSuccessResult", "feverConclusion = " + temp.getFeverConclusion());
                LogCat.e(TAG + "_printSuccessResult", "feverDate = " + temp.getFeverDate());
                LogCat.e(TAG + "_printSuccessResult", "date = " + temp.getDate());
                LogCat.e(TAG + "_printSuccessResult", "sdate = " + temp.getSdate());
                LogCat.e(TAG + "_printSuccessResult", "edate = " + temp.getEdate());
                LogCat.e(TAG + "_printSuccessResult", "index = " + temp.getIndex());
            }
        }
    }

    /**
     * Replaces each working list with fresh defaults for endDate: three weeks of seven sticks,
     * three no-data texts and three zero marks. It runs before the request and again inside
     * transferIntoStickEntityLists, so each response is laid over clean defaults.
     */
    private void initDateSource(String endDate) {
        // Initialize the date source
        if ( stickListHiTemp == null ) {
            stickListHiTemp = createDefaultDataSet(endDate);
        } else {
            // clear() empties only the working list; updateStickDataSource published a copy, and
            // the new default list is a separate object.
            stickListHiTemp.clear();
            stickListHiTemp = createDefaultDataSet(endDate);
        }

        if ( stickListFeverDuration == null ) {
            stickListFeverDuration = createDefaultDataSet(endDate);
        } else {
            stickListFeverDuration.clear();
            stickListFeverDuration = createDefaultDataSet(endDate);
        }

        if ( stickListFeverTimes == null ) {
            stickListFeverTimes = createDefaultDataSet(endDate);
        } else {
            stickListFeverTimes.clear();
            stickListFeverTimes = createDefaultDataSet(endDate);
        }

        if ( listConclusion == null ) {
            listConclusion = createDefaultAnalysisDataSet();
        } else {
            listConclusion.clear();
            listConclusion = createDefaultAnalysisDataSet();
        }

        if ( listMark == null ) {
            listMark = createDefaultMark();
        } else {
            listMark.clear();
            listMark = createDefaultMark();
        }
    }

    private void transferIntoStickEntityLists(String endDate, List<TempHistoryStatisticsBean> list) {
        // Loop for all single stick entity data
        if ( (list == null) || (list.size() == 0) ) return;

        initDateSource(endDate);

        LogCat.e(TAG, "Total data = " + list.size());
        int count = 0;

        for ( TempHistoryStatisticsBean temp : list ) {
            // Because of ++count, the 22nd entry is the first one rejected. The method then
            // returns and keeps the 21 entries already placed.
            if ( ++count <= (TOTAL_PAGE_NUMBERS * STICK_NUMBER_PER_SCREEN) ) {
                StickEntity entityHiTemp;
                StickEntity entityFeverDuration;
                StickEntity entityFeverTimes;
                String strFeverConclusion;

                // index must have the form week-day, with week 1 to 3 and day 1 to 7. For example,
                // "2-5" fills list index 1 at position 4. Numbers outside these ranges make the
                // list's set throw IndexOutOfBoundsException, and non-numeric parts make
                // Integer.valueOf throw NumberFormatException.
                String[] indexParts = temp.getIndex().split("-");
                int iWeek = Integer.valueOf(indexParts[0]);
                int iDay = Integer.valueOf(indexParts[1]);

                String[] dateParts = temp.getDate().split("-");
                int newDate;
                String newDateStr = "";

                // Joining the dash-separated parts turns yyyy-MM-dd into the integer yyyyMMdd, the
                // same form the default sticks use.
                for (String str : dateParts) {
                    newDateStr = newDateStr.concat(str);
                }

                newDate = Integer.valueOf(newDateStr.trim());

                // Set date information
                entityHiTemp = new StickEntity();
                entityHiTemp.setDate(newDate);

                // Process high-temperature value
                float valHiTemp = temp.getHighTemperature();

                // Only the lower bound is applied here. Values under 32 become 32, values above 42
                // pass unchanged, and NaN also passes because both comparisons are false.
                if (!(valHiTemp > MAX_HIGH_TEMP_VALUE) ) {
                    if (valHiTemp < MIN_HIGH_TEMP_VALUE) {
                        valHiTemp = MIN_HIGH_TEMP_VALUE;
                    }
                }

                entityHiTemp.setHigh(valHiTemp);
                entityHiTemp.setLow(MIN_HIGH_TEMP_VALUE);

                // Set date information
                entityFeverDuration = new StickEntity();
                entityFeverDuration.setDate(newDate);

                // Process fever-duration value
                float valFeverDuration = temp.getFeverDuration();

                // Clamped to 0 to 12 on both sides, so 15.5 becomes 12.0 and −1 becomes 0.0.
                if (valFeverDuration > MAX_FEVER_DURATION_VALUE) {
                    valFeverDuration = MAX_FEVER_DURATION_VALUE;
                } else if (valFeverDuration < MIN_FEVER_DURATION_VALUE) {
                    valFeverDuration = MIN_FEVER_DURATION_VALUE;
                }

                entityFeverDuration.setHigh(valFeverDuration);
                entityFeverDuration.setLow(MIN_FEVER_DURATION_VALUE);

                // Set date information
                entityFeverTimes = new StickEntity();
                entityFeverTimes.setDate(newDate);

                // Process fever-times value
                float valFeverTimes = temp.getFeverTimes();

                // This check runs before the clamp, so 256 ends as 0.01 instead of being capped to
                // 10.
                if (valFeverTimes == 256.0f) {
                    valFeverTimes = 0.01f;
                }

                if (valFeverTimes > MAX_FEVER_TIMES_VALUE) {
                    valFeverTimes = MAX_FEVER_TIMES_VALUE;
                } else if (valFeverTimes < MIN_FEVER_TIMES_VALUE) {
                    valFeverTimes = MIN_FEVER_TIMES_VALUE;
                }

                entityFeverTimes.setHigh(valFeverTimes);
                entityFeverTimes.setLow(MIN_FEVER_TIMES_VALUE);

                // Process string information
                strFeverConclusion = temp.getFeverConclusion();

                // When a week has several entries, the last entry's conclusion wins; the mark
                // records that the week received any entry at all.
                listMark.set(iWeek - 1, 1);

                listConclusion.set(iWeek - 1, strFeverConclusion);

                List<StickEntity> targetWeekHiTemp = stickListHiTemp.get(iWeek - 1);
                // Default weeks are never null, so the stick always replaces the default at day
                // index iDay − 1.
                if (targetWeekHiTemp != null) {
                    targetWeekHiTemp.set(iDay - 1, entityHiTemp);
                }

                List<StickEntity> targetWeekFeverDuration = stickListFeverDuration.get(iWeek - 1);
                if (targetWeekFeverDuration != null) {
                    targetWeekFeverDuration.set(iDay - 1, entityFeverDuration);
                }

                List<StickEntity> targetWeekFeverTimes = stickListFeverTimes.get(iWeek - 1);
                if (targetWeekFeverTimes != null) {
                    targetWeekFeverTimes.set(iDay - 1, entityFeverTimes);
                }
            } else {
                LogCat.e(TAG, "Data set Buffer is full");
                return;
            }
        }
    }

    private StickEntity createDefaultStickEntity(String endDate, int page, int datePos){
        SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");

        // endDate must use the yyyy-MM-dd pattern that sdf formats with.
        Date dtEnd = DateUtils.getDateFromString(sdf0, endDate);

        StickEntity entity = new StickEntity();

        int iDate;
        // The offset page * 7 − 20 + datePos runs from −20 to 0 days. Page 0, position 0 is 20
        // days before endDate, and page 2, position 6 is endDate itself, so page 2 holds the last
        // seven days.
        String strDate = sdf1.format(DateUtils.addDays(dtEnd, (page * 7 - 20 + datePos)));
        iDate = Integer.valueOf(strDate);

        // Only positions 0, 3 and 6 carry a date label
        if (datePos == 0 || datePos == 3 || datePos == 6) {
            entity.setDate(iDate);
        } else {
            entity.setDate(20150000);
        }

        // The height stays 0 unless a response entry replaces this stick.
        entity.setHigh(0);

        return entity;
    }

    private List<StickEntity> createDefaultStickList(String endDate, int page) {
        List<StickEntity> stickList = new ArrayList<StickEntity>();

        for (int i = 0; i < 7; i++) {
            stickList.add(createDefaultStickEntity(endDate, page, i));
        }

        return stickList;
    }

    private List<List<StickEntity>> createDefaultDataSet(String endDate) {
        List<List<StickEntity>> dataSet = new ArrayList<List<StickEntity>>();

        for (int i = 0; i < 3; i++) {
            dataSet.add(createDefaultStickList(endDate, i));
        }

        return dataSet;
    }

    private List<String> createDefaultAnalysisDataSet() {
        List<String> dataSet = new ArrayList<String>();

        for (int i = 0; i < 3; i++) {
            // Each week starts with the no-data text and keeps it when the response has no entry
            // for that week.
            dataSet.add(getString(R.string.history_statistics_no_data));
        }

        return dataSet;
    }

    private List<Integer> createDefaultMark() {
        List<Integer> dataSet = new ArrayList<Integer>();

        for (int i = 0; i < 3; i++) {
            // 0 means no entry arrived for the week; transferIntoStickEntityLists sets it to 1.
            dataSet.add(0);
        }

        return dataSet;
    }

    /**
     * Http connect errcode hint Show.
     *
     * @param httpCode
     *            (the http status, not 200)
     * @param json
     *            (the server return json)
     */
    protected void httpError(int httpCode, String json) {
        // The toast shows the same generic network-error text for every status code; only the
        // status code is logged.
        LogCat.e("BaseActivity", "httpCode = " + httpCode);
        toastPrintShort(this, getString(R.string.network_error));
    }

    /**
     * Msg errcode hint Show.
     *
     * @param baseBean
     *            (the MetaBean)
     */
    protected void msgError(BaseBean baseBean) {
        String code = null;
        if (baseBean != null) {
            // The text for the response code comes from BaseBean.getCodeByName, and a null bean
            // falls back to the network-error text.
            code = baseBean.getCodeByName(this);
        } else {
            code = getString(R.string.network_error);
        }

        // Code 101 also broadcasts the token-timeout action, and the toast follows in either case.
        if (baseBean != null && baseBean.getCode() == 101) { // token expired
            Intent intent = new Intent("com.valredor.thermometer.ble.android.ACTION_TOKEN_TIMEOUT");
            sendBroadcast(intent);
        }

        toastPrintShort(this, code);
    }

    /**
     * Static so it can be called with any Context; it delegates to MessageUtil with the short
     * duration.
     */
    protected static void toastPrintShort(Context mContext, String msg) {
        MessageUtil.toastPrint(mContext, msg, Toast.LENGTH_SHORT);
    }
}
