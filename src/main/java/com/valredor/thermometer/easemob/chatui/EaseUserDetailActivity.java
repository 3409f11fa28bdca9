/*
 * Shows one chat user's nickname and avatar, looked up by the "username" extra of the starting
 * intent. On creation the loader fills the views directly. getEaseUserInfoFromServer instead
 * fetches the user from the server and stores each result as a contact through UserDao. It then
 * re-reads the contact for this screen's username into mUser and redraws the title, nickname and
 * avatar. setUserHead builds each stored User with an alphabetical index header.
 */
package com.valredor.thermometer.easemob.chatui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.easemob.util.HanziToPinyin;
import com.loopj.android.http.RequestParams;
import com.valredor.thermometer.activity.TitleAcivity;
import com.valredor.thermometer.bean.EaseInfoBaseBean;
import com.valredor.thermometer.bean.EaseInfoBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.easemob.chatui.db.UserDao;
import com.valredor.thermometer.easemob.chatui.domain.User;
import com.valredor.thermometer.easemob.chatui.utils.UserUtils;
import com.valredor.thermometer.movement.EaseUserInfoLoader;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;
import com.valredor.thermometer.widget.CircleImageView;

import java.util.List;

public class EaseUserDetailActivity extends TitleAcivity {

	private User mUser;
	private CircleImageView headAvatar;
	private TextView tvNickName;
	private UserDao mUserDao;
	private String mUsername;

	@Override
	protected void setDefaultTitleValues() {
		// Does nothing until mUser is set, which in this class happens only in the server
		// response.
		if (mUser != null) {
			mTitleTv.setText(mUser.getName());
			tvNickName.setText(mUser.getName());
			UserUtils.setUserAvatarWithNoLocalCache(this, mUser.getHead(), headAvatar);
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.easeuser_detail);
		Bundle bundle = getIntent().getExtras();
		headAvatar = (CircleImageView) findViewById(R.id.user_head_avatar);
		tvNickName = (TextView) findViewById(R.id.user_nickname);
		mUserDao = new UserDao(this);
		// Without extras mUsername stays null and nothing is loaded.
		if (bundle != null) {
			mUsername = bundle.getString("username");
			EaseUserInfoLoader.getInstance(getApplicationContext()).loadEaseInfo(tvNickName, headAvatar, mUsername,
					null);
		}
	}

	@Override
	protected void initWidget() {
	}

	@Override
	protected void startInvoke() {
	}

	public void getEaseUserInfoFromServer(String username) {
		if (username != null) {
			RequestParams requestParams = new RequestParams();
			// Expects a logged-in userInfo in the application; the request asks for page 1 holding
			// a single record for this id.
			requestParams.put("mid", KzyApplication.getInstance().userInfo.getMid());
			requestParams.put("token", KzyApplication.getInstance().userInfo.getTokenId());
			requestParams.put("easeIds", username);
			requestParams.put("page", 1);
			requestParams.put("count", 1);
			HttpAPI.easeGetList(requestParams, new HttpAPI.ResponseListener() {

				@Override
				public void onResponse(int httpCode, String result) {
					// A null or empty body is ignored; otherwise the JSON is parsed into
					// EaseInfoBaseBean and its data list is walked.
					if (result != null && !result.equals("")) {
						EaseInfoBaseBean infoBaseBean = ParserJson.fromJson(result,
								EaseInfoBaseBean.class);
						List<EaseInfoBean> easeInfoBeans = infoBaseBean.getData();
						if (easeInfoBeans.size() > 0) {
							for (EaseInfoBean easeInfoBean : easeInfoBeans) {
								// Null string fields from the server are replaced with empty
								// strings before setUserHead runs and the contact is saved.
								User user = setUserHead(easeInfoBean.getEaseUser() == null ? "" : easeInfoBean
										.getEaseUser());
								user.setAccount(easeInfoBean.getAccount() == null ? "" : easeInfoBean.getAccount());
								user.setEaseUser(easeInfoBean.getEaseUser() == null ? "" : easeInfoBean.getEaseUser());
								user.setHead(easeInfoBean.getHead() == null ? "" : easeInfoBean.getHead());
								user.setNickName(easeInfoBean.getNickName() == null ? "" : easeInfoBean.getNickName());
								user.setName(easeInfoBean.getNickName() == null ? "" : easeInfoBean.getNickName());
								user.setMid(easeInfoBean.getMid());
								mUserDao.saveContact(user);
								// The lookup uses the field mUsername, not the username argument,
								// and calls getContactList again for each saved user.
								mUser = mUserDao.getContactList().get(mUsername);
								if (mUser != null) {
									mTitleTv.setText(mUser.getName());
									tvNickName.setText(mUser.getName());
									UserUtils.setUserAvatarWithNoLocalCache(EaseUserDetailActivity.this,
											mUser.getHead(), headAvatar);
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Builds a User with a one-letter index header. "#" is used for a leading digit or any first
	 * letter outside a to z, and "" for NEW_FRIENDS_USERNAME. For example "zhang" gives "Z" and
	 * "123" gives "#". An empty username also gives "#".
	 */
	User setUserHead(String username) {
		User user = new User();
		user.setUsername(username);
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		// Checked before any other header rule, so the new-friends entry always gets an empty
		// header.
		if (username.equals(Constant.NEW_FRIENDS_USERNAME)) {
			user.setHeader("");
		} else if (TextUtils.isEmpty(headerName) || Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			// Converts the first character with HanziToPinyin and keeps the upper-cased first
			// letter of its first result's target.
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target
					.substring(0, 1).toUpperCase());
			// The stored header stays upper case; the lowercase copy is only used for the range
			// test.
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
		return user;
	}
}
