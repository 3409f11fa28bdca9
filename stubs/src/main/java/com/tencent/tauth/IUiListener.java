// Stand-in for the Tencent QQ SDK (sign-in and sharing are not rebuilt): the answer of a QQ call.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
