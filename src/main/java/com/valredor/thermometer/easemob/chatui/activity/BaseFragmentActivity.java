/*
 * A base class for chat-screen activities. It adds each instance to KzyApplication's activity list
 * on create and removes it on destroy, and resets the chat notifier whenever the screen resumes.
 * Subclasses get helpers to turn failed HTTP calls and error beans into short toasts, and to hide
 * the soft keyboard.
 */
package com.valredor.thermometer.easemob.chatui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.valredor.thermometer.bean.BaseBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.easemob.applib.controller.HXSDKHelper;
import com.valredor.thermometer.util.LogCat;
import com.valredor.thermometer.util.MessageUtil;

public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, so the application's list holds only live
		// activities.
		KzyApplication.getInstance().pushActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the notifier each time an activity of this kind returns to the foreground.
		HXSDKHelper.getInstance().getNotifier().reset();
	}

	@Override
	protected void onStart() {
        super.onStart();
    }

	public void back(View view) {
		finish();
	}

	protected void httpError(int statusCode, String content) {
		LogCat.e("BaseActivity", "httpCode = "+statusCode);
        // Whatever the status or body, the user sees the same network_error text; the status is
        // only logged.
        toastPrintShort(this, getString(R.string.network_error));
	}

	protected void msgError(BaseBean baseBean) {
		String msg = "";
		if (baseBean != null) {
            // The text comes from the bean's own code lookup; a null bean falls back to
            // network_error.
            msg = baseBean.getCodeByName(this);
        } else {
            msg = getString(R.string.network_error);
        }
		
		// Code 101 also broadcasts the token-timeout action, and the toast is still shown
		// afterwards.
		if (baseBean != null && baseBean.getCode() == 101) {
        	Intent intent = new Intent("com.valredor.thermometer.ble.android.ACTION_TOKEN_TIMEOUT");
            sendBroadcast(intent);
        }
		toastPrintShort(this, msg);
	}

    protected void toastPrintShort(Context context, int resId) {
        MessageUtil.toastPrint(context, getString(resId), Toast.LENGTH_SHORT);
    }
    
    /**
     * Static text overload; the int overload above resolves a string resource and delegates here.
     */
    protected static void toastPrintShort(Context context, String texts) {
        MessageUtil.toastPrint(context, texts, Toast.LENGTH_SHORT);
    }

	//隐藏软键盘
	protected void closeSoftBoard() {
		InputMethodManager imm= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// When the input method is active, the soft input is hidden by this window's token, so a
		// keyboard that is already hidden stays hidden.
		boolean isOpen = imm.isActive();
		// The hide call uses the decor view's token, so it works whichever view has focus.
		if (isOpen) {  
			//isOpen若返回true,则表示输入法在使用中（键盘不一定显示）   
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	//隐藏软键盘
	protected void closeSoftBoard(EditText et) {
		((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        KzyApplication.getInstance().removeActivity(this);
    }
}
