/*
 * Base for the app's screens: onCreate resets resources to the default configuration, then calls
 * the three subclass hooks in a fixed order (layout, widgets, data loading) and registers the
 * activity with the application, which onDestroy undoes. Because startInvoke runs after
 * initWidget, subclasses may use their views while loading data. It also offers a shared progress
 * dialog, toasts, keyboard hiding and standard handling for HTTP errors and server-reported
 * errors.
 */
package com.valredor.thermometer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.valredor.thermometer.bean.BaseBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.easemob.applib.controller.HXSDKHelper;
import com.valredor.thermometer.util.LogCat;
import com.valredor.thermometer.util.MessageUtil;

public abstract class BaseActivity extends Activity {
	
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView so the layout inflates with the reset resources.
		restoreDefualtConfig();
		// set contentView
		setContentView();
		
		// init widget
		initWidget();
		
		// start invoke
		startInvoke();
		
		// push the activity 
		KzyApplication.getInstance().pushActivity(this);
		
	}
	
	// set contentView
	protected abstract void setContentView();
	
	// init widget
	protected abstract void initWidget();
	
	// start invoke
	protected abstract void startInvoke();
	
	/**
	 * Applies a Configuration holding setToDefaults values to the app resources, replacing
	 * settings such as locale and font scale for everything loaded afterwards.
	 */
	private void restoreDefualtConfig(){
		Resources res = getResources();
		Configuration config = new Configuration();
		//设置为默认配置
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
	
	protected void showProgressDialog() {
		showProgressDialog(getString(R.string.please_wait));
	}

	protected void showProgressDialog(int resource) {
		showProgressDialog(getString(resource));
	}
	
	/**
	 * One dialog is created lazily and reused by every call; it cannot be dismissed with back, so
	 * callers must call dismissProgressDialog.
	 */
	protected void showProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setTitle(null);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	protected void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	protected void httpError(int httpCode, String json) {
		LogCat.e("BaseActivity", "httpCode = " + httpCode);
		toastPrintShort(BaseActivity.this, getResources().getString(R.string.network_error));
		
	}
	
	/**
	 * A null bean shows the network error text. Code 101 broadcasts a token timeout action and
	 * code 220 opens UpdateActivity; in every case the reason is shown only when it is non-empty.
	 */
	protected void msgError(BaseBean baseBean) {
		String reason;
		if (baseBean != null) {
			reason = baseBean.getCodeByName(BaseActivity.this);
			if (baseBean.getCode() == 101) {
				Intent inte = new Intent("com.valredor.thermometer.ble.android.ACTION_TOKEN_TIMEOUT");
				sendBroadcast(inte);
			}else if (baseBean.getCode() == 220) {
				Intent intent = new Intent(BaseActivity.this, UpdateActivity.class);
				startActivity(intent);
			}
			
		} else {
			reason = getString(R.string.network_error);
		}
		
		
		if ((reason != null) && (reason.length() > 0)) {
			toastPrintShort(BaseActivity.this, reason);
		}
	}
	
	protected void toastPrintShort(Context context, int resource) {
		MessageUtil.toastPrint(context, getString(resource), Toast.LENGTH_SHORT);
	}
	
	/**
	 * Static, so the context to toast in must be passed explicitly.
	 */
	protected static void toastPrintShort(Context context, String message) {
		MessageUtil.toastPrint(context, message, Toast.LENGTH_SHORT);
	}
	
	protected void closeSoftBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen=imm.isActive();
		if(isOpen){
			// isActive only says an editor is attached, not that the keyboard shows, so the keyboard is
			// hidden rather than toggled.
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}
	
	/**
	 * Uses the given field's window token and hides the keyboard without checking isActive.
	 */
	protected void closeSoftBoard(EditText vi) {  
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
        imm.hideSoftInputFromWindow(vi.getWindowToken(), 0);  
    } 
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// pop the activity 
		KzyApplication.getInstance().removeActivity(this);
		

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Resets the notifier each time one of these screens comes to the foreground.
		HXSDKHelper.getInstance().getNotifier().reset();
	}
	
}
