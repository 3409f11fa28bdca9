/*
 * Registers a new account by email. Unchecking the license box disables and greys the register
 * button. commit checks the input in order (email present, password present, email format,
 * password length 6 to 16, license accepted), stopping at the first failure with a toast. It then
 * sends the account, the MD5 of the password, the device's GMT offset and fixed type and country
 * code values. On success the returned account goes back to RegisterActivity as a RESULT_OK extra,
 * the typed account is saved to "RegisterInfo" preferences and the activity finishes; on a server
 * error the message for its code is shown, and code 220 also opens UpdateActivity.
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
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.valredor.thermometer.activity.BaseFragment;
import com.valredor.thermometer.activity.UpdateActivity;
import com.valredor.thermometer.bean.BaseBean;
import com.valredor.thermometer.bean.UserInfoBaseBean;
import com.valredor.thermometer.bean.UserInfoBean;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;
import com.valredor.thermometer.util.Constants;
import com.valredor.thermometer.util.MessageUtil;
import com.valredor.thermometer.util.SpUtil;
import com.valredor.thermometer.widget.ClearEditText;

import java.util.Date;
import java.util.TimeZone;

/**
 * Email注册
 */

public class RegisterEmailFragment extends BaseFragment implements View.OnClickListener {

    private ClearEditText user_account;
    private EditText pass_input;
	private EditText code_input;
    private Button register;
    private RegisterActivity mRegisterActivity;
    private TextView mRegisterPhoneZoneTextView;
    private CheckBox agree_ment;
    private TextView registerAccountLicense;
    /**
     * Sent as countryCode; nothing in this class changes it from "00".
     */
    private String currentCode = "00";
	private String timeZone;
    private String pwd;
    /**
     * Kept in fields so the response handler can save the same trimmed account that was sent.
     */
    private String account;

    /**
     * Android recreates fragments through the no-argument constructor; onCreate then sets
     * mRegisterActivity from the host instead.
     */
    public RegisterEmailFragment() {
    }

    public RegisterEmailFragment(RegisterActivity activity){
        this.mRegisterActivity = activity;
    }

    @Override
    public View onCreate(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reassigned from the host so the field is set even when the fragment was built with the
        // no-argument constructor.
        this.mRegisterActivity = (RegisterActivity) getActivity();
        View rootView = inflater.inflate(R.layout.register_email_fragment, container, false);
        this.register = (Button) rootView.findViewById(R.id.register);
        register.setOnClickListener(this);
        this.pass_input = (EditText) rootView.findViewById(R.id.password);
        this.user_account = (ClearEditText) rootView.findViewById(R.id.user_account);
        this.agree_ment = (CheckBox) rootView.findViewById(R.id.agree_ment);
        // Checked before the listener is attached, so the button starts enabled and this call does
        // not trigger the listener.
        this.agree_ment.setChecked(true);
        this.registerAccountLicense = (TextView) rootView.findViewById(R.id.register_account_license_tv);
        this.registerAccountLicense.setOnClickListener(this);
        this.agree_ment.setOnCheckedChangeListener(onLicenseClick());
        return rootView;
    }

    private CheckBox.OnCheckedChangeListener onLicenseClick(){
        return new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    register.setClickable(true);
                    register.setBackgroundResource(R.drawable.green_btn_bg);
                } else {
                    // A non-clickable button takes no clicks; commit still checks the box itself
                    // as a second guard.
                    register.setClickable(false);

                    register.setBackgroundResource(R.drawable.green_btn_grey_bg);
                }
            }
        };
    }

    @Override
    public void initWidget(View view) {

    }

    @Override
    public void startInvoke(View view) {

    }

    public void hiddenKeyboard(){
        // Needs mRegisterActivity, set by the constructor or in onCreate.
        InputMethodManager imm = (InputMethodManager) mRegisterActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The null checks let RegisterActivity call this on a fragment whose view was never
        // created, such as the tab never opened.
        if (user_account != null) {
            imm.hideSoftInputFromWindow(user_account.getWindowToken(), 0);
        }
        if (pass_input != null) {
            imm.hideSoftInputFromWindow(pass_input.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.register:
                hiddenKeyboard();
                commit();
                break;
            case R.id.register_account_license_tv:
                Intent intent = new Intent(mRegisterActivity, LicenseActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void commit() {

        account = user_account.getEditableText().toString().trim();
        // Trimmed, so leading and trailing spaces are not part of the password or its length.
        pwd = pass_input.getEditableText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            MessageUtil.toastPrint(mRegisterActivity,
                    getString(R.string.reg_input_user_email));
            user_account.requestFocus();
        } else if (TextUtils.isEmpty(pwd)) {
            MessageUtil.toastPrint(mRegisterActivity,
                    getString(R.string.reg_input_pwd));
            pass_input.requestFocus();
        } else if (!SpUtil.isEmail(account)) {
            MessageUtil.toastPrint(mRegisterActivity, getString(R.string.reg_input_user_email_not_allowed));
            user_account.requestFocus();
        } else if (pwd.length() > 16 || pwd.length() < 6) {
            toastPrintShort(mRegisterActivity, R.string.reg_input_user_pwd_length_not_allowed);
        } else if (!agree_ment.isChecked()) {
            MessageUtil.toastPrint(mRegisterActivity, getString(R.string.register_account_please_checked_license));
        } else {
            // Offset in milliseconds at the current instant, so daylight saving is included; for
            // UTC+5:30, t is 19800000 and 19800000/3600000 gives 5.
            int t = TimeZone.getDefault().getOffset(new Date().getTime());
			if (t<0)
			{
				// Integer division already carries the minus sign, so no prefix is added: t =
				// -12600000 gives -3, so "GMT-3".
				timeZone = "GMT"+(t/60/60/1000);
			}
			else
			{
				// A zero offset also takes this branch and gives "GMT+0".
				timeZone = "GMT+"+(t/60/60/1000);
			}
			// Minutes are added only for part-hour offsets; Math.abs is needed because Java's
			// remainder keeps the dividend's sign: -12600000/60000 = -210, -210 % 60 = -30, so
			// "GMT-3:30", and UTC+5:30 gives 330 % 60 = 30, so "GMT+5:30".
			timeZone += t % 3600000 == 0 ? "" : ":" + Math.abs(t / 60000 % 60);
            RequestParams requestParams = new RequestParams();
            requestParams.put("account", account);
            // The password is sent as its MD5 hash, not as typed text.
            requestParams.put("pwd", Constants.encodeMD5(pwd));
            requestParams.put("type", "2");
            requestParams.put("countryCode", currentCode);
            requestParams.put("timeZone", timeZone);
            requestParams.put("versionName", "ThermometerAndroid_V002R001C001SPC341");

            // Shown before the request; registerEmailOnResponse dismisses it first, for every
            // outcome.
            showProgressDialog();

            HttpAPI.memberRegister(requestParams, new HttpAPI.ResponseListener() {
                @Override
                public void onResponse(int httpCode, String result) {
                    registerEmailOnResponse(httpCode, result);
                }
            });
        }
    }

    private void registerEmailOnResponse(int httpCode, String result){
        dismissProgressDialog();
        if (httpCode == 200) {
            UserInfoBaseBean infoBaseBean = ParserJson.fromJson(result,
                    UserInfoBaseBean.class);
            if (infoBaseBean.isSuccess()) {
                toastPrintShort(mRegisterActivity, R.string.register_success);
                // Takes the first user record from the response data.
                UserInfoBean infoBean = infoBaseBean.getData().get(0);
                // Adds the server's account value to the activity's own launching intent, which is
                // then returned as the result data.
                Intent intent = mRegisterActivity.getIntent().putExtra("account",
                        infoBean.getAccount());
                mRegisterActivity.setResult(Activity.RESULT_OK, intent);
                SharedPreferences sharedPreferences = mRegisterActivity.getSharedPreferences(
                        "RegisterInfo", Context.MODE_APPEND);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Stores the account as the user typed it, not the server's value, under key
                // "account"; commit writes it before returning.
                editor.putString("account", account);
                editor.commit();

                // Finishing delivers RESULT_OK and the account extra to whoever started
                // RegisterActivity for a result.
                mRegisterActivity.finish();

            } else {
                msgError(result);
            }
        } else {
            httpError(httpCode, result);
        }
    }

    /**
     * Parses the body again as a BaseBean and shows the text getCodeByName returns; code 220 opens
     * UpdateActivity in addition to the toast.
     */
    protected void msgError(String result) {
        BaseBean bean = ParserJson.fromJson(result,
                BaseBean.class);
        MessageUtil.toastPrint(mRegisterActivity,
                bean.getCodeByName(mRegisterActivity));
        if (bean.getCode() == 220) {
            Intent intent = new Intent(mRegisterActivity,
                    UpdateActivity.class);
            startActivity(intent);
        }
    }

}
