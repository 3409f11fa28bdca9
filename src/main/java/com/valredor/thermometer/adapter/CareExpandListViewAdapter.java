/*
 * Feeds an ExpandableListView with measures grouped by a time string: group i shows
 * measureTime.get(i), and its children are the MeasureBean list stored in measureList.get(i) under
 * that same string. Each child row shows a name, start and end times, and a progress bar for how
 * much of the measure's effect period has passed. It also shows optional content text and photo,
 * and two temperatures in the unit read from shared preferences. refreshListView swaps both lists
 * and re-reads the unit before notifying the view. The two lists must stay index-aligned, because
 * every lookup indexes both with the same group position.
 */
package com.valredor.thermometer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valredor.thermometer.bean.MeasureBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.util.Constants;
import com.valredor.thermometer.util.SpUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

//添加体征的Adapter
public class CareExpandListViewAdapter extends BaseExpandableListAdapter {
	/**
	 * Group keys in display order; entry i is both the header text and the key read from
	 * measureList.get(i).
	 */
	private List<String> measureTime;
	/**
	 * One map per group; only the entry keyed by that group's own time string is ever read.
	 */
	private List<HashMap<String, List<MeasureBean>>> measureList;
	private LayoutInflater mInflater;
	/**
	 * Measure names from R.array.mitems, indexed by the bean's basic measure id minus one.
	 */
	private String[] mItems;
	private Context mContext;
	/**
	 * Temperature unit read from preferences: 1 converts values with Constants.tempConvert and
	 * appends ℉, any other value shows them unchanged with ℃.
	 */
	private int mTempUnit;
	public CareExpandListViewAdapter(Context context,List<String> measureTime,List<HashMap<String,List<MeasureBean>>> measureList){
		this.mContext=context;
		this.measureList = measureList;
		this.measureTime = measureTime;
		this.mItems = context.getResources().getStringArray(R.array.mitems);
		this.mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTempUnit = SpUtil.getIntSp(KzyApplication.getInstance(), SpUtil.KZY_SHARE_TEMP_UNIT);
	}

	/**
	 * 刷新列表
	 * @param measureTime
	 * @param measureList
	 */
	public void refreshListView(List<String> measureTime,List<HashMap<String,List<MeasureBean>>> measureList)
	{
		this.measureTime = measureTime;
		this.measureList = measureList;
		// The unit is re-read here so a changed setting shows after a refresh without building a
		// new adapter.
		mTempUnit = SpUtil.getIntSp(KzyApplication.getInstance(), SpUtil.KZY_SHARE_TEMP_UNIT);
		notifyDataSetChanged();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// Double lookup: the group's map, then the list under that group's own time key; a map
		// lacking that key makes get return null and the call throws NullPointerException.
		return measureList.get(groupPosition).get(measureTime.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@SuppressLint("ResourceAsColor") @Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The ViewHolder is built only when a row is inflated; reused rows recover it from the
		// view's tag.
		View mView=convertView;
		// Any exception while binding is printed and swallowed, so the row is still returned with
		// whatever fields were set before the failure.
		try {
			MeasureViewHolder mMeasureViewHolder;
			if(mView==null){
				mView = mInflater.inflate(R.layout.care_child_listview_item_style, null);
				mMeasureViewHolder = new MeasureViewHolder();
				
				mMeasureViewHolder.measureImage=(ImageView) mView.findViewById(R.id.measure_imageview);
				mMeasureViewHolder.measureContent = (TextView) mView.findViewById(R.id.care_record);
				mMeasureViewHolder.measureName=(TextView) mView.findViewById(R.id.care_measure);
				mMeasureViewHolder.measureTimes=(TextView) mView.findViewById(R.id.line_imageview);
				mMeasureViewHolder.measureStartTime=(TextView) mView.findViewById(R.id.start_measrue_time);
				mMeasureViewHolder.measureEndTime=(TextView) mView.findViewById(R.id.end_measure_time);
				mMeasureViewHolder.measureProgressBar=(ProgressBar) mView.findViewById(R.id.pb_progress);
				mMeasureViewHolder.measureCreateTemp = (TextView) mView.findViewById(R.id.care_create_temperature);
				mMeasureViewHolder.measureHalfHourTemp = (TextView) mView.findViewById(R.id.care_halfhour_temperature);
				
				mView.setTag(mMeasureViewHolder);
			}else{
				mMeasureViewHolder = (MeasureViewHolder) mView.getTag();
			}
			// Picks the timeline background by position: a lone child gets show_measure_only; with
			// two or more, position 0 gets show_measure_one, the last gets show_measure_last and
			// the rest show_measure_multi. With 3 children, positions 0, 1, 2 get one, multi,
			// last.
			int measureNum=measureList.get(groupPosition).get(measureTime.get(groupPosition)).size();
			if(measureNum==1&&(childPosition==0)){
				mMeasureViewHolder.measureTimes.setBackgroundResource(R.drawable.show_measure_only);
			}else if(measureNum>=2){
				if(childPosition==0){
					mMeasureViewHolder.measureTimes.setBackgroundResource(R.drawable.show_measure_one);
				}else if(childPosition<measureNum-1){
					mMeasureViewHolder.measureTimes.setBackgroundResource(R.drawable.show_measure_multi);
				}else if(childPosition==measureNum-1){
					mMeasureViewHolder.measureTimes.setBackgroundResource(R.drawable.show_measure_last);
				}
			}
			//测量内容
			MeasureBean mMeasureBean=measureList.get(groupPosition).get(measureTime.get(groupPosition)).get(childPosition);
			// Ids are 1-based, so id 3 reads mItems[2]; an id past the end of the array falls back
			// to the bean's own name.
			int measureId=mMeasureBean.getBasicMeasureId()-1;
			//测量名称
			if(mItems.length>measureId){
				mMeasureViewHolder.measureName.setText(mItems[measureId]);
			}else{
				mMeasureViewHolder.measureName.setText(mMeasureBean.getMeasureName());
			}
			//测量时间
			String currentTime=mMeasureBean.getCreateTime().substring(11, 16);
			mMeasureViewHolder.measureTimes.setText(currentTime);
			mMeasureViewHolder.measureStartTime.setText(currentTime);
			
			// All three instants are whole seconds since the epoch from getSeconds, so they can be
			// compared directly.
			long currentHour=getSeconds(Constants.calcNowDayDate());
			String effectTime=mMeasureBean.getEffectTime();
			Long effectLong = Long.valueOf(effectTime);
			// effectTime holds milliseconds and is cut to whole minutes, dropping any remainder:
			// 1,800,000 ms gives "30". The end date is createTime plus those minutes.
			String mEffectTime = String.valueOf(effectLong/(1000*60));
			String effectHour=Constants.getAfterMinDate(mMeasureBean.getCreateTime().toString(), Integer.parseInt(mEffectTime));
			long endHourTime=getSeconds(effectHour);
			long createHour=getSeconds(mMeasureBean.getCreateTime());
			float effectSeconds = 0;
			// The duration is turned back into seconds (30 minutes gives 1800) and held as a
			// float, so the division below is not integer division.
			effectSeconds = (Integer.parseInt(mEffectTime))*60;
			float elapsedFraction = 0;
			// Fraction of the period elapsed: 900 s after creation with an 1800 s period gives
			// 0.5, so progress is 50. It is applied only while the current time lies strictly
			// between start and end.
			elapsedFraction = (currentHour - createHour)/effectSeconds;
			if(currentHour>createHour && currentHour<endHourTime){
				int progress = (int)(elapsedFraction*100);
				mMeasureViewHolder.measureProgressBar.setProgress(progress);
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.measure_progressbar);
				// The replacement drawable takes the bounds of the current one so swapping it does
				// not resize the bar.
				drawable.setBounds(mMeasureViewHolder.measureProgressBar.getProgressDrawable().getBounds());
				mMeasureViewHolder.measureProgressBar.setProgressDrawable(drawable);
			}
			
			// Before the start the bar shows 0.
			if(currentHour<createHour){
				mMeasureViewHolder.measureProgressBar.setProgress(0);
			}
			// After the end the bar is full and its drawable follows measure status: 0 grey, 1
			// measure_progressbar, 2 red, any other status keeps the current drawable.
			if(currentHour>endHourTime){
				mMeasureViewHolder.measureProgressBar.setProgress(100);
				switch (mMeasureBean.getMeasureStatus()) {
				case 0:
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.measure_progress_grey);
					drawable.setBounds(mMeasureViewHolder.measureProgressBar.getProgressDrawable().getBounds());
					mMeasureViewHolder.measureProgressBar.setProgressDrawable(drawable);
					break;
				case 1:
					Drawable drawable1 = mContext.getResources().getDrawable(R.drawable.measure_progressbar);
					drawable1.setBounds(mMeasureViewHolder.measureProgressBar.getProgressDrawable().getBounds());
					mMeasureViewHolder.measureProgressBar.setProgressDrawable(drawable1);
					break;
				case 2:
					Drawable drawable2 = mContext.getResources().getDrawable(R.drawable.measure_progress_red);
					drawable2.setBounds(mMeasureViewHolder.measureProgressBar.getProgressDrawable().getBounds());
					mMeasureViewHolder.measureProgressBar.setProgressDrawable(drawable2);
					break;

				default:
					break;
				}
				
			}
			// Needs getAfterMinDate to return the same "yyyy-MM-dd HH:mm:ss" layout, so that
			// characters 11 to 15 are HH:mm.
			mMeasureViewHolder.measureEndTime.setText(effectHour.substring(11, 16));
			
			// The content view is hidden when the content is null or empty; the text is still set
			// either way.
			if (mMeasureBean.getContent() == null || TextUtils.isEmpty(mMeasureBean.getContent().toString())) {
				mMeasureViewHolder.measureContent.setVisibility(View.GONE);
			}else {
				mMeasureViewHolder.measureContent.setVisibility(View.VISIBLE);
			}
			
			mMeasureViewHolder.measureContent.setText(mMeasureBean.getContent());
			
			//判断体证图片是否为空并设置
			if(mMeasureBean.getPhoto() != null && ! TextUtils.isEmpty(mMeasureBean.getPhoto().toString())){
				// The trimmed photo string is passed to Universal Image Loader as the image URI.
				String image = mMeasureBean.getPhoto().toString().trim();
				ImageLoader.getInstance().displayImage(image, mMeasureViewHolder.measureImage);
			}else {
				// A reused row drops the photo (and any load still running for it) of the measure it showed before.
				ImageLoader.getInstance().cancelDisplayTask(mMeasureViewHolder.measureImage);
				mMeasureViewHolder.measureImage.setImageDrawable(null);
			}
			
			String tempType = null;
			if (mTempUnit == 1) {
				tempType = "℉";
			}else {
				tempType = "℃";
			}
			
			// A stored temperature of 0 is shown as "-.-" plus the unit; any other value is
			// converted to Fahrenheit first when the unit is 1.
			if (mMeasureBean.getCreateTemp() != 0) {
				float createTemp = mMeasureBean.getCreateTemp();
				if (mTempUnit == 1) {
					createTemp = Constants.tempConvert(createTemp);
				}
				mMeasureViewHolder.measureCreateTemp.setText(new StringBuilder(String.valueOf(createTemp)).append(tempType).toString());
			}else {
				mMeasureViewHolder.measureCreateTemp.setText(new StringBuilder("-.-").append(tempType).toString());
			}
			
				
			// Same rule as the creation temperature: 0 shows "-.-", anything else is converted
			// when the unit is 1.
			if (mMeasureBean.getHalfHourTemp() != 0) {
				float halfHourTemp = mMeasureBean.getHalfHourTemp();
				if (mTempUnit == 1) {
					halfHourTemp = Constants.tempConvert(halfHourTemp);
				}
				mMeasureViewHolder.measureHalfHourTemp.setText(new StringBuilder(String.valueOf(halfHourTemp)).append(tempType).toString());
			}else {
				mMeasureViewHolder.measureHalfHourTemp.setText(new StringBuilder("-.-").append(tempType).toString());
			}
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return mView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Same two-step lookup as getChild, so the count matches the list that getChild indexes.
		return measureList.get(groupPosition).get(measureTime.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return measureTime.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// The group count comes from measureTime alone, so measureList needs at least as many
		// entries.
		return measureTime.size();
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Group rows reuse convertView but have no holder, so both views are looked up on every
		// bind.
		View mView=convertView;
		if(mView==null){
			mView=mInflater.inflate(R.layout.care_group_layout, null);
		}
		TextView groupLayout=(TextView) mView.findViewById(R.id.group_title);
		ImageView groupState=(ImageView) mView.findViewById(R.id.group_state);
		
		groupLayout.setText(measureTime.get(groupPosition));
		// The arrow follows expansion state: up when expanded, down when collapsed.
		if (isExpanded) {
			groupState.setImageResource(R.drawable.arrow_up);
		} else {
			groupState.setImageResource(R.drawable.arrow_down);
		}
		return mView;
	}

	@Override
	public boolean hasStableIds() {
		// The ids are the plain positions returned by getGroupId and getChildId, so they are not stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Caches a child row's views and is stored as its tag; measureTimes carries both the HH:mm
	 * text and the timeline background.
	 */
	class MeasureViewHolder{
		ImageView measureImage;
		TextView measureName;
		TextView measureTimes;
		TextView measureStartTime;
		TextView measureEndTime;
		ProgressBar measureProgressBar;
		TextView measureContent;
		TextView measureCreateTemp;
		TextView measureHalfHourTemp;
	} 
	
	@SuppressLint("SimpleDateFormat")
	private long getSeconds(String dateFormat){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = formatter.parse(dateFormat);
		} catch (ParseException e) {
			e.printStackTrace();
		}         
		return date.getTime()/1000; 
		
	}
}
