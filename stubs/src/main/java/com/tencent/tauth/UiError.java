// Stand-in for the Tencent QQ SDK (sign-in and sharing are not rebuilt): the error of a QQ call.
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
