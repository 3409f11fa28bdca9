/*
 * Handles sign-in by account and password, by QQ, Sina Weibo, Facebook or Twitter authorization,
 * and links to registration and password recovery. A password login posts the account, MD5
 * password and a GMT offset string to the server. On success it stores the user in KzyApplication
 * and preferences, fetches the first child record, and then signs in to the Easemob chat service
 * before returning the user to the caller. Third-party logins first get an id and nickname from
 * the platform, then call thirdAutoLogin. ShareSDK callbacks arrive off the UI thread and are
 * reposted through UIHandler to handleMessage.
 */
package com.valredor.thermometer.usercenter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.twitter.Twitter;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.valredor.thermometer.activity.TitleAcivity;
import com.valredor.thermometer.bean.ChildrenInfoBean;
import com.valredor.thermometer.bean.ChildrenInfoListBaseBean;
import com.valredor.thermometer.bean.QQUserInfoBean;
import com.valredor.thermometer.bean.UserInfoBaseBean;
import com.valredor.thermometer.bean.UserInfoBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.easemob.chatui.db.UserDao;
import com.valredor.thermometer.easemob.chatui.domain.User;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;
import com.valredor.thermometer.net.QQLoginShare;
import com.valredor.thermometer.net.SinaLoginShare;
import com.valredor.thermometer.util.Constants;
import com.valredor.thermometer.util.MessageUtil;
import com.valredor.thermometer.util.SpUtil;
import com.valredor.thermometer.widget.ClearEditText;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends TitleAcivity implements View.OnClickListener,PlatformActionListener, Handler.Callback{

	/**
	 * Request code for RegisterActivity, started from the register button.
	 */
	public final static int REQUEST_CODE_REGISTER = 1001;
	
	/**
	 * Stored in mThirdAuthType so that onActivityResult knows to forward the result to the Sina
	 * SSO handler.
	 */
	private final int THIRD_TYPE_SINA = 1;
	
	private final int THIRD_TYPE_QQ = 2;
	
	private SinaLoginShare mSinaLoginShare;
	
	private QQLoginShare mQQLoginShare;
	
	/**
	 * Last third-party flow started from onClick; onActivityResult switches on it.
	 */
	private int mThirdAuthType;

	private ClearEditText account_input;
	
	private ClearEditText password_input;
	
	private Button login_btn;
	
	private String account;
	
	private String pwd;
	
	private String easeUser;
	
	private String easePwd;
	
	/**
	 * Kept as a field because the asynchronous login callback saves this hashed value under
	 * "password" after the request returns.
	 */
	private String encodedPwd;
	
	/**
	 * GMT offset string built in login, such as "GMT+8" or "GMT+5:30".
	 */
	private String timeZone;
	
	/**
	 * Account saved under "account" by an earlier successful login, read once in initWidget.
	 */
	private String pre_userName;
	
	private QQUserInfoBean qqUserInfoBean;
	
	private UserInfo mInfo;
	
	/**
	 * Set from the "openid" key by BaseUiListener.onComplete.
	 */
	private String openId;
	
	 /**
	  * Message codes handled in handleMessage; MSG_CANCEL_NOTIFY is posted with a delay by
	  * showNotification.
	  */
	 private static final int MSG_TOAST = 1;
	 private static final int MSG_ACTION_CCALLBACK = 2;
	 private static final int MSG_CANCEL_NOTIFY = 3;
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.user_login_activity);
	}

	@Override
	protected void initWidget() {
		// 初始化平台
		ShareSDK.initSDK(this);
		
		account_input = (ClearEditText) findViewById(R.id.account_input);
		password_input = (ClearEditText) findViewById(R.id.password_input);
		
		login_btn = (Button) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(this);
		
		pre_userName =SpUtil.getSp(this, "account"); 
	}

	@Override
	public void onClick(View v) {
		// The keyboard is closed after every branch, including the title back button that finishes
		// the activity.
		switch (v.getId()) {
			case R.id.activity_title_left_tv:
				finish();
				break;
			case R.id.login_btn:
				login();
				break;
			case R.id.user_login_qq_btn:
				// The auth type is recorded before authorization starts, because the Sina SSO
				// result comes back later through onActivityResult.
				mThirdAuthType = THIRD_TYPE_QQ;
				mQQLoginShare = new QQLoginShare(this);
				mQQLoginShare.startQQAuth(new QQLoginShare.QQLoginListener() {
					@Override
					public void onAuthFinish(String openId, String nickName, String imageUrls) {
						thirdAutoLogin(openId, nickName, imageUrls);
					}
				});
				break;
			case R.id.user_login_sina_btn:
				mThirdAuthType = THIRD_TYPE_SINA;
				mSinaLoginShare = new SinaLoginShare(this);
				mSinaLoginShare.startSinaAuth(new SinaLoginShare.SinaLoginListener() {
					@Override
					public void onAuthFinish(Bundle values, Oauth2AccessToken accessToken) {
						// Sina supplies no avatar, so an empty image URL is sent.
						thirdAutoLogin(values.getString(SinaLoginShare.SINA_UID), values.getString(SinaLoginShare.SINA_USERNAME), "");
					}
				});
				break;
			case R.id.user_login_facebook_btn:
			case R.id.user_login_twitter_btn:
				// Facebook and Twitter share one path; results come back through onComplete on
				// this activity as the PlatformActionListener.
				Platform platform = ShareSDK.getPlatform(this, v.getId() == R.id.user_login_facebook_btn ? Facebook.NAME : Twitter.NAME);
				platform.setPlatformActionListener(this);
				platform.authorize();
				break;
			case R.id.user_login_register_btn:
				Intent intent = new Intent();
				intent.setClass(this, RegisterActivity.class);
				startActivityForResult(intent, REQUEST_CODE_REGISTER);
				break;
			case R.id.user_login_forget_pwd_btn:
				Intent forgetPwdIntent = new Intent();
				forgetPwdIntent.setClass(this, ForgetPasswordActivity.class);
				startActivity(forgetPwdIntent);
			default:
				break;
		}
		//点击其他按钮要之前要收起键盘
		closeSoftBoard(password_input);
	}
	
	private void login(){
		
		// Account and password are trimmed, so surrounding spaces never reach the server.
		account = account_input.getEditableText().toString().trim();
		pwd = password_input.getEditableText().toString().trim();
		Date date = new Date();
		// Offset from UTC in milliseconds at the current instant, including daylight saving.
		int t = TimeZone.getDefault().getOffset(date.getTime());

		// Integer division truncates toward zero, so the hour keeps its sign: -12600000 ms (-3:30)
		// gives -3 and so "GMT-3". 19800000 ms (+5:30) gives 5 and so "GMT+5".
		if (t < 0)
		{
			timeZone = "GMT" + t / 60 / 60 / 1000;
		}
		else
		{
			timeZone = "GMT+" + t / 60 / 60 / 1000;
		}
		// Minutes are appended only for offsets that are not whole hours. For +5:30,
		// 19800000/60000 = 330, 330 % 60 = 30, giving "GMT+5:30". For -3:30, -210 % 60 = -30, and
		// abs gives "GMT-3:30". A zero offset yields "GMT+0".
		timeZone += t % 3600000 == 0 ? "" : ":" + Math.abs(t / 60000 % 60);
		if (TextUtils.isEmpty(account)) {
			MessageUtil.toastPrint(this, getString(R.string.login_input_user_empty));
			account_input.requestFocus();
		} else if (!account.contains("@") && !(account.length() == 11)) {
			account_input.requestFocus();
			MessageUtil.toastPrint(this, getString(R.string.reg_input_user_account_not_allowed));
		} else if (TextUtils.isEmpty(pwd)) {
			MessageUtil.toastPrint(this, getString(R.string.login_input_pwd_empty));
			password_input.requestFocus();
		} else {
			RequestParams requestParams = new RequestParams();
			requestParams.put("account", account);
			//处理密码
			encodedPwd = Constants.encodeMD5(pwd);
			//中文传0,其他的传1
			String versionType = "1";
			if (Constants.isZhCn(this))
			{
				versionType = "0";
			}
			requestParams.put("pwd", encodedPwd);
			requestParams.put("timeZone", timeZone);
			requestParams.put("versionType", versionType);
			requestParams.put("versionName", "ThermometerAndroid_V002R001C001SPC341");
			showProgressDialog();
			HttpAPI.memberLogin(requestParams, new HttpAPI.ResponseListener() {
				
				@Override
				public void onResponse(int httpCode, String result) {
					// Any non-200 status goes to httpError, and a 200 with a failure flag goes to
					// msgError. Both paths close the progress dialog, while the success path
					// leaves it open for easeLogin.
					if(httpCode == 200){
						UserInfoBaseBean infoBaseBean = ParserJson.fromJson(result, UserInfoBaseBean.class);
						if(infoBaseBean.isSuccess()){
							// Only the first element of the returned data list is used as the
							// logged-in user.
							final UserInfoBean userInfo = infoBaseBean.getData().get(0);
							KzyApplication.getInstance().userInfo = userInfo;
							KzyApplication.getInstance().account = userInfo.getAccount();
							SpUtil.saveSP(UserLoginActivity.this, "account", userInfo.getAccount());
							SpUtil.saveSP(UserLoginActivity.this, "password",encodedPwd);
							KzyApplication.getInstance().saveUserInfo(userInfo);
							// getBabybInfo reads token and mid from KzyApplication.userInfo, so it
							// must run after userInfo is assigned above.
							getBabybInfo();
							easeLogin(userInfo);
						}else{
							dismissProgressDialog();
							msgError(result);
						}
					}else{
						dismissProgressDialog();
						httpError(httpCode, result);
					}
				}
			});
		}
	}
	
	private void easeLogin(final UserInfoBean userInfoBean)
	{
		// Without both Easemob credentials, chat login is skipped and the caller gets result 200
		// with the user as "member_info".
		if ((userInfoBean.getEaseUser() == null )|| TextUtils.isEmpty(userInfoBean.getEaseUser()) || (userInfoBean.getEasePwd() == null )|| TextUtils.isEmpty(userInfoBean.getEasePwd()))
		{
			Intent intent = new Intent();
			intent.putExtra("member_info", userInfoBean);
			setResult(200, intent);
			finish();
			return;
		}
		easeUser =userInfoBean.getEaseUser();
		easePwd = userInfoBean.getEasePwd();
		EMChatManager.getInstance().login(easeUser, easePwd, new EMCallBack() {

			@Override
			public void onSuccess() {
				// Credentials are kept in the application object and in preferences under
				// "logineaseUser" and "logineasePwd".
				KzyApplication.getInstance().isEasemobLogin = true;
				KzyApplication.getInstance().isLogin = true;
				KzyApplication.getInstance().setUserName(easeUser);
	    		KzyApplication.getInstance().setPassword(easePwd);
	    		SpUtil.saveSP(UserLoginActivity.this.getApplicationContext(), "logineaseUser", easeUser);
	    		SpUtil.saveSP(UserLoginActivity.this.getApplicationContext(), "logineasePwd", easePwd);
				try
				{	
					// Groups and conversations are loaded from the chat SDK before the two
					// built-in contact entries are written.
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					initializeContacts();
					setResult(RESULT_OK);
					SharedPreferences sharedPreferences = getSharedPreferences("RegisterInfo", MODE_APPEND);
					SharedPreferences.Editor editor = sharedPreferences.edit(); // 获取编辑器
					// Clears the registration account that onResume would otherwise prefill on the
					// next visit.
					editor.putString("account", "");
					editor.commit();
					Intent intent = new Intent();
					intent.putExtra("member_info", userInfoBean);
					// This replaces the RESULT_OK set above, so the caller sees code 200 with the
					// user as "member_info".
					setResult(200, intent);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					dismissProgressDialog();
					finish();
				}
				
				// Failure to update the chat nickname is only logged and does not stop the login.
				boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
						KzyApplication.currentUserNick.trim());
	    		if (!updatenick) {
	    			Log.e("LoginActivity", "update current user nick fail");
	    		}
	    		
	    		dismissProgressDialog();
	    		finish();
			}

			@Override
			public void onProgress(int arg0, String arg1) {
			}

			@Override
			public void onError(int arg0, String arg1) {
				dismissProgressDialog();
				setResult(RESULT_OK);
				SharedPreferences sharedPreferences = getSharedPreferences("RegisterInfo", MODE_APPEND);
				SharedPreferences.Editor editor = sharedPreferences.edit(); // 获取编辑器
				editor.putString("account", "");
				editor.commit();
				Intent intent = new Intent();
				intent.putExtra("member_info", userInfoBean);
				setResult(200, intent);
				finish();
			}
		});
	}
	
    /**
     * Builds two fixed pseudo-contacts keyed "item_new_friends" and "item_groups" with localized
     * names. They are published both to the application's in-memory contact list and to the
     * UserDao database.
     */
    private void initializeContacts() {
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		String strChat = getResources().getString(
				R.string.Application_and_notify);
		newFriends.setUsername("item_new_friends");
		newFriends.setNickName(strChat);
		newFriends.setNick(strChat);
		newFriends.setName(strChat);
		newFriends.setUsername("item_new_friends");
		newFriends.setAccount("item_new_friends");
		newFriends.setHeader("");
		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNickName(strGroup);
		groupUser.setNick(strGroup);
		groupUser.setName(strGroup);
		groupUser.setUsername("item_groups");
		groupUser.setAccount("item_groups");
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		KzyApplication.getInstance().setContactList(userlist);
		UserDao dao = new UserDao(this);
		List<User> users = new ArrayList<User>(userlist.values());
		
		dao.saveContactList(users);
		
		Log.e("usercenter", "环信登陆");
	}
    
    private void thirdAutoLogin(String openId,String nickName,String imgUrls){
    	RequestParams requestParams = new RequestParams();
		// Type 3 is sent for every third-party platform; the platform is told apart only by its
		// open id.
		requestParams.put("type", 3);
		requestParams.put("open_id", openId);
		requestParams.put("nickname", nickName);
		requestParams.put("imgurls", imgUrls);
		showProgressDialog();
		HttpAPI.memberLoginThird(requestParams, new HttpAPI.ResponseListener() {
			
			@Override
			public void onResponse(int httpCode, String result) {
				// The dialog is closed before the status is checked, so every outcome clears it.
				dismissProgressDialog();
				if(httpCode == 200){
					UserInfoBaseBean infoBaseBean = ParserJson.fromJson(result, UserInfoBaseBean.class);
					if(infoBaseBean.isSuccess()){
						final UserInfoBean userInfo = infoBaseBean.getData().get(0);
						KzyApplication.getInstance().userInfo = userInfo;
						KzyApplication.getInstance().isLogin = true;
						SpUtil.saveSP(UserLoginActivity.this, "account", userInfo.getAccount());
						SpUtil.saveSP(UserLoginActivity.this, "password",userInfo.getPwd());
						// Unlike the password login, this path returns RESULT_OK with no intent
						// and performs no chat login or child lookup.
						setResult(RESULT_OK);
						finish();
					}else{
						msgError(result);
					}
				}else{
					httpError(httpCode, result);
				}
			}
		});
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		SharedPreferences sharedPreferences = getSharedPreferences("RegisterInfo", MODE_APPEND);
		// A non-empty account saved under "RegisterInfo" prefills the input, and an empty one
		// leaves the field as it is. This call also overwrites the account field.
		account = sharedPreferences.getString("account", "");
		if(sharedPreferences != null && (!TextUtils.isEmpty(account)))
		{
			account_input.setText(account);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only Sina needs the activity result forwarded. For QQ and for every other request,
		// including REQUEST_CODE_REGISTER, nothing is done here.
		switch (mThirdAuthType) {
		case THIRD_TYPE_SINA:
			SsoHandler mSsoHandler = mSinaLoginShare.getSsoHandler();
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
			break;
		case THIRD_TYPE_QQ:
			break;
		default:
			break;
		}
	}

	@Override
	protected void startInvoke() {
		// Prefills the input with the account held in the application object.
		account_input.setText(KzyApplication.getInstance().account);
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		 // ShareSDK may call back off the UI thread, so the result is reposted through UIHandler
		 // with arg1 = 1 meaning success and arg2 holding the action code.
		 Message msg = new Message();
	        msg.what = MSG_ACTION_CCALLBACK;
	        msg.arg1 = 1;
	        msg.arg2 = action;
	        msg.obj = platform;
	        UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
	}

	@Override
	public boolean handleMessage(Message msg) {
		  // Every case returns false after handling the message.
		  switch(msg.what) {
          case MSG_TOAST: {
              String text = String.valueOf(msg.obj);
              Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
          } break;

          case MSG_ACTION_CCALLBACK: {
              switch (msg.arg1) {
                  case 1: { // 成功
                      showNotification(2000, "Auth successfully");
                      //FackBook第三方登录
                      Platform pf = ShareSDK.getPlatform(this, Facebook.NAME);
                      // Both platforms are checked whatever button was pressed. Each one that
                      // holds a valid authorization triggers its own thirdAutoLogin call.
                      if(pf.isValid())
                      {
	                      	String strUserId = pf.getDb().getUserId();
	                      	String strUserName = pf.getDb().getUserName();
	                      	// The Facebook avatar URL is built from the user id with the public
	                      	// Graph API picture endpoint.
	                      	String strImgUrl = "https://graph.facebook.com/"+strUserId+"/picture?type=normal";
	            			thirdAutoLogin(strUserId,strUserName,strImgUrl);
                      }
                      
                      //Twitter第三方登录
                      pf = ShareSDK.getPlatform(this, Twitter.NAME);
                      if(pf.isValid())
                      {
	                      	String strUserId = pf.getDb().getUserId();
	                      	String strUserName = pf.getDb().getUserName();
	                      	String strImgUrl = pf.getDb().getUserIcon();
	            			thirdAutoLogin(strUserId,strUserName,strImgUrl);
                      }
                  } break;
                  case 2: { // 失败
					// Failure messages are classified by the simple class name of the exception in
					// msg.obj, since those SDK exception classes are not referenced directly.
					String expName = msg.obj.getClass().getSimpleName();
					if ("WechatClientNotExistException".equals(expName)
							|| "WechatTimelineNotSupportedException".equals(expName)) {
						showNotification(2000, getString(R.string.wechat_client_inavailable));
					} else if ("GooglePlusClientNotExistException".equals(expName)) {
						showNotification(2000, getString(R.string.google_plus_client_inavailable));
					} else if ("QQClientNotExistException".equals(expName)) {
						showNotification(2000, getString(R.string.qq_client_inavailable));
					} else {
						showNotification(2000, "Auth unsuccessfully");
					}
                  } break;
              }
          } break;

          case MSG_CANCEL_NOTIFY: {
              // Cancels the notification whose id showNotification placed in arg1, 2000 ms after
              // it was shown.
              NotificationManager nm = (NotificationManager) msg.obj;
              if (nm != null) {
                  nm.cancel(msg.arg1);
              }
          } break;
      }
      return false;
	}

	private void showNotification(long cancelTime, String text) {
		try {
			Context app = getApplicationContext();
			NotificationManager nm = (NotificationManager) app
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// A fixed id (2147483647 / 13 + 1 = 165191050) lets each call cancel and replace the
			// previous notification, and lets the delayed message cancel it.
			final int id = Integer.MAX_VALUE / 13 + 1;
			nm.cancel(id);

			long when = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.ic_launcher,
					text, when);
			PendingIntent pi = PendingIntent.getActivity(app, 0, new Intent(), 0);
			notification = new Notification.Builder(app).setSmallIcon(R.drawable.ic_launcher).setTicker(text).setWhen(when)
					.setContentTitle("sharesdk test").setContentText(text).setContentIntent(pi).build();
			// Auto-cancel removes the notification when it is tapped. The delayed
			// MSG_CANCEL_NOTIFY removes it if it is not.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(id, notification);

			// A cancelTime of zero or less keeps the notification until the user clears it.
			if (cancelTime > 0) {
				Message msg = new Message();
				msg.what = MSG_CANCEL_NOTIFY;
				msg.obj = nm;
				msg.arg1 = id;
				UIHandler.sendMessageDelayed(msg, cancelTime, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void setDefaultTitleValues() {
		setTitleText(R.string.user_login_submit_btn_text);
	}
	
	public void getBabybInfo(){
		String token = KzyApplication.getInstance().userInfo.getTokenId();
		int mid = KzyApplication.getInstance().userInfo.getMid();
		RequestParams requestParams = new RequestParams();
		requestParams.put("token", token);
		requestParams.put("mid", mid);
		HttpAPI.childrenGetList(requestParams,new HttpAPI.ResponseListener() {
			
			@Override
			public void onResponse( int httpCode, String result) {
				if(httpCode == 200){
					ChildrenInfoListBaseBean baseBean = ParserJson.fromJson(result, ChildrenInfoListBaseBean.class);
					if(baseBean.isSuccess()){
						//更新宝贝信息
						List<ChildrenInfoBean> childrenList = baseBean.getData();
						// The first child in the list becomes the current one. An empty list, a
						// failure flag or a non-200 status leaves the stored child unchanged.
						if(childrenList.size()>0){
							KzyApplication.getInstance().childrenInfoBean = childrenList.get(0);
							KzyApplication.getInstance().saveBabyInfo();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Tencent SDK listener whose completion JSON is expected to be a JSONObject. It only records
	 * the "openid" value into the openId field.
	 */
	private class BaseUiListener implements IUiListener {

		
		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onComplete(Object json) {
			doComplete((JSONObject)json);
			try
			{
				// A missing "openid" key throws JSONException, which is printed and leaves openId
				// unchanged.
				openId = ((JSONObject)json).getString("openid");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
}
