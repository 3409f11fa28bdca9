/*
 * Abstract activity base for screens with a title bar made of a left button, a title label and a
 * right button. Right after super.onCreate returns, the three views are looked up, so the content
 * must already hold them by then. Each view gets this activity as its click listener, and then
 * subclasses fill them in setDefaultTitleValues. The left button finishes the activity. The error
 * helper parses a raw JSON reply and reports it as a toast.
 */
package com.valredor.thermometer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valredor.thermometer.bean.BaseBean;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.net.ParserJson;
import com.valredor.thermometer.util.MessageUtil;

/**
 * 默认带title界面
 */
public abstract class TitleAcivity extends BaseActivity implements View.OnClickListener {
	/** 左侧按钮 **/
	protected TextView mLeftBtnTv;
	/** 标题标签 **/
	protected TextView mTitleTv;
	/** 右侧按钮 **/
	protected TextView mRightBtnTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleView();
	}

	private void initTitleView() {
		mLeftBtnTv = (TextView) findViewById(R.id.activity_title_left_tv);
		mTitleTv = (TextView) findViewById(R.id.activity_title_tv);
		mRightBtnTv = (TextView) findViewById(R.id.activity_title_right_tv);
		mLeftBtnTv.setOnClickListener(this);
		mRightBtnTv.setOnClickListener(this);
		// Called last, so subclasses can rely on all three view fields being set.
		setDefaultTitleValues();
	}

	/****** 设置title内容 *******/
	@SuppressWarnings("UnusedDeclaration")
	protected void setTitleText(int idTitleString) {
		mTitleTv.setText(idTitleString);
	}

	@SuppressWarnings("UnusedDeclaration")
	protected void setTitleText(String strTitle) {
		mTitleTv.setText(strTitle);
	}

	@SuppressWarnings("UnusedDeclaration")
	protected void setLeftButtonBackground(int idBackground) {
		mLeftBtnTv.setBackgroundResource(idBackground);
	}

	@SuppressWarnings("UnusedDeclaration")
	protected void setRightButtonBackground(int idBackground) {
		mRightBtnTv.setBackgroundResource(idBackground);
	}

	protected abstract void setDefaultTitleValues();

	@Override
	public void onClick(View v) {
		// Only the left button is handled here. Right-button clicks do nothing unless a subclass
		// overrides onClick.
		switch (v.getId()) {

		case R.id.activity_title_left_tv: // 关闭按钮
			finish();
			break;
		}
	}

	protected void msgError(String result) {
		// Parses the raw JSON into a BaseBean and toasts the text that getCodeByName gives for its
		// code. It then opens UpdateActivity when the code is 220.
		BaseBean bean = ParserJson.fromJson(result, BaseBean.class);
		MessageUtil.toastPrint(this,bean.getCodeByName(this));
		if (bean.getCode() == 220) {
			Intent intent = new Intent(this, UpdateActivity.class);
			startActivity(intent);
		}
	}
}
