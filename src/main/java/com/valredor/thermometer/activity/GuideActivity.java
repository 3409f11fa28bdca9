/*
 * Onboarding screen that pairs a paged MyScrollLayout with a row of indicator dots and reveals a
 * start button on the last page. initWidget maps each page to the ImageView at the same index in
 * the dot row and tags the dot with that index. The current page's dot is disabled and the others
 * stay enabled. Page changes come from dot taps or from the layout's OnViewChange callback, and
 * both paths go through setCurPoint. Tapping the start button opens MainActivity and finishes this
 * screen.
 */
package com.valredor.thermometer.activity;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.util.SpUtil;
import com.valredor.thermometer.widget.MyScrollLayout;

/**
 * APP引导界面
 *
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener, MyScrollLayout.OnViewChangeListener {
	/** 引导View **/
    private MyScrollLayout myScrollLayout;
    /** 进入App Button **/
    private Button start; 
    
    private Animation showAnimator;
	private Animation goneAnimator;
	private LinearLayout linearLayout;
	
	private ImageView[] mImageViews;
	private int mViewCount;
	private int mCurSel;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_guide);
	}

	@Override
	protected void initWidget() {
		myScrollLayout = (MyScrollLayout) findViewById(R.id.scroll_layout);
		linearLayout = (LinearLayout) findViewById(R.id.l_layout);

		// The dot row must have at least as many children as there are pages. Each dot's tag holds
		// its page index, which onClick reads back.
		mViewCount = myScrollLayout.getChildCount();
		mImageViews = new ImageView[mViewCount];
		for(int i = 0; i < mViewCount; i++){
			mImageViews[i] = (ImageView) linearLayout.getChildAt(i);
			mImageViews[i].setEnabled(true);
			mImageViews[i].setOnClickListener(this);
			mImageViews[i].setTag(i);
		}
		mCurSel = 0;
		showAnimator = AnimationUtils.loadAnimation(this, R.anim.alpha_visible);
		goneAnimator = AnimationUtils.loadAnimation(this, R.anim.alpha_gone);
		start = (Button) findViewById(R.id.start);
	}

	@Override
	protected void startInvoke() {
		mImageViews[mCurSel].setEnabled(false);
		myScrollLayout.SetOnViewChangeListener(this);
		start.setVisibility(View.GONE);
		start.setOnClickListener(this);
		SpUtil.resetDefaultValue(this);
	}
	
	private void setCurPoint(int index) {
		// Out-of-range indexes and repeats of the current page are ignored, so the dot states
		// change only when the page actually changes.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}
		mImageViews[mCurSel].setEnabled(true);
		mImageViews[index].setEnabled(false);
		mCurSel = index;
	}
	
	@Override
	public void onClick(View v) {
		// The start button is the only Button given this listener. Every other click source is a
		// dot, and its tag gives the target page.
		if (v instanceof Button) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			this.finish();
		} else  {
			int pos = (Integer)(v.getTag());
			setCurPoint(pos);
			myScrollLayout.snapToScreen(pos);
		}
	}
	

	@Override
	public void OnViewChange(int index) {
		setCurPoint(index);
		// On the last page the button fades in only when it was hidden, so repeated callbacks on
		// that page don't replay the animation. Leaving the last page plays the fade-out only if
		// the button was visible.
		if (index == mViewCount - 1) {
			if (start.getVisibility() == View.GONE) {
				start.setVisibility(View.VISIBLE);
				start.startAnimation(showAnimator);
			} else {
				start.setVisibility(View.VISIBLE);
			}
		} else {
			if (start.getVisibility() != View.GONE) {
				start.startAnimation(goneAnimator);
			}
			start.setVisibility(View.GONE);
		}
	}

}
