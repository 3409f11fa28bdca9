/*
 * Reuses the phone reset-password screen and its click flow, swapping in email for the hint, the
 * account check and the two requests that send the code and reset the password. Input reading,
 * validation order and response handling all stay in the parent.
 */
package com.valredor.thermometer.usercenter;

import android.view.View;

import com.loopj.android.http.RequestParams;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.util.SpUtil;

/**
 * 邮箱找回密码：邮件中的验证码 + 新密码（/Account/sendemail, /Account/findPwd）
 */
public class ForgetPasswordEmailFragment extends ForgetPasswordPhoneFragment {

	public ForgetPasswordEmailFragment() {
	}

	public ForgetPasswordEmailFragment(ForgetPasswordActivity activity) {
		super(activity);
	}

	@Override
	public void initWidget(View view) {
		// This replaces the parent's hint without calling super, so the phone hint is never set.
		user_account.setHint(R.string.reg_input_user_email);
	}

	@Override
	protected boolean isAccount(String account) {
		return SpUtil.isEmail(account);
	}

	@Override
	protected void sendCode(RequestParams requestParams, HttpAPI.ResponseListener listener) {
		HttpAPI.accountSendEmail(requestParams, listener);
	}

	@Override
	protected void resetPwd(RequestParams requestParams, HttpAPI.ResponseListener listener) {
		HttpAPI.accountFindPwd(requestParams, listener);
	}
}
