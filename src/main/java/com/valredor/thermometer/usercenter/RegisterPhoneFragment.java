/*
 * Handles sign-up with a phone number. The get-code button validates the number and requests a
 * type 1 code. The register button checks the number, code, password length and agreement, then
 * sends the registration with the password's MD5, the country code and the device time zone.
 * checkPhone stores the trimmed number in account, which both requests then read, so it must run
 * before either builds its parameters. On success the server's account goes back to the caller as
 * a result extra, the typed number is saved to the RegisterInfo preferences, and the activity
 * finishes.
 */
package com.valredor.thermometer.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.valredor.thermometer.activity.BaseFragment;
import com.valredor.thermometer.bean.BaseBean;
import com.valredor.thermometer.bean.UserInfoBaseBean;
import com.valredor.thermometer.bean.UserInfoBean;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;
import com.valredor.thermometer.util.Constants;
import com.valredor.thermometer.util.MessageUtil;
import com.valredor.thermometer.util.SpUtil;

import java.util.Date;
import java.util.TimeZone;

/**
 * 手机注册：手机号 + 短信验证码 + 密码
 */
public class RegisterPhoneFragment extends BaseFragment implements View.OnClickListener {

	private EditText user_account;
	private EditText code_input;
	private EditText pass_input;
	private Button register;
	private CheckBox agree_ment;
	private RegisterActivity mRegisterActivity;
	/**
	 * This is sent as countryCode with both requests, and nothing shown here changes it from 86.
	 */
	private String currentCode = "86";
	/**
	 * The field is filled by checkPhone and read by getCaptcha and commit.
	 */
	private String account;

	public RegisterPhoneFragment() {
	}

	public RegisterPhoneFragment(RegisterActivity activity) {
		this.mRegisterActivity = activity;
	}

	@Override
	public View onCreate(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// This overwrites whatever the constructor set with the hosting activity, which must be a
		// RegisterActivity or the cast throws.
		mRegisterActivity = (RegisterActivity) getActivity();
		View rootView = inflater.inflate(R.layout.register_phone_fragment, container, false);
		user_account = (EditText) rootView.findViewById(R.id.user_account);
		code_input = (EditText) rootView.findViewById(R.id.code_input);
		pass_input = (EditText) rootView.findViewById(R.id.password);
		register = (Button) rootView.findViewById(R.id.register);
		register.setOnClickListener(this);
		rootView.findViewById(R.id.get_code_btn).setOnClickListener(this);
		rootView.findViewById(R.id.register_account_license_tv).setOnClickListener(this);
		agree_ment = (CheckBox) rootView.findViewById(R.id.agree_ment);
		// The box starts checked, and unchecking it greys the register button and makes it
		// unclickable; commit also checks the box before sending.
		agree_ment.setChecked(true);
		agree_ment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				register.setClickable(isChecked);
				register.setBackgroundResource(isChecked ? R.drawable.green_btn_bg : R.drawable.green_btn_grey_bg);
			}
		});
		return rootView;
	}

	@Override
	public void initWidget(View view) {
	}

	@Override
	public void startInvoke(View view) {
	}

	public void hiddenKeyboard() {
		if (mRegisterActivity == null || user_account == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) mRegisterActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(user_account.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.get_code_btn:
				getCaptcha();
				break;
			case R.id.register:
				// The keyboard is hidden before validation, so it goes away even when a check
				// fails.
				hiddenKeyboard();
				commit();
				break;
			case R.id.register_account_license_tv:
				startActivity(new Intent(mRegisterActivity, LicenseActivity.class));
				break;
			default:
				break;
		}
	}

	/**
	 * The number is trimmed and stored in account before the length-11 and SpUtil.isPhoneNumber
	 * checks, so it is stored even when invalid.
	 */
	private boolean checkPhone() {
		account = user_account.getText().toString().trim();
		if (account.length() != 11 || !SpUtil.isPhoneNumber(account)) {
			MessageUtil.toastPrint(mRegisterActivity, getString(R.string.reg_input_user_phone_not_allowed));
			user_account.requestFocus();
			return false;
		}
		return true;
	}

	private void getCaptcha() {
		if (!checkPhone()) {
			return;
		}
		RequestParams requestParams = new RequestParams();
		requestParams.put("account", account);
		// Type 1 is the registration code, while the reset flow sends type 2.
		requestParams.put("type", "1");
		requestParams.put("countryCode", currentCode);
		showProgressDialog();
		HttpAPI.accountGetCaptcha(requestParams, new HttpAPI.ResponseListener() {
			@Override
			public void onResponse(int httpCode, String result) {
				onSimpleResponse(httpCode, result, R.string.reg_code_sent);
			}
		});
	}

	/**
	 * This is the shared handler for simple requests: a non-200 response goes to httpError,
	 * otherwise the server flag picks between the okText toast and msgError.
	 */
	private void onSimpleResponse(int httpCode, String result, int okText) {
		dismissProgressDialog();
		if (httpCode == 200) {
			BaseBean bean = ParserJson.fromJson(result, BaseBean.class);
			if (bean.isSuccess()) {
				toastPrintShort(mRegisterActivity, okText);
			} else {
				msgError(bean);
			}
		} else {
			httpError(httpCode, result);
		}
	}

	private void commit() {
		String code = code_input.getText().toString().trim();
		String pwd = pass_input.getText().toString().trim();
		if (!checkPhone()) {
			return;
		}
		// The checks run in order: code, non-empty password, trimmed length of 6 to 16, then
		// agreement; only the first failure is shown.
		if (TextUtils.isEmpty(code)) {
			MessageUtil.toastPrint(mRegisterActivity, getString(R.string.reg_input_code));
			code_input.requestFocus();
		} else if (TextUtils.isEmpty(pwd)) {
			MessageUtil.toastPrint(mRegisterActivity, getString(R.string.reg_input_pwd));
			pass_input.requestFocus();
		} else if (pwd.length() > 16 || pwd.length() < 6) {
			toastPrintShort(mRegisterActivity, R.string.reg_input_user_pwd_length_not_allowed);
		} else if (!agree_ment.isChecked()) {
			MessageUtil.toastPrint(mRegisterActivity, getString(R.string.register_account_please_checked_license));
		} else {
			// The offset is in milliseconds, including any daylight saving that applies at this
			// moment.
			int t = TimeZone.getDefault().getOffset(new Date().getTime());
			RequestParams requestParams = new RequestParams();
			requestParams.put("account", account);
			requestParams.put("pwd", Constants.encodeMD5(pwd));
			requestParams.put("captcha", code);
			requestParams.put("type", "1");
			requestParams.put("countryCode", currentCode);
			// Java integer division truncates toward zero: +8:00 (28,800,000 ms) gives GMT+8,
			// +5:30 (19,800,000) gives GMT+5:30, -3:30 (-12,600,000) gives GMT-3:30 by taking abs
			// of the minutes, and 0 gives GMT+0.
			requestParams.put("timeZone", (t < 0 ? "GMT" : "GMT+") + (t / 60 / 60 / 1000) + (t % 3600000 == 0 ? "" : ":" + Math.abs(t / 60000 % 60)));
			requestParams.put("versionName", "ThermometerAndroid_V002R001C001SPC341");
			showProgressDialog();
			HttpAPI.memberRegister(requestParams, new HttpAPI.ResponseListener() {
				@Override
				public void onResponse(int httpCode, String result) {
					registerOnResponse(httpCode, result);
				}
			});
		}
	}

	/**
	 * A non-200 response goes to httpError; a 200 body is parsed as UserInfoBaseBean, and its
	 * success flag is checked before anything is stored.
	 */
	private void registerOnResponse(int httpCode, String result) {
		dismissProgressDialog();
		if (httpCode != 200) {
			httpError(httpCode, result);
			return;
		}
		UserInfoBaseBean infoBaseBean = ParserJson.fromJson(result, UserInfoBaseBean.class);
		if (!infoBaseBean.isSuccess()) {
			msgError(infoBaseBean);
			return;
		}
		toastPrintShort(mRegisterActivity, R.string.register_success);
		// get(0) takes the first user in data, so a successful response needs at least one entry.
		UserInfoBean infoBean = infoBaseBean.getData().get(0);
		// The caller gets the server's account in the account extra, while the preference below
		// stores the number typed here.
		mRegisterActivity.setResult(Activity.RESULT_OK, mRegisterActivity.getIntent().putExtra("account", infoBean.getAccount()));
		SharedPreferences.Editor editor = mRegisterActivity.getSharedPreferences("RegisterInfo", Context.MODE_APPEND).edit();
		editor.putString("account", account);
		// commit writes synchronously, before the activity finishes.
		editor.commit();
		mRegisterActivity.finish();
	}
}
