/*
 * Lets the user edit their nickname. startInvoke prefills the field from userInfo, and the title's
 * right button validates and submits it. When the server reports success, the new name is stored
 * in userInfo and the screen finishes with result code 1000, with the name in the "result" extra.
 */
package com.valredor.thermometer.usercenter;

import android.content.Intent;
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

public class UserCenterModifyNickName extends TitleAcivity implements View.OnClickListener {

    private EditText mEditText;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_title_left_tv:
            finish();
            break;

        case R.id.activity_title_right_tv:
            closeSoftBoard(mEditText);
            // The text is trimmed and passed through Constants.deleteEmoji before the emptiness
            // check, so only a value that stays non-empty after both steps is submitted. Anything
            // else produces a prompt toast.
            if (mEditText.getText() != null && !TextUtils.isEmpty(Constants.deleteEmoji(mEditText.getText().toString().trim()))) {
                modifyNickName();
            } else {
                toastPrintShort(getApplicationContext(), R.string.user_center_input_new_nick_name_text);
            }
            break;

        default:
            break;
        }
    }

    @Override
    protected void setDefaultTitleValues() {
        mTitleTv.setText(R.string.user_center_edit_nick_name_text);
        mRightBtnTv.setText(R.string.user_center_submit_nickname_btn_text);
    }

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.usercenter_information_modify);
    }

    @Override
    protected void initWidget() {
        mEditText = (EditText) findViewById(R.id.change_values_clearedittext);
    }

    @Override
    protected void startInvoke() {
        // The field is prefilled only when a nickname exists, so a null nickname leaves it empty.
        if (KzyApplication.getInstance().userInfo.getNickName() != null) {
            mEditText.setText(KzyApplication.getInstance().userInfo.getNickName());
        }
    }

    private void modifyNickName() {
        // The value is computed once and kept final, so the request and the later userInfo update
        // use the same name.
        final String userNewName = Constants.deleteEmoji(mEditText.getText().toString().trim());
        RequestParams params = new RequestParams();
        params.put("token", KzyApplication.getInstance().userInfo.getTokenId());
        params.put("mid", KzyApplication.getInstance().userInfo.getMid());
        params.put("nickName", userNewName);
        showProgressDialog();
        HttpAPI.memberModifyNickName(params, new HttpAPI.ResponseListener() {

            @Override
            public void onResponse(int httpCode, String result) {
                dismissProgressDialog();
                if (httpCode == 200) {
                    BaseBean baseBean = ParserJson.fromJson(result, BaseBean.class);
                    if (baseBean.isSuccess()) {
                        // userInfo is updated only after the server confirms success, which keeps
                        // the cached name in line with the server.
                        KzyApplication.getInstance().userInfo.setNickName(userNewName);
                        toastPrintShort(getApplicationContext(), R.string.user_center_update_info_success_text);
                        Intent intent = new Intent();
                        intent.putExtra("result", Constants.deleteEmoji(mEditText.getText().toString().trim()));
                        // Result code 1000 is what UserCenterInformationActivity checks before it
                        // reloads the nickname label from userInfo.
                        setResult(1000, intent);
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
