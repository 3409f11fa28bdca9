/*
 * Keeps the bound child held in KzyApplication in step with an account list from the server. The
 * list is searched for a child with the same childId, and a match replaces the held object. No
 * match, or a null list, clears it and broadcasts com.valredor.otherbabyoutofdate.
 */
package com.valredor.thermometer.util;

import android.content.Context;
import android.content.Intent;

import com.valredor.thermometer.bean.ChildrenInfoBean;
import com.valredor.thermometer.bean.UserInfoBean;
import com.valredor.thermometer.ble.android.KzyApplication;

import java.util.List;

/**
 * 关联账号工具：让本地保存的关联宝宝与服务器的列表保持一致
 */
public class BindAccountTools {

	private static BindAccountTools mInstance;
	private final Context mContext;

	private BindAccountTools(Context context) {
		// Only the application context is kept, because the singleton outlives any activity.
		mContext = context.getApplicationContext();
	}

	public static synchronized BindAccountTools getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new BindAccountTools(context);
		}
		return mInstance;
	}

	/**
	 * 正在查看的关联宝宝若仍在服务器列表中，用服务器的数据更新它（id 保持为 childId）；
	 * 若已解绑或被删除，清除它并发送 com.valredor.otherbabyoutofdate
	 */
	public void refreshLocalBabyInfoByUserInfo(List<UserInfoBean> accounts) {
		KzyApplication app = KzyApplication.getInstance();
		ChildrenInfoBean bound = app.BindchildrenInfoBean;
		// If nothing is bound, or there is no childId to match on, state is left unchanged and no
		// broadcast is sent.
		if (bound == null || bound.getChildId() == null) {
			return;
		}
		if (accounts != null) {
			for (UserInfoBean account : accounts) {
				for (ChildrenInfoBean child : account.getChildren()) {
					// The childId match ignores case.
					if (bound.getChildId().equalsIgnoreCase(child.getChildId())) {
						// The server child's id is set to its childId before it replaces the held
						// child.
						child.setId(child.getChildId());
						app.BindchildrenInfoBean = child;
						return;
					}
				}
			}
		}
		app.BindchildrenInfoBean = null;
		mContext.sendBroadcast(new Intent("com.valredor.otherbabyoutofdate"));
	}
}
