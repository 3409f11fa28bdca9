/*
 * Receives the results of WeChat share requests. onCreate and onNewIntent hand the incoming intent
 * to IWXAPI, which calls back onResp. onResp picks a message from the error code and
 * KzyApplication.shareType, shows it as a toast, and closes the activity.
 */
package com.valredor.thermometer.ble.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI mWxAPI = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mWxAPI = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		mWxAPI.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls return this newest one.
		setIntent(intent);
		mWxAPI.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq arg0) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// Example: ERR_OK with shareType 2 shows the favorite-success text. Any code other than
		// cancel, denied and OK shows share_unknow, whatever the shareType.
		int showText;
		// shareType 2 means the share was a WeChat favorite
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if (KzyApplication.getInstance().shareType == 2) {
				showText = R.string.share_favorite_cancle_by_weixin;
			} else {
				showText = R.string.share_cancel_text;
			}
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			if (KzyApplication.getInstance().shareType == 2) {
				showText = R.string.share_favorite_failed_by_weixin;
			} else {
				showText = R.string.share_failed_by_weixin;
			}

			break;
		case BaseResp.ErrCode.ERR_OK:
			if (KzyApplication.getInstance().shareType == 2) {
				showText = R.string.share_favorite_success_by_weixin;
			} else {
				showText = R.string.share_success_by_weixin;
			}
			break;
		default:
			showText = R.string.share_unknow;
			break;
		}
		Toast.makeText(this,showText, Toast.LENGTH_LONG).show();
		// Closes the activity once any response arrives, so it is never left on screen.
		finish();
	}
}
