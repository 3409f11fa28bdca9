/*
 * Shows a temperature on two wheels inflated from the temperature_picker layout: a whole-number
 * part and one tenths digit from 0 to 9. The constructor fixes the whole-number range once from
 * the unit flag and a threshold type, reading the saved home-mode thresholds from SpUtil so that a
 * new value stays above the saved low or below the saved high. Each wheel's change listener copies
 * its value into mInt or mFloat and passes both to the registered OnTemperatureChangedListener.
 * The starting values are never reported, and no change is reported until a listener is set.
 */
package com.valredor.thermometer.util;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.valredor.thermometer.ble.android.R;

public class TemperaturePicker extends FrameLayout{

	/**
	 * Current wheel values, replaced by the constructor arguments and then by each wheel change.
	 */
	private int mInt = 37;
	private int mFloat = 5;
	
	private NumberPicker mIntNumberPicker;
	private NumberPicker mFloatNumberPicker;
	
	private OnTemperatureChangedListener mOnTemperatureChangedListener;
	
	public void setOnTemperatureChangedListener(OnTemperatureChangedListener callback){
		mOnTemperatureChangedListener = callback;
	}
	
	public TemperaturePicker(Context context,Boolean isFahrenheit, int inter, int decimal, String thresholdType){
		super(context);
		
		mInt = inter;
		mFloat = decimal;

		inflate(context, R.layout.temperature_picker, this);
		mIntNumberPicker = (NumberPicker)findViewById(R.id.intpicker);
	    // FOCUS_BLOCK_DESCENDANTS keeps the picker's inner text field from taking focus, so values
	    // change by scrolling rather than by typing.
	    mIntNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	    mFloatNumberPicker = (NumberPicker)findViewById(R.id.floatpicker);
	    mFloatNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	    
	    // isFahrenheit picks one of two sets of bounds, and thresholdType ("0" to "3") picks the
	    // range within it. equals() is called on thresholdType, so null throws NullPointerException.
	    if (isFahrenheit) {
			if(thresholdType.equals("1")){
				mIntNumberPicker.setMaxValue(102);
				mIntNumberPicker.setMinValue(89);
			}else if(thresholdType.equals("0")){
				mIntNumberPicker.setMaxValue(107);
				mIntNumberPicker.setMinValue(95);
			}else if (thresholdType.equals("2")) {
				// The floor is one above the saved home low-fever value after
				// Constants.tempConvert and truncation, so a converted 68.0 gives 69; at 64 or
				// below, the floor stays at 64.
				mIntNumberPicker.setMaxValue(107);
				mIntNumberPicker.setMinValue(64);
				float tempValue = SpUtil.getFloatSp(context, SpUtil.KZY_SHARE_RING_HOME_LOWFEVER_TEMP_VALUE);
				tempValue = Constants.tempConvert(tempValue);
				if(tempValue > 64){
					mIntNumberPicker.setMinValue((int)tempValue+1);
				}else{
					mIntNumberPicker.setMinValue(64);
				}
			}else if (thresholdType.equals("3")) {
				// Mirrors type "2": the ceiling is one below the converted saved home high-fever
				// value, or 107 when that value is 107 or more.
				float tempValue = SpUtil.getFloatSp(context, SpUtil.KZY_SHARE_RING_HOME_HIGHFEVER_TEMP_VALUE);
				tempValue = Constants.tempConvert(tempValue);
				if(tempValue < 107){
					mIntNumberPicker.setMaxValue((int)tempValue-1);
				}else{
					mIntNumberPicker.setMaxValue(107);
				}
				mIntNumberPicker.setMinValue(64);
			}
		    // Bounds are set before the starting value, so NumberPicker places that value within
		    // the final range.
		    mIntNumberPicker.setValue(mInt);
		    mFloatNumberPicker.setMaxValue(9);
		    mFloatNumberPicker.setMinValue(0);
		    mFloatNumberPicker.setValue(mFloat);
		} else {
			if(thresholdType.equals("1")){
				mIntNumberPicker.setMaxValue(39);
				mIntNumberPicker.setMinValue(32);
			}else if(thresholdType.equals("0")){
				mIntNumberPicker.setMaxValue(42);
				mIntNumberPicker.setMinValue(35);
			}else if (thresholdType.equals("2")) {
				mIntNumberPicker.setMaxValue(42);
				// In Celsius the saved value is used without conversion: the default 20.0 gives a
				// floor of 21, and 18 or less keeps the floor at 18.
				float tempValue = SpUtil.getFloatSp(context, SpUtil.KZY_SHARE_RING_HOME_LOWFEVER_TEMP_VALUE);
				if(tempValue > 18){
					mIntNumberPicker.setMinValue((int)tempValue+1);
				}else{
					mIntNumberPicker.setMinValue(18);
				}
			}else if (thresholdType.equals("3")) {
				// With the default home high-fever value of 35.0 the ceiling becomes 34, and 42 or
				// more keeps it at 42.
				float tempValue = SpUtil.getFloatSp(context, SpUtil.KZY_SHARE_RING_HOME_HIGHFEVER_TEMP_VALUE);
				if(tempValue < 42){
					mIntNumberPicker.setMaxValue((int)tempValue-1);
				}else{
					mIntNumberPicker.setMaxValue(42);
				}
				mIntNumberPicker.setMinValue(18);
			}
		    mIntNumberPicker.setValue(mInt);
		    mFloatNumberPicker.setMaxValue(9);
		    mFloatNumberPicker.setMinValue(0);
		    mFloatNumberPicker.setValue(mFloat);
		}
		
		
	    mIntNumberPicker.setOnValueChangedListener(mOnIntChangedListener);
	    mFloatNumberPicker.setOnValueChangedListener(mOnFloatChangedListener);
	}
	
	private NumberPicker.OnValueChangeListener mOnIntChangedListener = new NumberPicker.OnValueChangeListener() {
	    @Override
	    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
	    	mInt = mIntNumberPicker.getValue();
	        onTemperatureChanged();
	    }
    };
    
    private NumberPicker.OnValueChangeListener mOnFloatChangedListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mFloat = mFloatNumberPicker.getValue();
            onTemperatureChanged();
        }
    };
    
    /**
     * Sends both parts on each change of either wheel, so the listener always gets the whole value
     * together.
     */
    private void onTemperatureChanged(){
    	if(mOnTemperatureChangedListener != null)
    		mOnTemperatureChangedListener.onTemperatureChanged(this,mInt,mFloat);
    }
    
    public interface OnTemperatureChangedListener{
    	void onTemperatureChanged(TemperaturePicker view,int inter, int decimal);
    }
	
	
}
