/*
 * Signs the user in with QQ and shares an image or a link to QQ through the Tencent SDK.
 * startQQAuth creates the Tencent instance and opens the login screen, and loginIUiListener checks
 * the reply before initOpenidAndToken sets the token and open id on that instance. It then fetches
 * the profile and hands open id, nickname and avatar URL to the QQLoginListener. Every start
 * method creates a new instance in mTencent, which the callbacks and qqLogout then use, and the
 * Context is cast to Activity for login, sharing and re-authorization.
 */
package com.valredor.thermometer.net;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.valredor.thermometer.ble.android.R;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>功能描述：</b>qq登陆分享工具类<br>
*/
public class  QQLoginShare {

	/**
	 * Used for toasts and string resources, and cast to Activity wherever the SDK needs one, so it
	 * must be an Activity.
	 */
	private Context mContext;
	private QQLoginListener mQQLoginListener;
	private QQShareListener mQQShareListener;
	/**
	 * Replaced on every start call, so qqLogout acts on the instance from the most recent login or
	 * share.
	 */
	private Tencent mTencent;
	/** 用户信息 */
	private UserInfo mUserInfo;

	public QQLoginShare(Context context){
		this.mContext = context;
	}
	
	/**
	 * 授权登录接口
	 */
	public void startQQAuth(QQLoginListener mQQLoginListener){
		// Read by loginIUiListener; when it is null, a login result is dropped before any check or
		// toast.
		this.mQQLoginListener = mQQLoginListener;
		//召唤qq登录界面
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
		mTencent.login((Activity)mContext, "all", loginIUiListener);
	}
	
	/**
	 * Shared by login and reAuth, so a re-authorization reply goes through the same checks and
	 * again into initOpenidAndToken.
	 */
	private IUiListener loginIUiListener = new IUiListener(){
		@Override
		public void onComplete(Object response) {
			if(mQQLoginListener  == null){
				return;
			}

			if(response == null){
				Toast.makeText(mContext, mContext.getString(R.string.login_failed_by_qq), Toast.LENGTH_SHORT).show();
				return;
			}
			
			//判断授权是否成功
			JSONObject jsonResponse = (JSONObject) response;
			// A reply that is an empty JSON object, such as {}, counts as a failed login.
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Toast.makeText(mContext, mContext.getString(R.string.login_failed_by_qq), Toast.LENGTH_SHORT).show();
				return;
			}
			
			initOpenidAndToken(jsonResponse);
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(mContext, mContext.getString(R.string.login_failed_by_qq), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(mContext, mContext.getString(R.string.login_already_cancel_by_user), Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * 获取会话确认信息
	 * @param jsonObject	
	 */
	private void initOpenidAndToken(JSONObject jsonObject) { 
		try {
			// getString throws JSONException when a key is missing, and the catch at the end of
			// the method turns that into the failure toast.
			String token = jsonObject.getString("access_token");
			String  expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			
			// If any of the three values is empty, the method ends with no toast and no callback.
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
				if(mTencent != null && mTencent.isSessionValid()){
					mUserInfo = new UserInfo(mContext, mTencent.getQQToken());
					// This listener's onCancel and onError are empty, so only a completed profile
					// request gives the user any feedback.
					mUserInfo.getUserInfo(new IUiListener() {
					@Override
					public void onCancel() {
					}
					@Override
					public void onComplete(Object response) {
						JSONObject jsonObject = (JSONObject) response;
						try {
							int ret = jsonObject.getInt("ret");
							// ret 100030 starts a second authorization with a wider scope list,
							// run on the UI thread; its result comes back through
							// loginIUiListener.
							if (ret == 100030) {
								//此功能需要进行二次授权
								final Activity activity =(Activity)mContext;
								activity.runOnUiThread(new Runnable(){
									public void run(){
										mTencent.reAuth(activity, "add_topic,get_user_info", loginIUiListener);
									}
								});
							}else{
								String nickName = jsonObject.getString("nickname");
								// Taken from the Tencent instance, where setOpenId stored it, not
								// from the profile reply.
								String openId = mTencent.getOpenId();
								String imageUrls = jsonObject.getString("figureurl_qq_2");
								// The success toast is shown only when a login listener is set.
								if(mQQLoginListener != null){
									mQQLoginListener.onAuthFinish(openId, nickName, imageUrls);
									Toast.makeText(mContext, mContext.getString(R.string.login_success_by_qq), Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext, mContext.getString(R.string.login_failed_by_qq), Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onError(UiError e) {
					}
					});
				}
			}
		} catch(Exception e) {
			Toast.makeText(mContext, mContext.getString(R.string.login_failed_by_qq), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 分享图片到qq
	 *
	 */
	public void startShareToQQ(String filePath, final QQShareListener mListener){
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
		Bundle params = new Bundle();
		params.putString("imageLocalUrl", filePath);
		params.putString("appName", mContext.getString(R.string.app_name));
		// The image share uses request type 5 and the link share uses 1; cflag is 0 in both.
		params.putInt("req_type", 5);
		params.putInt("cflag", 0);
		mTencent.shareToQQ((Activity)mContext, params, new IUiListener() {
			@Override
			public void onCancel() {
				Toast.makeText(mContext, mContext.getString(R.string.share_cancel_text), Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onComplete(Object response) {
				// Success needs both a non-null reply and a listener; without a listener no toast
				// is shown at all.
				if(response != null && mListener != null){
					mListener.onShareFinish();
					Toast.makeText(mContext, mContext.getString(R.string.share_success_by_qq), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onError(UiError e) {
				Toast.makeText(mContext, mContext.getString(R.string.share_failed_text), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 分享链接到qq
	 *
	 */
	public void startShareToQQURL(String title, String url, final QQShareListener mListener){
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
		Bundle params = new Bundle();
		params.putString("appName", mContext.getString(R.string.app_name));
		params.putInt("req_type", 1);
		params.putString("title", title);
		// The URL is sent both as the summary text and as the link target.
		params.putString("summary", url);
		params.putString("targetUrl", url);
		params.putInt("cflag", 0);
		mTencent.shareToQQ((Activity)mContext, params, new IUiListener() {
			@Override
			public void onCancel() {
				Toast.makeText(mContext, mContext.getString(R.string.share_cancel_text), Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onComplete(Object response) {
				if(response != null && mListener != null){
					mListener.onShareFinish();
					Toast.makeText(mContext, mContext.getString(R.string.share_success_by_qq), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onError(UiError e) {
				Toast.makeText(mContext, mContext.getString(R.string.share_failed_text), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/** 
	 * 退出qq登录
	 *
	 */
	public void qqLogout(){
		// If no start method has run yet, mTencent is null and nothing happens.
		if(mTencent != null && mTencent.isSessionValid()){
			mTencent.logout(mContext);
		}
	}
	
	/**
	 * <b>功能描述：</b>授权完成返回的接口<br>
	*/
	public interface QQLoginListener{
		void onAuthFinish(String openId, String nickName, String imageUrls);
	}
	/**
	 * <b>功能描述：</b>qq分享完成时接口回调<br>
	*/
	public interface QQShareListener{
		void onShareFinish();
	}
}
