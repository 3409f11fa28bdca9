/*
 * Signs the user in to Weibo and posts a text or image status with the Weibo SDK. startSinaAuth
 * builds the AuthInfo and SsoHandler and calls authorize; authListener parses the result into
 * mAccessToken and passes it to the SinaLoginListener. The share methods build a StatusesAPI from
 * that token, and requestListener reports a posted Status to the SinaShareListener. The Context is
 * cast to Activity for the SsoHandler and is used for every toast.
 */
package com.valredor.thermometer.net;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.Status;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.usercenter.AccessTokenKeeper;

    /**
     * <b>功能描述：</b>新浪微博登陆分享工具类<br>
    */
public class SinaLoginShare {

	public static final int SINA_AUTH_TYPE = 0;
	public static final String SINA_NICK_NAME = "com.sina.weibo.intent.extra.NICK_NAME";
	public static final String SINA_UID = "uid";
	public static final String SINA_USERNAME = "userName";

	/**
	 * Set only by authListener and cleared by loginOut; both share methods build their API object
	 * from it.
	 */
	private Oauth2AccessToken mAccessToken;
	private SinaLoginListener mSinaLoginListener;
	private SinaShareListener mSinashareListener;
	private SsoHandler mSsoHandler;
	private StatusesAPI mStatusesAPI;
	private AuthInfo mWeiboAuth;
	private Context mContext;

	/** 授权结果回调 */
	WeiboAuthListener authListener = new WeiboAuthListener() {
		@Override
		public void onComplete(Bundle values) {
			// If the parsed token is not valid, the failure toast also shows any code in the
			// bundle, e.g. code abc adds a line "Obtained the code: abc".
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				if (mSinaLoginListener != null) {
					// The listener receives both the raw bundle and the parsed token.
					mSinaLoginListener.onAuthFinish(values, mAccessToken);
				}
			} else {
				String code = values.getString("code");
				String message = mContext.getString(R.string.login_failed_by_sina);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(mContext, mContext.getString(R.string.login_already_cancel_by_user), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(mContext, mContext.getString(R.string.login_exception) + "\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};

	/** 微博分享请求回调 */
	private RequestListener requestListener = new RequestListener() {
		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(mContext, mContext.getString(R.string.login_exception) + "\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				//返回的是微博内容时表示发布成功
				if (response.startsWith("{\"created_at\"")) {
					Status status = Status.parse(response);
					if (mSinashareListener != null) {
						// The parsed Status reaches the caller only when a share listener was
						// given.
						mSinashareListener.onShareFinish(status);
					}
				} else {
					Toast.makeText(mContext, response, Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	public SinaLoginShare(Context context){
		this.mContext = context;
	}

	/**
	 * Returns null until startSinaAuth has run.
	 */
	public SsoHandler getSsoHandler() {
		return mSsoHandler;
	}

	/**
	 * 授权登录接口
	 */
	public void startSinaAuth(SinaLoginListener mSinaLogin){
		this.mSinaLoginListener = mSinaLogin;
		mWeiboAuth = new AuthInfo(mContext, "YOUR_SINA_APP_KEY", "http://www.sina.com",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// The cast means the Context must be an Activity.
		mSsoHandler = new SsoHandler((Activity)mContext, mWeiboAuth);
		mSsoHandler.authorize(authListener);
	}

	/**
	 * 分享图片到微博
	 */
	public void shareToWeibo(Bitmap bitmap, SinaShareListener listener){
		this.mSinashareListener = listener;
		// With a missing or expired token, any StatusesAPI built earlier is still used. If none
		// was built since the last loginOut, nothing is sent and the listener is never called.
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			mStatusesAPI = new StatusesAPI(mContext, "YOUR_SINA_APP_KEY", mAccessToken);
		}
		if (mStatusesAPI != null) {
			// The posted text is always the share_text resource; the caller supplies only the
			// bitmap.
			mStatusesAPI.upload(mContext.getString(R.string.share_text), bitmap, null, null, requestListener);
		}
	}

	/**
	 * 分享文字到微博
	 */
	public void shareToWeibo(String text, SinaShareListener listener){
		this.mSinashareListener = listener;
		// Same token check as the image share, so a stale StatusesAPI from an earlier valid token
		// is reused when the token has since expired.
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			mStatusesAPI = new StatusesAPI(mContext, "YOUR_SINA_APP_KEY", mAccessToken);
		}
		if (mStatusesAPI != null) {
			mStatusesAPI.update(text, null, null, requestListener);
		}
	}

	/**
	 * 退出微博登录
	 */
	public void loginOut(){
		// The stored token and the token and API held by this object are all cleared, so a later
		// share sends nothing until the user signs in again.
		AccessTokenKeeper.clear(mContext);
		mAccessToken = null;
		mStatusesAPI = null;
	}

	/**
	 * <b>功能描述：</b>授权完成返回的接口<br>
	*/
	public interface SinaLoginListener{
		/**
		 * Called only when the parsed token has a valid session.
		 */
		void onAuthFinish(Bundle values, Oauth2AccessToken accessToken);
	}

	/**
	 * <b>功能描述：</b>微博分享完成时接口回调<br>
	*/
	public interface SinaShareListener{
		void onShareFinish(Status status);
	}
}
