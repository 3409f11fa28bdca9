/*
 * Screen for entering a care measure record. The user picks a measure from a string-array dialog,
 * can change the time through AddMeasureTimeActivity, types free text, and submits with the
 * title's right view. The time is kept in mMeasureTime in the pattern "yyyy-MM-dd HH:mm:ss", and
 * getTime reformats it for display as "yyyy/MM/dd HH:mm". Submitting needs a logged-in user and
 * posts token, member id, child id, measure id, time and content through HttpAPI.addMeasure. On a
 * success response it returns ACTION_ADDCAREMEASURE_RESULTCODE to the caller and closes.
 */
package com.valredor.thermometer.care;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.valredor.thermometer.activity.TitleAcivity;
import com.valredor.thermometer.bean.BaseBean;
import com.valredor.thermometer.bean.MeasureGetBaseBean;
import com.valredor.thermometer.bean.MeasureGetBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;
import com.valredor.thermometer.util.Constants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @ClassName: AddCareMesureActivity
 * @Description:添加护理记录
 */
public class AddCareMesureActivity extends TitleAcivity {
    /**
     * Request code for AddMeasureTimeActivity; onActivityResult acts only on results that carry
     * this code.
     */
    private static int MEASURE_TIME = 2015;

    private Button addMeasureTimeButton;
    private Button addMeasureButton;
    private TextView addMeasureTimeTextView;
    private TextView addMeasureTextView;
    private EditText addMeasureContentEditText;
    private String[] mItems;
    private String mMeasure;
    /**
     * Sent as createTime and kept in the "yyyy-MM-dd HH:mm:ss" pattern that getTime parses; it
     * starts as the current time.
     */
    private String mMeasureTime;
    /**
     * One-based index of the chosen item in mItems, sent as measureid; it stays "1", the first
     * item, if the dialog is never used.
     */
    private String measureIdString = "1";


    @Override
    protected void setDefaultTitleValues() {
        mTitleTv.setText(getResources().getString(R.string.add_new_measure));
        mRightBtnTv.setText(R.string.scan_device_activity_submit_text);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.add_care_measure);
    }


    @Override
    protected void initWidget() {
        addMeasureTimeButton = (Button) findViewById(R.id.add_care_measure_time);
        addMeasureButton = (Button) findViewById(R.id.add_measure);
        addMeasureTimeTextView = (TextView) findViewById(R.id.add_time);
        addMeasureTextView = (TextView) findViewById(R.id.add_care_measure);
        addMeasureContentEditText = (EditText) findViewById(R.id.add_care_measure_content);
    }

    @Override
    protected void startInvoke() {
        // mItems must be loaded before the measure button can open the dialog, because showMeasure
        // builds its list from it.
        mItems = getResources().getStringArray(R.array.mitems);
        mMeasureTime = getCurrentData();

        // Shown in the display pattern, while the stored value keeps seconds for the request.
        addMeasureTimeTextView.setText(getTime(mMeasureTime));

        addMeasureTimeButton.setOnClickListener(this);
        addMeasureButton.setOnClickListener(this);
    }

    private void measureGetData() {
        if ((KzyApplication.getInstance().isLogin)
                && KzyApplication.getInstance().childrenInfoBean != null) {
            String mid = KzyApplication.getInstance().userInfo.getMid() + "";
            String token = KzyApplication.getInstance().userInfo.getTokenId();
            String queryString = "?mid=" + mid + "&token=" + token;
            HttpAPI.measureGetData(queryString, new HttpAPI.ResponseListener() {
                @Override
                public void onResponse(int httpCode, String result) {
                    MeasureGetBaseBean bean;
                    if (httpCode == 200) {
                        bean = ParserJson.fromJson(result, MeasureGetBaseBean.class);
                        if (bean.isSuccess()) {
                            List<MeasureGetBean> measureGetBeans;
                            measureGetBeans = bean.getData();
                            if (measureGetBeans != null && measureGetBeans.size() > 0) {
                                mItems = getResources().getStringArray(R.array.mitems);
                            }
                        } else {
                            msgError(bean);
                        }
                    } else {
                        httpError(httpCode, result);
                    }
                }
            });
        }

    }

    /**
     * Handles the title's left and right views as well as the two buttons: left closes the screen
     * and right submits.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_title_left_tv:
                finish();
                break;
            case R.id.activity_title_right_tv:
                addMeasure();
                break;
            case R.id.add_care_measure_time:
                Intent intent = new Intent(getApplicationContext(), AddMeasureTimeActivity.class);
                // The picker comes back with result code 200 and a "time" extra, which
                // onActivityResult handles.
                startActivityForResult(intent, MEASURE_TIME);
                break;
            case R.id.add_measure:
                showMeasure();
                break;
            default:
                break;
        }
    }

    private void showMeasure() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setItems(mItems, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the zero-based row, so picking the third item sends measureid "3".
                mMeasure = mItems[which];
                measureIdString = String.valueOf(which + 1);
                addMeasureTextView.setText(mMeasure);
            }
        });
        builder.create().show();
    }

    private void addMeasure() {
        String content;
        if (!KzyApplication.getInstance().isLogin) {
            // Without a login nothing is sent; the user sees only a short toast.
            toastPrintShort(getApplicationContext(), R.string.main_activity_please_login);
        } else {
            if (addMeasureContentEditText.getText() != null
                    || !TextUtils.isEmpty(addMeasureContentEditText.getText().toString().trim())) {
                content = addMeasureContentEditText.getText().toString().trim();
            } else {
                content = "";
            }

            String mid = KzyApplication.getInstance().userInfo.getMid() + "";
            String tokenid = KzyApplication.getInstance().userInfo.getTokenId();
            // Submitting assumes a child is selected, since the child id comes from
            // childrenInfoBean.
            String mcid = KzyApplication.getInstance().childrenInfoBean.getId();

            RequestParams requestParams = new RequestParams();
            requestParams.put("token", tokenid);
            requestParams.put("mid", mid);
            requestParams.put("mcid", mcid);
            requestParams.put("measureid", measureIdString);
            requestParams.put("createTime", mMeasureTime);
            requestParams.put("content", content);

            // The response callback dismisses the progress dialog as its first step, whatever the
            // outcome.
            showProgressDialog();
            HttpAPI.addMeasure(requestParams, new HttpAPI.ResponseListener() {
                @Override
                public void onResponse(int httpCode, String result) {
                    dismissProgressDialog();
                    BaseBean bean;
                    if (httpCode == 200) {
                        // A 200 response can still carry a failure flag in the parsed body; that
                        // goes to msgError and the screen stays open.
                        bean = ParserJson.fromJson(result, BaseBean.class);
                        if (bean.isSuccess()) {
                            AddCareMesureActivity.toastPrintShort(getApplicationContext(), getString(R.string.user_center_add_success));
                            // The result carries only this code, with no data Intent.
                            AddCareMesureActivity.this.setResult(Constants.ACTION_ADDCAREMEASURE_RESULTCODE);
                            finish();
                        } else {
                            msgError(bean);
                        }
                    } else {
                        httpError(httpCode, result);
                    }
                }
            });
        }


    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: cancel finishes without setting a result, so only the picker's
        // OK carries 200.
        if (requestCode == MEASURE_TIME && resultCode == 200) {
            addTime(data);
        }
    }

    private void addTime(Intent data) {
        if (data != null) {
            Bundle b = data.getExtras(); //data为B中回传的Intent
            if (b != null) {
                // The picker sends "yyyy-MM-dd HH:mm"; appending ":00" makes it match the full
                // pattern that getTime parses and getCurrentData produces.
                mMeasureTime = b.getString("time") + ":00";
                addMeasureTimeTextView.setText(getTime(mMeasureTime));
            }
        }
    }

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" to "yyyy/MM/dd HH:mm"; text that does not parse prints a
     * stack trace and returns an empty string.
     */
    private String getTime(String data) {
        String reTime = "";
        SimpleDateFormat sDateFormat;
        try {
            sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dDate = sDateFormat.parse(data);
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            reTime = dateFormat.format(dDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return reTime;
    }

    /**
     * Current device time in the pattern getTime expects, used as the default createTime.
     */
    private String getCurrentData() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sDateFormat.format(new Date());
    }

}
