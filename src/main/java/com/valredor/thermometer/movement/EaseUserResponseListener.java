/*
 * Callbacks reporting the progress of a name lookup for a chat user id, passing the text view
 * being filled and the record, where one exists.
 */
package com.valredor.thermometer.movement;

import android.widget.TextView;

import com.valredor.thermometer.bean.EaseInfoBean;

public interface EaseUserResponseListener {
	
	public void onLoadingStarted(String easeName, TextView textView);

	public void onLoadingFailed(String easeName, TextView textView,EaseInfoBean easeInfoBean);

	public void onLoadingComplete(String easeName, TextView textView,EaseInfoBean easeInfoBean);

	public void onLoadingCancelled(String easeName, TextView textView);
}
