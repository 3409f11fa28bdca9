/*
 * Runs the reset-password screen for a phone account. One click handler serves both the get-code
 * and submit buttons: it validates the account first, then either requests a code or checks the
 * code and new password and sends the reset. Subclasses change the account kind by overriding the
 * hint, isAccount, sendCode and resetPwd. Both requests share one response handler, which parses a
 * BaseBean and then reports the error, shows a toast, or, after a successful reset, closes the
 * activity.
 */
package com.valredor.thermometer.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.valredor.thermometer.activity.BaseFragment;
import com.valredor.thermometer.bean.BaseBean;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;
import com.valredor.thermometer.util.Constants;
import com.valredor.thermometer.util.MessageUtil;
import com.valredor.thermometer.util.SpUtil;

/**
 * 手机找回密码：短信验证码 + 新密码（/Member/resetPwd）
 */
public class ForgetPasswordPhoneFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * This is set only by the one-argument constructor; the no-argument one leaves it null, which
	 * hiddenKeyboard checks for.
	 */
	protected ForgetPasswordActivity mActivity;
	/**
	 * The field is protected so subclasses can change its hint.
	 */
	protected EditText user_account;
	private EditText code_input;
	private EditText pass_input;

	public ForgetPasswordPhoneFragment() {
	}

	public ForgetPasswordPhoneFragment(ForgetPasswordActivity activity) {
		this.mActivity = activity;
	}

	@Override
	public View onCreate(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// All three inputs are assigned here, so initWidget and onClick depend on this having run.
		View rootView = inflater.inflate(R.layout.forget_password_fragment, container, false);
		user_account = (EditText) rootView.findViewById(R.id.user_account);
		code_input = (EditText) rootView.findViewById(R.id.code_input);
		pass_input = (EditText) rootView.findViewById(R.id.password);
		rootView.findViewById(R.id.get_code_btn).setOnClickListener(this);
		rootView.findViewById(R.id.forget_pwd_submit_btn).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void initWidget(View view) {
		user_account.setHint(R.string.forget_pwd_input_phone);
	}

	@Override
	public void startInvoke(View view) {
	}

	public void hiddenKeyboard() {
		if (mActivity == null || user_account == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(user_account.getWindowToken(), 0);
	}

	/**
	 * The account must be exactly 11 characters long and pass SpUtil.isPhoneNumber.
	 */
	protected boolean isAccount(String account) {
		return account.length() == 11 && SpUtil.isPhoneNumber(account);
	}

	/** 获取短信验证码 */
	protected void sendCode(RequestParams requestParams, HttpAPI.ResponseListener listener) {
		// This flow sends type 2, while registration sends type 1.
		requestParams.put("type", "2");
		HttpAPI.accountGetCaptcha(requestParams, listener);
	}

	protected void resetPwd(RequestParams requestParams, HttpAPI.ResponseListener listener) {
		HttpAPI.accountResetPwd(requestParams, listener);
	}

	@Override
	public void onClick(View v) {
		// The account is checked for both buttons, and a bad one stops either action.
		String account = user_account.getText().toString().trim();
		if (!isAccount(account)) {
			MessageUtil.toastPrint(mActivity, getString(R.string.reg_input_user_account_not_allowed));
			user_account.requestFocus();
			return;
		}
		RequestParams requestParams = new RequestParams();
		requestParams.put("account", account);
		// Requesting a code needs only the account; any other clicked view is treated as submit.
		if (v.getId() == R.id.get_code_btn) {
			showProgressDialog();
			sendCode(requestParams, listener(false));
			return;
		}
		String code = code_input.getText().toString().trim();
		String pwd = pass_input.getText().toString().trim();
		// The checks run in order, first that a code is present, then that the trimmed password is
		// 6 to 16 characters; the first failure focuses its own field.
		if (TextUtils.isEmpty(code)) {
			MessageUtil.toastPrint(mActivity, getString(R.string.reg_input_code));
			code_input.requestFocus();
		} else if (pwd.length() > 16 || pwd.length() < 6) {
			toastPrintShort(mActivity, R.string.reg_input_user_pwd_length_not_allowed);
			pass_input.requestFocus();
		} else {
			hiddenKeyboard();
			requestParams.put("captcha", code);
			// Only the MD5 hex of the trimmed password is sent.
			requestParams.put("pwd", Constants.encodeMD5(pwd));
			showProgressDialog();
			resetPwd(requestParams, listener(true));
		}
	}

	/**
	 * The reset flag picks the success action: true finishes the activity, and false only shows
	 * the code-sent toast.
	 */
	private HttpAPI.ResponseListener listener(final boolean reset) {
		return new HttpAPI.ResponseListener() {
			@Override
			public void onResponse(int httpCode, String result) {
				// The progress dialog is dismissed first, so it closes on every outcome.
				dismissProgressDialog();
				if (httpCode != 200) {
					httpError(httpCode, result);
					return;
				}
				// Only a 200 response is parsed as JSON, and then the server's own success flag
				// decides.
				BaseBean bean = ParserJson.fromJson(result, BaseBean.class);
				if (!bean.isSuccess()) {
					msgError(bean);
				} else if (reset) {
					toastPrintShort(mActivity, R.string.forget_pwd_success);
					mActivity.finish();
				} else {
					toastPrintShort(mActivity, R.string.reg_code_sent);
				}
			}
		};
	}
}
