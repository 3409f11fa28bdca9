/*
 * Lets the user reset a password by phone or email, switching two fragments through a radio group.
 * Both fragments are built once in onCreate and kept in fragmentLists, index 0 for phone and 1 for
 * email. A check change calls addFragmentStack, which adds a fragment the first time and later
 * only shows it while hiding the current one, so each keeps its state. mContent tracks the visible
 * fragment. The back button hides both fragments' keyboards before finishing.
 */
package com.valredor.thermometer.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valredor.thermometer.ble.android.R;

import java.util.ArrayList;
import java.util.List;

public class ForgetPasswordActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener {

	protected TextView mTitleTv;
	protected TextView mLeftBtnTv;
	private RadioGroup mRadioGroup;
	private RadioButton mPhoneRadioButton;
	private RadioButton mEmailRadioButton;
	private ForgetPasswordPhoneFragment mPhoneFragment;
	private ForgetPasswordEmailFragment mEmailFragment;
	private FragmentManager fragmentManager;
	private Fragment mContent;
	private List<Fragment> fragmentLists = new ArrayList<Fragment>();

	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_activity);
		fragmentManager = getSupportFragmentManager();
		// Placeholder so the first switch has a current fragment to hide.
		mContent = new Fragment();
		mPhoneFragment = new ForgetPasswordPhoneFragment(this);
		mEmailFragment = new ForgetPasswordEmailFragment(this);
		mRadioGroup = (RadioGroup) findViewById(R.id.tips_top_radiogroup);
		mPhoneRadioButton = (RadioButton) findViewById(R.id.register_phone_radiobtn);
		mEmailRadioButton = (RadioButton) findViewById(R.id.register_email_radiobtn);
		fragmentLists.add(mPhoneFragment);
		fragmentLists.add(mEmailFragment);
		// The listener is registered before phone is checked, so that check fires onCheckedChanged
		// and the phone fragment appears at once; in the reverse order nothing would show.
		mRadioGroup.setOnCheckedChangeListener(this);
		mPhoneRadioButton.setChecked(true);
		this.mLeftBtnTv = (TextView) findViewById(R.id.activity_title_left_tv);
		this.mTitleTv = (TextView) findViewById(R.id.activity_title_tv);
		this.mTitleTv.setText(R.string.forget_password_title_text);
		mLeftBtnTv.setOnClickListener(onClickLeftButton());
	}

	public void onCheckedChanged(RadioGroup group, int checkId) {
		switch (checkId) {
		case R.id.register_phone_radiobtn:
			addFragmentStack(0);
			break;
		case R.id.register_email_radiobtn:
			addFragmentStack(1);
			break;
		}
	}

	private void addFragmentStack(int fragmentIndex) {
		FragmentTransaction ft = fragmentManager
				.beginTransaction();
		Fragment fragment = fragmentLists.get(fragmentIndex);
		// Picking the fragment already shown changes nothing, and an empty transaction is
		// committed.
		if (mContent != fragment) {
			if (!fragment.isAdded()) {
				// The fragment is tagged with its class name and placed in the
				// forgetpassword_fragement container.
				ft.add(R.id.forgetpassword_fragement, fragment, fragment
						.getClass().getName());
				ft.hide(mContent);
			} else {
				ft.show(fragment);
				ft.hide(mContent);
			}
			mContent = fragment;
		}
		ft.commit();
	}

	private View.OnClickListener onClickLeftButton() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fragments are asked, since either one may hold the focused input.
				mPhoneFragment.hiddenKeyboard();
				mEmailFragment.hiddenKeyboard();
				finish();
			}
		};

	}
}
