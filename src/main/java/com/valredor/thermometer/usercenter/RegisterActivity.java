/*
 * Hosts registration with a radio group that swaps phone and email fragments in one container.
 * Both fragments are created up front and stored in fragmentLists at indexes 0 and 1, which
 * onCheckedChanged maps from the two radio button ids. addFragmentStack adds a fragment the first
 * time it is shown and afterwards only shows or hides it, so each fragment keeps its views and
 * typed input across switches. The title's left button hides both fragments' keyboards and closes
 * the activity.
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

public class RegisterActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup mRadioGroup;
    protected TextView mLeftBtnTv;
    protected TextView mTitleTv;
    /**
     * The fragment currently shown, compared and hidden by addFragmentStack on each switch.
     */
    private Fragment mContent;
    private FragmentManager fragmentManager;
    private RadioButton mPhoneRadioButton;
    private RadioButton mEmailRadioButton;
    private List<Fragment> fragmentLists = new ArrayList<>();

    private RegisterPhoneFragment mPhoneFragment;
    private RegisterEmailFragment mEmailFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);

        fragmentManager = getSupportFragmentManager();

        // Placeholder so the first switch has something to compare against and hide; it is never
        // added to the fragment manager.
        mContent = new Fragment();

        mPhoneFragment = new RegisterPhoneFragment(RegisterActivity.this);
        mEmailFragment = new RegisterEmailFragment(RegisterActivity.this);
        mRadioGroup = (RadioGroup) findViewById(R.id.tips_top_radiogroup);
        mPhoneRadioButton = (RadioButton) findViewById(R.id.register_phone_radiobtn);
        mEmailRadioButton = (RadioButton) findViewById(R.id.register_email_radiobtn);
        fragmentLists.add(mPhoneFragment);
        fragmentLists.add(mEmailFragment);
        // The listener must be set before the phone button is checked, so that checking it calls
        // onCheckedChanged and shows the phone fragment at startup; swapping these two lines would
        // leave the container empty.
        mRadioGroup.setOnCheckedChangeListener(this);
        mPhoneRadioButton.setChecked(true);
        mLeftBtnTv = (TextView) findViewById(R.id.activity_title_left_tv);
        mTitleTv = (TextView) findViewById(R.id.activity_title_tv);
        mTitleTv.setText(R.string.account_register_title_text);
        mLeftBtnTv.setOnClickListener(onClickLeftButton());
    }

    private View.OnClickListener onClickLeftButton() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both fragments are asked regardless of which is visible; hiddenKeyboard skips
                // fields whose views were never created.
                mPhoneFragment.hiddenKeyboard();
                mEmailFragment.hiddenKeyboard();
                finish();

            }
        };
    }


    /**
     * 切换显示指定下标的fragment
     */
    private void addFragmentStack(int fragmentIndex) {

    	FragmentTransaction ft = fragmentManager.beginTransaction();

    	Fragment fragment = fragmentLists.get(fragmentIndex);
        // Choosing the fragment already shown leaves the transaction empty, and it is still
        // committed.
        if (mContent != fragment) {
            if (!fragment.isAdded()) { // 先判断是否被add过
                // Tagged with the class name, so each fragment can be looked up by tag in the
                // manager.
                ft.add(R.id.register_fragment, fragment, fragment.getClass().getName()); // 隐藏当前的fragment，add下一个到Activity中
                ft.hide(mContent);
            } else {
                ft.show(fragment); // 隐藏当前的fragment，显示下一个
                ft.hide(mContent);
            }
            mContent = fragment;
        }

        ft.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Index 0 is the phone fragment and 1 the email fragment, matching the order they were
        // added to fragmentLists.
        switch (checkedId) {
            case R.id.register_phone_radiobtn:
                addFragmentStack(0);
                break;
            case R.id.register_email_radiobtn:
                addFragmentStack(1);
                break;
            default:
                break;
        }
    }
}
