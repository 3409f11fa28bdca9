/*
 * Lets the user change their password through three fields. The title's right button checks, in
 * order, that each field is filled, that both new entries are 6 to 16 characters after trimming,
 * and that the two new entries match. It then compares the MD5 of the old entry with the stored
 * "password" preference. Only then is the MD5 of the new password sent. On success it is saved to
 * preferences and userInfo, and the screen finishes.
 */
package com.valredor.thermometer.usercenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.valredor.thermometer.activity.TitleAcivity;
import com.valredor.thermometer.bean.BaseBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;
import com.valredor.thermometer.util.Constants;
import com.valredor.thermometer.util.SpUtil;

public class UserCenterModifyPwd extends TitleAcivity implements View.OnClickListener {

    private EditText mNewAgainEditText;

    private EditText mNewEditText;

    private EditText mOldEditText;

    @Override
    protected void setDefaultTitleValues() {
        mTitleTv.setText(R.string.forget_pwd_submit_btn_text);
        mRightBtnTv.setText(R.string.user_center_submit_nickname_btn_text);
    }

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.usercenter_password_modify);
    }

    @Override
    protected void initWidget() {
        mOldEditText = (EditText) findViewById(R.id.old_pwd_clearedittext);
        mNewEditText = (EditText) findViewById(R.id.new_pwd_clearedittext);
        mNewAgainEditText = (EditText) findViewById(R.id.new_pwd_again_clearedittext);
    }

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
            // The keyboard is closed for each field, because any of the three may hold focus.
            closeSoftBoard(mOldEditText);
            closeSoftBoard(mNewEditText);
            closeSoftBoard(mNewAgainEditText);
            if (mOldEditText.getText() == null || TextUtils.isEmpty(mOldEditText.getText().toString().trim())) {
                toastPrintShort(getApplicationContext(), R.string.update_center_currentpwd_null);
            } else if (mNewEditText.getText() == null || TextUtils.isEmpty(mNewEditText.getText().toString().trim())) {
                toastPrintShort(getApplicationContext(), R.string.update_center_pwd_null);
            } else if (mNewAgainEditText.getText() == null
                    || TextUtils.isEmpty(mNewAgainEditText.getText().toString().trim())) {
                toastPrintShort(getApplicationContext(), R.string.update_center_makesurepwd_null);
            } else if (mNewEditText.getText().toString().trim().length() > 16
                    || mNewEditText.getText().toString().trim().length() < 6) {
                toastPrintShort(getApplicationContext(), R.string.reg_input_user_pwd_length_not_allowed);
            } else if (mNewAgainEditText.getText().toString().trim().length() > 16
                    || mNewAgainEditText.getText().toString().trim().length() < 6) {
                toastPrintShort(getApplicationContext(), R.string.reg_input_user_pwd_length_not_allowed);
            } else if (!mNewEditText.getText().toString().equals(mNewAgainEditText.getText().toString())) {
                toastPrintShort(getApplicationContext(), R.string.update_center_pwd_no_same);
            } else {
                // The stored preference holds an MD5 hash, the same form saved after a successful
                // change, so the old entry is hashed before the comparison. The old entry is not
                // trimmed.
                String pwd = SpUtil.getSp(getApplicationContext(), "password");
                String oldPwd = Constants.encodeMD5(mOldEditText.getText().toString());
                if (pwd.equals(oldPwd)) {
                    callUpdateUserPassword();
                } else {
                    toastPrintShort(getApplicationContext(), R.string.input_pwd_failure);
                }

            }
            break;

        default:
            break;
        }
    }

    private void callUpdateUserPassword() {
        // The repeated field is read after trimming, and the checks before this call make it equal
        // to the first new entry up to spaces.
        final String userPwd = mNewAgainEditText.getText().toString().trim();

        // Only the MD5 hash is sent and stored; the plain new password is not kept.
        final String pwd = Constants.encodeMD5(userPwd);

        showProgressDialog();
        RequestParams params = new RequestParams();
        params.put("token", KzyApplication.getInstance().userInfo.getTokenId());
        params.put("mid", KzyApplication.getInstance().userInfo.getMid());
        params.put("pwd", pwd);

        HttpAPI.updateUserPassword(params, new HttpAPI.ResponseListener() {

            @Override
            public void onResponse(int httpCode, String result) {
                dismissProgressDialog();
                if (httpCode == 200) {
                    BaseBean baseBean = ParserJson.fromJson(result, BaseBean.class);
                    if (baseBean.isSuccess()) {
                        toastPrintShort(UserCenterModifyPwd.this, R.string.user_center_modify_success);
                        // The new hash is written both to preferences and to userInfo and saved
                        // through saveUserInfo, so the next old-password check compares against
                        // the new value.
                        SpUtil.saveSP(UserCenterModifyPwd.this, "password", pwd);
                        KzyApplication.getInstance().userInfo.setPwd(pwd);
                        KzyApplication.getInstance().saveUserInfo(KzyApplication.getInstance().userInfo);
                        finish();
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
