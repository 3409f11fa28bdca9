/*
 * Edits a baby's nickname, prefilled from the "baby" extra. The title's right button checks the
 * input and returns it with emoji removed, under the "result" extra with result code 1000. The
 * back item closes the screen without setting a result.
 */
package com.valredor.thermometer.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valredor.thermometer.activity.TitleAcivity;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.util.Constants;

public class BabyModifyNickName extends TitleAcivity implements View.OnClickListener{
	private EditText mEditText ;
	private Bundle mBundle;
	private Intent intent;
	@Override
	protected void setDefaultTitleValues() {
		mTitleTv.setText(R.string.user_center_edit_nick_name_text);  
		mRightBtnTv.setText(R.string.user_center_submit_nickname_btn_text);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.baby_information_modify);
	}

	@Override
	protected void initWidget() {
		mEditText =(EditText) findViewById(R.id.change_baby_name_clearedittext);
	}

	@Override
	protected void startInvoke() {
		// Without extras the field starts empty.
		if(getIntent()!=null&&getIntent().getExtras()!=null){
       	 mBundle = getIntent().getExtras();
       	 String name = mBundle.getString("baby");
       	 mEditText.setText(name);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_title_left_tv:
			finish();
			break;
		case R.id.activity_title_right_tv:		
			closeSoftBoard();
			// The check runs on the text after emoji are stripped, so input made only of emoji
			// counts as empty. In that case a toast is shown and the screen stays open.
			if(mEditText.getText()==null||TextUtils.isEmpty(Constants.deleteEmoji(mEditText.getText().toString()))){
				toastPrintShort(getApplicationContext(), R.string.user_center_input_new_nick_name_text);
			}else{
				Intent intent = new Intent();
				intent.putExtra("result", Constants.deleteEmoji(mEditText.getText().toString()));
				// The caller reads result code 1000 and the "result" extra, which holds the same
				// emoji-stripped text that passed the check.
				setResult(1000, intent);
				finish();
			}
		
			break;
				
		}
		
	}
	
}
