/*
 * Builds one page of the weekly temperature statistics: a stick chart of daily high temperatures,
 * a line chart of fever duration and a stick chart of fever counts, plus a text report for the
 * same seven days. onCreate must run first, because it reads the page index from the arguments and
 * measures the display. onCreateView then picks that page's lists and report from static fields of
 * HistoryTempStatisticsActivity, or from placeholders, and hands them to initStickCharts. When the
 * saved unit preference is Fahrenheit, the high-temperature sticks and every "number℃" in the
 * report are converted before display.
 */
package com.valredor.thermometer.temperature;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.util.DateUtils;
import com.valredor.thermometer.util.SpUtil;
import com.valredor.thermometer.widget.chart.GridChart;
import com.valredor.thermometer.widget.chart.StickEntity;
import com.valredor.thermometer.widget.chart.XLineChart;
import com.valredor.thermometer.widget.chart.XStickChart;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class PictureSlideFragment extends Fragment implements View.OnClickListener
{
    private static final String TAG = PictureSlideFragment.class.getSimpleName();
    
    private static final int STICK_NUMBER_PER_SCREEN = 7;
    
    private static final String DISPLAY_RESOLUTION_1080P = "1080";
    
    private static final String DISPLAY_RESOLUTION_720P = "720";
      
    /**
     * Page index, read from the "index" argument in onCreate, or 1 when there are no arguments. It
     * selects entries of the activity's per-page lists and shifts the date label.
     */
    private int mIndex;
    
    private TextView mTvIndex;
    
    private TextView mTvTempUnit;
    
    private View mainView;
    
    private XStickChart mStickChartHighTemp;
    
    private XLineChart mStickChartFeverDuration;
    
    private XStickChart mStickChartFeverTimes;
    
    /**数据源**/
    private List<StickEntity> mStickDataSourceHighTemp;
    
    private List<StickEntity> mStickDataSourceFeverDuration;
    
    private List<StickEntity> mStickDataSourceFeverTimes;
    
    private TextView mTvStatisTimeShift;
    
    private String mDataSourceAnalysisReport;
    
    private TextView mAnalysisReport;
    
    /**各统计图的约束范围**/
    private float mMaxValueOfHighTemp = 0;
    
    private float mMaxValueOfFeverDuration = 0;
    
    private float mMaxValueOfFeverTimes = 0;
    
    /**屏幕分辨率，格式为 宽*高**/
    private String mDisplayResolution;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.temperature_statistics_fragment, container, false);
    	// Returning null here skips all view lookups and chart setup, so nothing below runs
    	// without an inflated layout.
    	if(null == mainView)
    		return null;
    	
        mTvIndex = (TextView)mainView.findViewById(R.id.tv_index);
        if(null != mTvIndex)
        {
        	mTvIndex.setText(String.valueOf(mIndex));
        }
        
        mTvTempUnit = (TextView) mainView.findViewById(R.id.tv_title_high_temp_unit);
        // 0 means Celsius and 1 means Fahrenheit. Any other value leaves the unit label as the
        // layout defines it and, further down, leaves the high-temperature list unset until the
        // empty check replaces it with placeholders.
        int iTempUnit = SpUtil.getIntSp(getActivity(), SpUtil.KZY_SHARE_TEMP_UNIT);
        if(0 == iTempUnit) //摄氏度
        {
        	mTvTempUnit.setText("(℃)");
        }
        else if(1 == iTempUnit) //华氏度
        {
        	mTvTempUnit.setText("(℉)");
        }
        
        mTvStatisTimeShift = (TextView)mainView.findViewById(R.id.tv_statis_time_shift);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        // The label covers the seven days of page mIndex: page 2 ends on mCurrentDate, page 1 seven
        // days and page 0 fourteen days before. For example, if mCurrentDate is day 20, page 1
        // reads day 7--day 13.
        Date curDate  = DateUtils.addDays(HistoryTempStatisticsActivity.mCurrentDate, 7 * mIndex - 14);
        Date preSevenDate=DateUtils.addDays(curDate, -6);  
        String strTimeShift = sdf.format(preSevenDate).concat("--").concat(sdf.format(curDate));
        mTvStatisTimeShift.setText(strTimeShift);
        
        mAnalysisReport = (TextView)mainView.findViewById(R.id.tv_analysis_report);
        // Only the high-temperature list decides between "no data" and real data. On the real-data
        // path, the report, fever-duration and fever-times lists must each hold an entry at
        // mIndex.
        if(HistoryTempStatisticsActivity.mDataHighTemp == null || HistoryTempStatisticsActivity.mDataHighTemp.size() == 0)
        {
        	mDataSourceAnalysisReport = getString(R.string.history_statistics_no_data);
        	mStickDataSourceHighTemp = initDefaultDataSource();
    		mStickDataSourceFeverDuration = initDefaultDataSource();
    		mStickDataSourceFeverTimes = initDefaultDataSource();
        }
        else
        {
	        // The report for this page is taken as stored (in Celsius) and is converted only in
	        // the Fahrenheit branch below.
	        mDataSourceAnalysisReport = HistoryTempStatisticsActivity.mDataAnalysisReport.get(mIndex);
	        /**如果当前单位是华氏度，则分析报告需转换成华氏度再显示**/
			if(0 == iTempUnit) //摄氏度
			{
				mStickDataSourceHighTemp = HistoryTempStatisticsActivity.mDataHighTemp.get(mIndex);
			}
			else if(1 == iTempUnit) //华氏度，需要将报告中温度的摄氏度转换成华氏度，并且需要将数据源转换成华氏度
			{
				mDataSourceAnalysisReport = convertReportStrFromCToF(mDataSourceAnalysisReport);
				mStickDataSourceHighTemp = convertFromCToF(HistoryTempStatisticsActivity.mDataHighTemp.get(mIndex));
			}
			// Fever duration and fever counts are used as stored in both units; only temperatures
			// are converted.
			mStickDataSourceFeverDuration = HistoryTempStatisticsActivity.mDataFeverDuration.get(mIndex);
			mStickDataSourceFeverTimes = HistoryTempStatisticsActivity.mDataFeverTimes.get(mIndex);
			
			// Any list that is still null or empty, including the null that convertFromCToF
			// returns for empty input, becomes seven zero placeholders so each chart still draws
			// seven slots.
			if(mStickDataSourceHighTemp == null || mStickDataSourceHighTemp.size() == 0)
	        	mStickDataSourceHighTemp = initDefaultDataSource();
			if(null == mStickDataSourceFeverDuration || mStickDataSourceFeverDuration.size() == 0)
				mStickDataSourceFeverDuration = initDefaultDataSource();
			if(null == mStickDataSourceFeverTimes || mStickDataSourceFeverTimes.size() == 0)
				mStickDataSourceFeverTimes = initDefaultDataSource();
        }
        
        /**计算三种统计图的最大值，最大值为7天数据中最大值的约束范围**/
        mMaxValueOfHighTemp = calMaxValue(mStickDataSourceHighTemp, 1.4f);
        // Each bound is 1.4 times the largest "high" value in the list. For example, highs of 38
        // and 39.5 give 39.5 * 1.4 = 55.3, and placeholder lists give 0.
        mMaxValueOfFeverDuration = calMaxValue(mStickDataSourceFeverDuration, 1.4f);
        mMaxValueOfFeverTimes = calMaxValue(mStickDataSourceFeverTimes, 1.4f);
        
        // Semicolons in the report become line breaks, so a report of "a;b" shows as two lines.
        mAnalysisReport.setText(formatReportString(mDataSourceAnalysisReport));
        
        // Must come after the three data sources are set, because the charts receive these lists
        // directly.
        initStickCharts();
        
        return mainView;
    }
    
    /**
     * Builds a new list with the same dates and with high and low mapped by F = C * 1.8 + 32. For
     * example, a high of 37.5 becomes 99.5; the input entries are not modified.
     */
    private List<StickEntity> convertFromCToF(List<StickEntity> tempListInCelsius)
    {
    	List<StickEntity> tempListFahrenheit = new ArrayList<StickEntity>();
    	
    	// A null or empty input gives null rather than an empty list, and the caller then falls
    	// back to placeholders.
    	if(null == tempListInCelsius || 0 == tempListInCelsius.size()) //原始摄氏度数据异常则直接返回空
    		return null;
    	
    	for(StickEntity entity: tempListInCelsius)
    	{
    		StickEntity entityF = new StickEntity();
    		entityF.setDate(entity.getDate());
    		
    		float HighF = (float)(entity.getHigh()*1.8 + 32);
    		float LowF = (float)(entity.getLow()*1.8 + 32);
    		
    		entityF.setHigh(HighF);
    		entityF.setLow(LowF);
    		
    		tempListFahrenheit.add(entityF);
    	}
    	
    	return tempListFahrenheit;
    }
    
    /**
     * The source must be non-null; each ';' becomes '\n'.
     */
    private String formatReportString(String source)
    {
    	String target = source.replace(";", "\n");
    	return target;
    }
    
    /**
     * 计算7天范围内数据的最大值，目的是根据其数值约束图表
     * @param list 7天统计数据的集合
     * @param zoomRatioInHeight 约束范围与最大值的比例，举例：如果约束范围是最大值的1.2倍，所以此参数为1.2
     * @return 约束范围值
     */
    private float calMaxValue(List<StickEntity> list, float zoomRatioInHeight)
    {
    	float maxVal = 0;
    	if(null == list || 0 == list.size())
    		return maxVal;
    	
    	for(StickEntity entity: list)
    	{
    		// Only getHigh() is compared, and the running maximum starts at 0, so all-negative
    		// data also yields 0.
    		float val = (float) entity.getHigh();
    		if(val > maxVal)
    			maxVal = val;
    	}
    	
    	return maxVal*zoomRatioInHeight;
    }
    
    /**
     * Produces STICK_NUMBER_PER_SCREEN entries that all have the same fixed date and a high of 0.
     * This keeps the chart at seven slots when a page has no data.
     */
    private List<StickEntity> initDefaultDataSource()
    {
    	List<StickEntity> slist = new ArrayList<StickEntity>();
    	
    	for(int i=0; i<STICK_NUMBER_PER_SCREEN; i++)
		{
			StickEntity entity = new StickEntity();
			entity.setDate(Integer.valueOf("20150000"));
			entity.setHigh(0);
			slist.add(entity);
		}
    	
    	return slist;
    }
    
    /**
     * The index travels through the fragment's arguments Bundle under "index", so it is still
     * available after the system recreates the fragment.
     */
    public static PictureSlideFragment newInstance(int index)
    {
        PictureSlideFragment f = new PictureSlideFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) 
        	mIndex = getArguments().getInt("index");
        else
        	mIndex = 1;
        // Measured here, before onCreateView, because initStickCharts checks this string for every
        // chart. If measuring fails, the string is empty and no font-size branch matches.
        mDisplayResolution = getDisplayResolution();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v)
    {
        v.getId();
    }
	
	/**
	 * Configures all three charts from the data sources and the resolution string. Each chart gets
	 * seven slots, and the number of latitude lines equals the number of Y titles its
	 * updateTitleY_* method supplies (8, 6 and 8).
	 */
	private void initStickCharts()
	{
		mStickChartHighTemp = (XStickChart)mainView.findViewById(R.id.stickchart_high_temp);
		mStickChartHighTemp.setBackgroudColor(Color.WHITE);
		mStickChartHighTemp.setAxisXColor(Color.GRAY);
		mStickChartHighTemp.setAxisYColor(Color.WHITE);
		mStickChartHighTemp.setLatitudeColor(Color.GRAY);
		mStickChartHighTemp.setLongitudeColor(Color.GRAY);
		// The match is by substring, so "1080*1920" and "1920*1080" both take the 1080 branch, and
		// "720*1280" takes the 720 branch. Any other resolution keeps the chart's own default font
		// sizes.
		if(mDisplayResolution.contains(DISPLAY_RESOLUTION_1080P))
		{
			mStickChartHighTemp.setLatitudeFontSize(28);
			mStickChartHighTemp.setLongtitudeFontSize(32);
			mStickChartHighTemp.setmTipFontSize(36);
		}
		else if(mDisplayResolution.contains(DISPLAY_RESOLUTION_720P))
		{
			mStickChartHighTemp.setLatitudeFontSize(20);
			mStickChartHighTemp.setLongtitudeFontSize(22);
			mStickChartHighTemp.setmTipFontSize(25);
		}
		mStickChartHighTemp.setBorderColor(Color.WHITE);
		mStickChartHighTemp.setLongtitudeFontColor(Color.BLACK);
		mStickChartHighTemp.setLatitudeFontColor(Color.GRAY);
		mStickChartHighTemp.setStickFillColor(getResources().getColor(R.color.statis_stick_red));
		mStickChartHighTemp.setAxisMarginTop(5);
		mStickChartHighTemp.setAxisMarginRight(1);
		mStickChartHighTemp.setMaxStickDataNum(STICK_NUMBER_PER_SCREEN);
		mStickChartHighTemp.setLatitudeNum(8);     //Y纵轴上刻度 
		mStickChartHighTemp.setLongtitudeNum(STICK_NUMBER_PER_SCREEN); //X横轴上柱子
		mStickChartHighTemp.setDisplayAxisXTitle(true);
		mStickChartHighTemp.setDisplayAxisYTitle(true);
		mStickChartHighTemp.setDisplayLatitude(true);
		mStickChartHighTemp.setDisplayLongitude(false);
		mStickChartHighTemp.setDisplayCrossXOnTouch(false);
		mStickChartHighTemp.setDisplayCrossYOnTouch(false);
		mStickChartHighTemp.setStickData(mStickDataSourceHighTemp);
		mStickChartHighTemp.setTipsBackground(R.drawable.stickchart_tips_red_bg);
		
		// The unit preference is read again here and must match the value used in onCreateView, so
		// that the axis scale agrees with how the sticks were converted.
		int iTempUnit = SpUtil.getIntSp(getActivity(), SpUtil.KZY_SHARE_TEMP_UNIT);
		if(0 == iTempUnit) //摄氏度
		{
			mStickChartHighTemp.setMaxValue(46);
			mStickChartHighTemp.setMinValue(32);
			mStickChartHighTemp.setThresholdValue(37.5F);
			updateTitleY_1(mStickChartHighTemp);
		}
		else if(1 == iTempUnit) //华氏度
		{
			// In Fahrenheit mode, the range, threshold and axis labels are set on the Fahrenheit
			// scale, matching sticks already converted by convertFromCToF.
			mStickChartHighTemp.setMaxValue(114.799995F);
			mStickChartHighTemp.setMinValue(89.6F);
			mStickChartHighTemp.setThresholdValue(99.5F);
			updateTitleY_1_F(mStickChartHighTemp);
		}
		
		mStickChartFeverDuration = (XLineChart)mainView.findViewById(R.id.stickchart_fever_duration);
		mStickChartFeverDuration.setBackgroudColor(Color.WHITE);
		mStickChartFeverDuration.setAxisXColor(Color.GRAY);
		mStickChartFeverDuration.setAxisYColor(Color.WHITE);
		mStickChartFeverDuration.setLatitudeColor(Color.GRAY);
		mStickChartFeverDuration.setLongitudeColor(Color.GRAY);
		if(mDisplayResolution.contains(DISPLAY_RESOLUTION_1080P))
		{
			mStickChartFeverDuration.setLatitudeFontSize(28);
			mStickChartFeverDuration.setLongtitudeFontSize(32);
			mStickChartFeverDuration.setmTipFontSize(36);
		}
		else if(mDisplayResolution.contains(DISPLAY_RESOLUTION_720P))
		{
			mStickChartFeverDuration.setLatitudeFontSize(20);
			mStickChartFeverDuration.setLongtitudeFontSize(22);
			mStickChartFeverDuration.setmTipFontSize(25);
		}
		mStickChartFeverDuration.setBorderColor(Color.WHITE);
		mStickChartFeverDuration.setLongtitudeFontColor(Color.BLACK);
		mStickChartFeverDuration.setLatitudeFontColor(Color.GRAY);
		mStickChartFeverDuration.setStickFillColor(getResources().getColor(R.color.statis_stick_orange));
		mStickChartFeverDuration.setAxisMarginTop(5);
		mStickChartFeverDuration.setAxisMarginRight(1);
		mStickChartFeverDuration.setMaxStickDataNum(STICK_NUMBER_PER_SCREEN);
		mStickChartFeverDuration.setLatitudeNum(6);
		mStickChartFeverDuration.setLongtitudeNum(STICK_NUMBER_PER_SCREEN);
		mStickChartFeverDuration.setDisplayAxisXTitle(true);
		mStickChartFeverDuration.setDisplayAxisYTitle(true);
		mStickChartFeverDuration.setDisplayLatitude(true);
		mStickChartFeverDuration.setDisplayLongitude(false);
		mStickChartFeverDuration.setDisplayCrossXOnTouch(false);
		mStickChartFeverDuration.setDisplayCrossYOnTouch(false);
		mStickChartFeverDuration.setStickData(mStickDataSourceFeverDuration);
		mStickChartFeverDuration.setMaxValue(15);
		mStickChartFeverDuration.setMinValue(0);
		mStickChartFeverDuration.setTipsBackground(R.drawable.stickchart_tips_orange_bg);
		updateTitleY_2(mStickChartFeverDuration);
		// Pairs the value string "0.01" with a localized text for this chart's tip.
		mStickChartFeverDuration.setTipSpeciallyTreatedValue("0.01");
		mStickChartFeverDuration.setTipSpecialText(getResources().getString(R.string.history_statistics_less_than_5_minutes));
		
		mStickChartFeverTimes = (XStickChart)mainView.findViewById(R.id.stickchart_fever_times);
		mStickChartFeverTimes.setBackgroudColor(Color.WHITE);
		mStickChartFeverTimes.setAxisXColor(Color.GRAY);
		mStickChartFeverTimes.setAxisYColor(Color.WHITE);
		mStickChartFeverTimes.setLatitudeColor(Color.GRAY);
		mStickChartFeverTimes.setLongitudeColor(Color.GRAY);
		if(mDisplayResolution.contains(DISPLAY_RESOLUTION_1080P))
		{
			mStickChartFeverTimes.setLatitudeFontSize(28);
			mStickChartFeverTimes.setLongtitudeFontSize(32);
			mStickChartFeverTimes.setmTipFontSize(36);
		}
		else if(mDisplayResolution.contains(DISPLAY_RESOLUTION_720P))
		{
			mStickChartFeverTimes.setLatitudeFontSize(20);
			mStickChartFeverTimes.setLongtitudeFontSize(22);
			mStickChartFeverTimes.setmTipFontSize(25);
		}
		mStickChartFeverTimes.setBorderColor(Color.WHITE);
		mStickChartFeverTimes.setLongtitudeFontColor(Color.BLACK);
		mStickChartFeverTimes.setLatitudeFontColor(Color.GRAY);
		mStickChartFeverTimes.setStickFillColor(getResources().getColor(R.color.statis_stick_green));
		mStickChartFeverTimes.setAxisMarginTop(5);
		mStickChartFeverTimes.setAxisMarginRight(1);
		mStickChartFeverTimes.setMaxStickDataNum(STICK_NUMBER_PER_SCREEN);
		mStickChartFeverTimes.setLatitudeNum(8);
		mStickChartFeverTimes.setLongtitudeNum(STICK_NUMBER_PER_SCREEN);
		mStickChartFeverTimes.setDisplayAxisXTitle(true);
		mStickChartFeverTimes.setDisplayAxisYTitle(true);
		mStickChartFeverTimes.setDisplayLatitude(true);
		mStickChartFeverTimes.setDisplayLongitude(false);
		mStickChartFeverTimes.setDisplayCrossXOnTouch(false);
		mStickChartFeverTimes.setDisplayCrossYOnTouch(false);
		mStickChartFeverTimes.setStickData(mStickDataSourceFeverTimes);
		mStickChartFeverTimes.setMaxValue(14);
		mStickChartFeverTimes.setMinValue(0);
		mStickChartFeverTimes.setThresholdValue(0); //体温发烧阈值,不设置，全部绿色
		mStickChartFeverTimes.setTipsBackground(R.drawable.stickchart_tips_green_bg);
		// Fever counts are whole numbers, so the tip is set to integer display.
		mStickChartFeverTimes.setTipIsInteger(true);
		updateTitleY_3(mStickChartFeverTimes);
		mStickChartFeverTimes.setTipSpeciallyTreatedValue("0.01");
		mStickChartFeverTimes.setTipSpecialText(getResources().getString(R.string.history_statistics_not_applicable));
	}

	/**
	 * Eight titles match setLatitudeNum(8): six labels from 32 to 42 in steps of 2, then two blank
	 * entries. The leading spaces keep the labels the same width.
	 */
	private void updateTitleY_1(GridChart gridChart)
	{
		List<String> ytitle = new ArrayList<String>();
		
		ytitle.add("  32");
		ytitle.add("  34");
		ytitle.add("  36");
		ytitle.add("  38");
		ytitle.add("  40");
		ytitle.add("  42");
		ytitle.add("    ");
		ytitle.add("    ");
		
		gridChart.setAxisYTitles(ytitle);
		gridChart.invalidate();
	}
	
	/**
	 * Each label is the matching Celsius label from updateTitleY_1 passed through * 1.8 + 32 (for
	 * example, 36 becomes 96.8), so a step of 2 ℃ becomes a step of 3.6 ℉.
	 */
	private void updateTitleY_1_F(GridChart gridChart)
	{
		List<String> ytitle = new ArrayList<String>();
		
		ytitle.add(" 89.6");   //用空格补齐刻度宽度
		ytitle.add(" 93.2");
		ytitle.add(" 96.8");
		ytitle.add("100.4");
		ytitle.add("104.0");
		ytitle.add("107.6");
		ytitle.add("  ");
		ytitle.add("  ");
			
		gridChart.setAxisYTitles(ytitle);
		gridChart.invalidate();
	}
	
	/**
	 * Six titles, 0 to 12 in steps of 3 plus a blank one, match setLatitudeNum(6) on the
	 * fever-duration chart.
	 */
	private void updateTitleY_2(GridChart gridChart)
	{
		List<String> ytitle = new ArrayList<String>();
		ytitle.add("   0");
		ytitle.add("   3");
		ytitle.add("   6");
		ytitle.add("   9");
		ytitle.add("  12");
		ytitle.add("   ");
		
		gridChart.setAxisYTitles(ytitle);
		gridChart.invalidate();
	}
	
	/**
	 * Eight titles, 0 to 10 in steps of 2 plus two blank ones, match setLatitudeNum(8) on the
	 * fever-times chart.
	 */
	private void updateTitleY_3(GridChart gridChart)
	{
		List<String> ytitle = new ArrayList<String>();
		ytitle.add("   0");
		ytitle.add("   2");
		ytitle.add("   4");
		ytitle.add("   6");
		ytitle.add("   8");
		ytitle.add("  10");
		ytitle.add("    ");
		ytitle.add("    ");
		
		gridChart.setAxisYTitles(ytitle);
		gridChart.invalidate();
	}
	
	/**
	 * 获取手机的分辨率
	 * @return 宽*高 格式的字符串，获取失败时为空字符串
	 */
	private String getDisplayResolution()
	{
		// Stays empty if getActivity() or the display lookup throws; callers treat that as "no
		// known resolution".
		String displayResolution = "";
		try 
		{
			@SuppressWarnings("deprecation")
			Display mDisplay = getActivity().getWindowManager().getDefaultDisplay();
			int W = mDisplay.getWidth();
			int H = mDisplay.getHeight();
			Log.i("Main", "Width = " + W);
			Log.i("Main", "Height = " + H);
			
			// The result has the form width*height, for example "1080*1920".
			displayResolution = new StringBuilder(String.valueOf(W)).append("*").append(H).toString();
			
		} 
		catch (Exception e)
		{
			e.printStackTrace(); 
		}
		return displayResolution;
	}
	
	
	private String convertReportStrFromCToF(String originalStr)
	{
		// If the pattern cannot be compiled, the unconverted report is returned.
		String s = originalStr;
		try
		{
			s =searchAndConvert(originalStr);
		}
		catch (PatternSyntaxException e)
		{
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * 从整个字符串中提取 数字+℃，然后将℃转换为℉，换算公式为 [℃]*1.8 + 32 = [℉]
	 * 匹配数字+℃ 的各种情况（1-3位整数，1-3位整数+1-2位小数），每个匹配处都替换为该匹配值换算后的华氏度
	 */
    private static String searchAndConvert(String str) throws PatternSyntaxException
    {
    	/**
    	 * 1. ".+" 表示尽可能多一次或多次的匹配任意字符.
    	 * 2. ".+?" 表示尽可能少一次或多次 的匹配任意字符.
    	 * 3. ".*" 表示尽可能多0次或多次的匹配任意字符.
    	 * 4. ".*?" 表示尽可能少0次或多次 的匹配任意字符.
    	 * []在正则里面字符经常用到，里面的字符表示要匹配的其中一个字符。
    	 * 看看这个例子[cd][ab]，它表示要匹配2个字符的字符串，第一个字符要么为c要么为d，第二个字符要么为a要么为b，
    	 * 所以这个表达式能相应的匹配"ca","cb","da"还有"db".
    	 * 同样如果你的表达式为 [cd]。如果你对一个字符串应用这个表达式，符合它的结果仅有"c"和"d"
    	 * [^cd]  表明不匹配内部的所有字符
    	 */
        Pattern p = Pattern.compile("\\d\\.\\d+℃"
        						.concat("|").concat("\\d\\d\\.\\d+℃")
        						.concat("|").concat("\\d\\d\\d\\.\\d+℃")
        						.concat("|").concat("\\d+℃")
        						.concat("|").concat("\\d\\d+℃")
        						.concat("|").concat("\\d\\d\\d+℃")
        						.concat("|").concat("\\d\\.\\d\\d+℃")
        						.concat("|").concat("\\d\\d\\.\\d\\d+℃")
        						.concat("|").concat("\\d\\d\\d\\.\\d\\d+℃"));
        // The alternatives are tried in order at each position. For "38.5℃", the
        // two-digit-with-decimals form matches, and for "37℃", the plain "\d+℃" form matches.
        Matcher m = p.matcher(str);
        String strTempC = "";
        // This first find() both decides between the convert path and the no-match path and
        // positions the matcher on the first match for the loop below.
        if (m.find())
        {
        	try
        	{
        		strTempC = m.group(); //整个匹配结果
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}
        }
        
        String s = "";
        if(!"".equals(strTempC))
        {
	        // Each match is replaced by its own value in ℉, e.g. "38.5℃, 37℃" becomes "101.30℉, 98.60℉".
	        StringBuffer sb = new StringBuffer();
	        do
	        {
		        strTempC = m.group();
		        // Each match ends in ℃, so the text before the last ℃ is the number. For example,
		        // 38.5 gives 32 + 69.3 = 101.3.
		        float fValF = (float) (32 + 1.8*Float.valueOf(strTempC.substring(0, strTempC.lastIndexOf("℃"))));
	        
		        // NumberFormat.getInstance() uses the default locale, so the decimal and grouping
		        // separators in the output follow the device's settings.
		        NumberFormat f = NumberFormat.getInstance();

		        f.setMaximumFractionDigits(2);

		        f.setMinimumFractionDigits(2);

		        Double d = Double.valueOf(fValF);

		        String tempValF = f.format(d).concat("℉");
		        // Copies the text between the previous match and this one, then the replacement.
		        // Characters such as '$' or '\' in the replacement would be read as group syntax.
		        m.appendReplacement(sb, tempValF);
	        } while (m.find());
	        // Copies whatever follows the last match; without this, the end of the report would be
	        // lost.
	        m.appendTail(sb);
	        s = sb.toString().trim();
        }
        else
        {
        	// With no match, replaceAll resets the matcher and removes nothing, so the result is
        	// the input with its ends trimmed.
        	s = m.replaceAll("").trim();
        }
        
        return s;
    }
}
