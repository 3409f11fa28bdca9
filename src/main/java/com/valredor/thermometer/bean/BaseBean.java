/*
 * Common envelope for server responses: a success flag, a message and an error code. getCodeByName
 * turns the code into a localized string resource. Subclasses add their own payload field beside
 * these.
 */
package com.valredor.thermometer.bean;

import android.content.Context;

import com.valredor.thermometer.ble.android.R;

import java.lang.reflect.Field;

/** 请求响应的基类 */
public class BaseBean {

	/** 请求结果 */
	private boolean IsSuccess;

	
	/** 附属信息 */
	private String Msg;
	/** 错误代码 */
	private int Code;

	public BaseBean() {
	}

	public BaseBean(boolean IsSuccess, String Msg) {
		super();
		this.IsSuccess = IsSuccess;
		this.Msg = Msg;
	}

	public boolean isSuccess() {
		return IsSuccess;
	}

	public void setIsSuccess(boolean succeed) {
		this.IsSuccess = succeed;
	}


	public String getMsg() {
		return Msg;
	}

	public void setMsg(String msg) {
		this.Msg = msg;
	}

	public int getCode() {
		return Code;
	}

	public void setCode(int code) {
		this.Code = code;
	}

    /**获取code对应的信息*/
    public String getCodeByName(Context context) {
    	// Starts empty and stays empty if no string resource named code_<Code> exists or the
    	// lookup throws. Code 1001, for example, reads R.string.code_1001.
    	String name = "";
		try {
			name = context.getResources().getString(getResourceId(getCode()));
		} catch (Exception e) {
			e.printStackTrace();
		}
        return name;
    }
    
    private int getResourceId(int idsValue) throws Exception {
        // Looks up the generated R.string field by name; the fields are static, so the R.string
        // instance passed to getInt is not used.
        Field field = R.string.class.getField("code_" + idsValue);
        return field.getInt(new R.string());
    }
}
