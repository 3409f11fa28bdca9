/*
 * Shows the user's authorization code, first from the value cached on the application's userInfo
 * and then from a server request that updates both the text and the cache on success. Start-up
 * requests the code at once, passing "1" as the flag. The refresh button first asks for
 * confirmation in a dialog, then requests again passing "0". The flag is forwarded unchanged to
 * getAutorizationcode.
 */
package com.valredor.thermometer.usercenter;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valredor.thermometer.activity.TitleAcivity;
import com.valredor.thermometer.bean.UserInfoBaseBean;
import com.valredor.thermometer.bean.UserInfoBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;

public class AuthorizationCodeActivity extends TitleAcivity {
	private TextView mCodeTextView;
	private Button mRefreshButton;

	@Override
	protected void setDefaultTitleValues() {
		mTitleTv.setText(R.string.main_activity_associated_account_code);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.usercenter_authorizationcode);
	}

	@Override
	protected void initWidget() {
		mCodeTextView = (TextView) findViewById(R.id.authorization_code_value);
		mRefreshButton = (Button) findViewById(R.id.refresh_btn);
		mRefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAuthorizationFreshDialog();
			}
		});
	}

	@Override
	protected void startInvoke() {
		getAuthorizationCode("1");
	}

	private void getAuthorizationCode(String isShowDialog) {
		// Without a logged-in userInfo, nothing is shown and no request is sent.
		if(KzyApplication.getInstance().userInfo!=null){
			mCodeTextView.setText(KzyApplication.getInstance().userInfo.getAutorizationCode());
			
			String mid=String.valueOf(KzyApplication.getInstance().userInfo.getMid());
			String token=KzyApplication.getInstance().userInfo.getTokenId();
			HttpAPI.getAutorizationcode(mid, token, isShowDialog, new HttpAPI.ResponseListener() {
				@Override
				public void onResponse(int httpCode, String result) {
					if(httpCode == 200){
						UserInfoBaseBean infoBaseBean = ParserJson.fromJson(result, UserInfoBaseBean.class);
						if (infoBaseBean.isSuccess()){
							// Only the first element of the response data is used.
							UserInfoBean userInfo =infoBaseBean.getData().get(0);
							// A missing code keeps the cached value. Non-200 or unsuccessful
							// responses are also ignored with no message, leaving the cached code
							// on screen.
							if(userInfo!=null && userInfo.getAutorizationCode()!=null){
								mCodeTextView.setText(userInfo.getAutorizationCode());
								KzyApplication.getInstance().userInfo.setAutorizationCode(userInfo.getAutorizationCode());
							}
						}
					}
				}
			});
		}
		
	}

	/**
	 * The dialog uses an inflated layout. OK dismisses it before the code is requested again, and
	 * cancel only dismisses it.
	 */
	private void showAuthorizationFreshDialog() {
		final Dialog dialog = new Dialog(AuthorizationCodeActivity.this, R.style.scan_device_activity_style);
		View view = getLayoutInflater().inflate(R.layout.authorizationcode_refresh_dialog, null);
		dialog.setContentView(view);
		
		view.findViewById(R.id.manual_close_dialog_ok_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				getAuthorizationCode("0");
			}
		});
		view.findViewById(R.id.manual_close_dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
