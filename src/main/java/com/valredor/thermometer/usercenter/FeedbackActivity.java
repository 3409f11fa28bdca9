/*
 * Submits free-text feedback for the logged-in user. The title bar's right button runs verifyData,
 * which stops if no one is logged in or the text is blank after trimming. Otherwise it posts
 * token, user id and message through HttpAPI.addFeedback while a progress dialog shows. HTTP 200
 * with a successful BaseBean toasts and closes the screen. A server-reported failure goes to
 * msgError and any other status to httpError.
 */
package com.valredor.thermometer.usercenter;

import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.valredor.thermometer.activity.TitleAcivity;
import com.valredor.thermometer.bean.BaseBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;

public class FeedbackActivity extends TitleAcivity{
	
	private EditText mEtFeedbackContent;

	@Override
	protected void setDefaultTitleValues() {
		setTitleText(R.string.feedback_title_text);
		mRightBtnTv.setText(R.string.feedback_confirm_to_submit);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_usercenter_feedback);
	}

	@Override
	protected void initWidget() {
		mEtFeedbackContent = (EditText) findViewById(R.id.et_feedback);
	}

	/**
	 * Nothing is fetched on start; all work begins from the submit button.
	 */
	@Override
	protected void startInvoke() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_title_left_tv:
			finish();
			break;
		case R.id.activity_title_right_tv:
			verifyData();
			break;
		}
	}
	
	private void verifyData() {
		// Checked first because the next lines read the token and member id from userInfo.
		if (!KzyApplication.getInstance().isLogin) {
			toastPrintShort(this, R.string.main_activity_please_login);
			return ;
		}
		
		String strFeedBackContent = mEtFeedbackContent.getText().toString();
		String token = KzyApplication.getInstance().userInfo.getTokenId();
		int mid = KzyApplication.getInstance().userInfo.getMid();
		// Whitespace-only text counts as empty; focus returns to the field so the user can type.
		if (strFeedBackContent.trim().equals("")) {
			toastPrintShort(this, R.string.feedback_submit_failed_feedback_is_null);
			mEtFeedbackContent.requestFocus();
		} else {
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("userid", mid);
			params.put("message", strFeedBackContent);
			showProgressDialog();
			HttpAPI.addFeedback(params, new HttpAPI.ResponseListener() {

				@Override
				public void onResponse(int httpCode, String result) {
					// Dismissed before inspecting the response, so the dialog closes on success,
					// server error and HTTP error alike.
					dismissProgressDialog();
					if (httpCode == 200) {
						BaseBean baseBean = ParserJson.fromJson(result, BaseBean.class);
						if (baseBean.isSuccess()) {
							toastPrintShort(FeedbackActivity.this, R.string.feedback_submit_successful);
							FeedbackActivity.this.finish();
						} else {  
							msgError(baseBean);
						}
					} else {
						httpError(httpCode, result);
					}
					
				}
			});
		}
	}

}
