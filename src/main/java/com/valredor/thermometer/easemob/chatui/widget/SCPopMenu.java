/*
 * A popup menu that shows a vertical list of text rows anchored below a view. Items gather in a
 * string list that the inner adapter reads when it builds rows. Click listeners come in a separate
 * list matched to rows by position. Callers add items and listeners before calling showAsDropDown,
 * and dismiss closes the window.
 */
package com.valredor.thermometer.easemob.chatui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valredor.thermometer.ble.android.R;

import java.util.ArrayList;
import java.util.List;

public class SCPopMenu {
	private PopupWindow mPopupWindow;
	private Context mContext;
	private ListView mListView;
	private List<String> mArrayList;
	/**
	 * The listener at index i is attached to the text view of row i.
	 */
	private List<View.OnClickListener> mClickListeners;
	public SCPopMenu(Context context){ 
		mContext = context;
		mArrayList = new ArrayList<String>();
		View contentView = LayoutInflater.from(context).inflate(R.layout.popmenu, null);   
		mListView = (ListView)contentView.findViewById(R.id.listView);
		mListView.setAdapter(new PopAdapter());
		mPopupWindow = new PopupWindow(contentView, mContext.getResources().getDimensionPixelSize(R.dimen.popmenu_width), ViewGroup.LayoutParams.WRAP_CONTENT);   
		// The background drawable lets touches outside the popup and the back key dismiss it on
		// older Android releases.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	public void setOnItemClickListener(List<View.OnClickListener> listener){
		mClickListeners = listener;
		
	}
	
	public void addItems(String[] items){
		for (String string : items) {
			mArrayList.add(string);
		}
	}
	
	/**
	 * Only measures and returns a width; nothing is changed. Each item is measured at text size 18
	 * pixels and the widest bound wins, so widths 40 and 55 give 55, and an empty array gives 0.
	 */
	public int setPopWidth(String[] items){
		int width = 0;
		Paint pFont = new Paint();
		pFont.setTextSize(18);
		Rect rect = new Rect();
		for (String string : items) {
			pFont.getTextBounds(string, 0, string.length(), rect);
			width = width < rect.width() ? rect.width() : width;
		}
		return width;
	}
	
	public void addItem(String item){
		mArrayList.add(item);
	}
	
	public void showAsDropDown(View parent){
		// The popup sits 10 pixels right of the anchor, with the vertical offset taken from the
		// popmenu_yoff dimension.
		mPopupWindow.showAsDropDown(parent,10,mContext.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));    
		mPopupWindow.setOutsideTouchable(true);
		// The outside-touch flag is set after the popup is shown, so update() is needed to apply
		// it to the open window.
		mPopupWindow.update();
		mListView.setFocusable(true); 
		mListView.setFocusableInTouchMode(true);
	}
	
	public void dismiss(){
		mPopupWindow.dismiss();
	}
	
	private class PopAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A fresh row keeps its holder in the view tag, so a recycled row can reuse the
			// TextView without looking it up again.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.popmenu_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.groupItem = (TextView)convertView.findViewById(R.id.textView);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (mArrayList != null && position < mArrayList.size()) {
				holder.groupItem.setText(mArrayList.get(position));
			}
			
			// Rows beyond the listener list's size get no new listener.
			if (mClickListeners != null && position < mClickListeners.size()) {
				holder.groupItem.setOnClickListener(mClickListeners.get(position));
			}
			return convertView;
		}
		
		private final class ViewHolder
		{
			TextView groupItem;			
		}
		
	}
}
