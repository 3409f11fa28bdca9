/*
 * A text-edit screen whose title reads as a group-name change. It prefills the field from the
 * "data" extra. The right title button strips emoji, rejects an empty result, and returns the text
 * under "data" with RESULT_OK. The left button closes the screen without setting a result.
 */
package com.valredor.thermometer.easemob.chatui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valredor.thermometer.activity.TitleAcivity;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.util.Constants;

public class EditActivity extends TitleAcivity implements View.OnClickListener{

    private EditText editText;
    
    @Override
    protected void setDefaultTitleValues() {
        mRightBtnTv.setText(R.string.user_center_submit_nickname_btn_text);
        mTitleTv.setText(R.string.Change_group_name);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_edit);
    }

    @Override
    protected void initWidget() {
        editText = (EditText) findViewById(R.id.edittext);
    }

    @Override
    protected void startInvoke() {
        String data = getIntent().getStringExtra("data");
        if (data != null) {
            editText.setText(data);
        }
        // Puts the cursor at the end; with no extra the length is 0.
        editText.setSelection(editText.length());
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_title_left_tv:
			// No setResult here, so the caller gets Android's default canceled result.
			finish();
			break;
		case R.id.activity_title_right_tv:
			closeSoftBoard();
			// Emptiness is judged after emoji removal, so input made only of emoji is rejected.
			if (editText.getText() == null || TextUtils.isEmpty(Constants.deleteEmoji(editText.getText().toString()))) {
				toastPrintShort(getApplicationContext(), R.string.user_center_input_new_nick_name_text);
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("data", Constants.deleteEmoji(editText.getText().toString()));
			// The returned text is the stripped version.
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
