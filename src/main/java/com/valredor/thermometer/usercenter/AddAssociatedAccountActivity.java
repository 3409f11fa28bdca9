/*
 * Lets the signed-in user link another account to their own. A click on the associate button
 * closes the soft keyboard and calls associateAccount. That method reads the account,
 * authorization code and optional nickname fields and rejects an empty account or code, or the
 * user's own account. It then posts them, with the stored account and token, through
 * HttpAPI.associateAcoount. initWidget has to run before startInvoke, because startInvoke
 * registers the click listener on the button that initWidget looks up.
 */
package com.valredor.thermometer.usercenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.valredor.thermometer.activity.TitleAcivity;
import com.valredor.thermometer.bean.BaseBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;

/**
 * User Center - Add associated account.
 * set title and send authorization code.
 */

public class AddAssociatedAccountActivity extends TitleAcivity {
	
	private Button mButton;
	private EditText accountEditText;
	private EditText mAuthorizationEditText;
	private EditText nicknameEditText;
	
	@Override
	protected void setDefaultTitleValues() {
		mTitleTv.setText(R.string.main_activity_associated_account);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.usercenter_add_account);
	}

	@Override
	protected void initWidget() {
		mButton = (Button) findViewById(R.id.associated_button);
		accountEditText = (EditText) findViewById(R.id.account_clearedittext);
		nicknameEditText = (EditText) findViewById(R.id.password_clearedittext);
		mAuthorizationEditText = (EditText) findViewById(R.id.authorizationcode_clearedittext);
	}
	
	@Override
	protected void startInvoke() {
		mButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_title_left_tv:
			finish();
			break;
		case R.id.associated_button:
			closeSoftBoard();
			associateAccount();
			break;
		default:
			break;
		}
	}
	
	private void associateAccount() {
		// The empty check trims the text, so an entry of only spaces counts as empty. The value
		// actually sent (read further down) is the untrimmed text.
		if (accountEditText.getText() == null || TextUtils.isEmpty(accountEditText.getText().toString().trim())) {
			toastPrintShort(getApplicationContext(), R.string.login_input_user_empty);
            return;
        }
		if (mAuthorizationEditText.getText() == null || TextUtils.isEmpty(mAuthorizationEditText.getText().toString().trim())) {
			toastPrintShort(getApplicationContext(), R.string.input_authcode_empty);
            return;
        }
		String nickName;
		// A nickname of only spaces is sent as an empty string. Any other nickname is sent exactly
		// as typed, surrounding spaces included.
		if (nicknameEditText.getText() == null || TextUtils.isEmpty(nicknameEditText.getText().toString().trim())) {
			nickName = "";
        }else{
        	nickName = nicknameEditText.getText().toString();
        }
		
		
		String bindingAccount = accountEditText.getText().toString();
		String authCode = mAuthorizationEditText.getText().toString();
		String token = KzyApplication.getInstance().userInfo.getTokenId();
		String acconut = KzyApplication.getInstance().userInfo.getAccount();
		
		// The comparison ignores case, so binding "Abc" while signed in as "abc" is refused before
		// any request is made.
		if(acconut.equalsIgnoreCase(bindingAccount)){
            toastPrintShort(this, R.string.bind_selfaccount);
            return;
		}
		// The server expects these exact keys, including the spellings "acconut"-sourced "account"
		// and "autorizationcode", so renaming any of them changes the request.
		RequestParams params = new RequestParams();
		params.put("account", acconut);
		params.put("token", token);
		params.put("bindingAccount", bindingAccount);
		params.put("nickName", nickName);
		params.put("autorizationcode", authCode);
		
		HttpAPI.associateAcoount(params, new HttpAPI.ResponseListener() {

			@Override
			public void onResponse(int httpCode, String result) {
				// Only HTTP 200 is parsed as a BaseBean. Every other status goes to httpError with
				// the raw body.
				if (httpCode == 200) {// http success
					
					BaseBean baseBean = ParserJson.fromJson(result, BaseBean.class);
					if (baseBean.isSuccess()) {

						toastPrintShort(
								AddAssociatedAccountActivity.this
										.getApplicationContext(),
								R.string.cooling_measure_add_success_text);
						
						// Result code 100 tells the launching screen that an account was linked.
						// Back-navigation through the title's left button finishes without setting
						// it.
						setResult(100);
						finish();
						
					} else {
					    if(baseBean.getCode() == 104){//code error
                            toastPrintShort(AddAssociatedAccountActivity.this, getResources().getString(R.string.code_error_encode));
				        } else if(baseBean.getCode() == 400){//has been bind
                            toastPrintShort(AddAssociatedAccountActivity.this, getResources().getString(R.string.bind_bandaccount));
                        } else {
                            msgError(baseBean);
                        }
					}
				} else {
					httpError(httpCode, result);// http error
				}
			}

		});
		
	}

}
