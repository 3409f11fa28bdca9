/*
 * Turns a chat user id into a display name and avatar, caching the looked-up records in a map.
 * getInstance hands out one shared instance, which keeps the context from its first call.
 * loadEaseInfo first checks the map. On a hit it fills the views at once. On a miss it asks
 * HttpAPI for one matching record using the signed-in user's mid and token. On reply it fills the
 * text view, caches the record, loads the avatar through loadHead and notifies the listener.
 */
package com.valredor.thermometer.movement;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valredor.thermometer.bean.EaseInfoBaseBean;
import com.valredor.thermometer.bean.EaseInfoBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;
import com.valredor.thermometer.util.SpUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: easermob用户信息加载类
 * @Description: 加载并缓存maps，获取aser信息
 */
public class EaseUserInfoLoader {

	/**
	 * Keyed by chat user id. An entry whose nickname is null or empty counts as a miss, so
	 * placeholder entries still trigger a new request on the next call.
	 */
	public Map<String, EaseInfoBean> mEaseMaps = new HashMap<String, EaseInfoBean>();
	
	private Context mContext;
	private static EaseUserInfoLoader mEaseUserInfoLoader = null;
	
	public EaseUserInfoLoader(Context context){
		mContext = context;
	}
	
	/**
	 *  获取单例对象
	 * @param context
	 * @return
	 */
	public static synchronized EaseUserInfoLoader getInstance(Context context){
		// Later calls return the first instance and ignore their own context argument.
		if (mEaseUserInfoLoader == null) {
			mEaseUserInfoLoader = new EaseUserInfoLoader(context);
		}
		return mEaseUserInfoLoader;
	}
	
	/**
	 * Same lookup, but with no avatar view to fill.
	 */
	public void loadEaseInfo(final TextView easeInfoText,final String easeName,final EaseUserResponseListener easeUserResponseListener){
		loadEaseInfo(easeInfoText, null, easeName, easeUserResponseListener);
	}
	/**
	 *  获取easermob info
	 * @param easeInfoText
	 * @param easeInfoImage
	 * @param easeName
	 * @param easeUserResponseListener
	 */
	public void loadEaseInfo(final TextView easeInfoText,final ImageView easeInfoImage,final String easeName,final EaseUserResponseListener easeUserResponseListener){
		// With no text view, or a null or empty name, nothing is shown or cached and the listener
		// is never called.
		if (easeInfoText == null) {
			return;
		}
		
		if (easeName == null || easeName.length() <= 0) {
			return;
		}
		
		if ((mEaseMaps == null) || (mEaseMaps.get(easeName) == null) 
				|| (mEaseMaps.get(easeName).getNickName() == null) || (mEaseMaps.get(easeName).getNickName().length() <= 0)) {
			RequestParams params = new RequestParams();
			// The request asks for page 1 with count 1, filtered to this single id.
			params.put("mid", Integer.toString(KzyApplication.getInstance().userInfo.getMid()));
			params.put("token", KzyApplication.getInstance().userInfo.getTokenId());
			params.put("easeIds", easeName);
			params.put("page", "1");
			params.put("count", "1");
			HttpAPI.easeGetList(params, new HttpAPI.ResponseListener() {
				
				@Override
				public void onResponse(int httpCode, String response) {
					
					// A non-200 code, an unparsable body or an unsuccessful result leaves the text
					// untouched, caches nothing and skips the listener.
					if (httpCode == HttpURLConnection.HTTP_OK) {
						EaseInfoBaseBean infoBaseBean = ParserJson.fromJson(response, EaseInfoBaseBean.class);
						if (infoBaseBean != null && infoBaseBean.isSuccess() ) {
							List<EaseInfoBean> easeInfoList = infoBaseBean.getData();
							if (easeInfoList != null && easeInfoList.size() > 0) {
								EaseInfoBean easeInfoBean =easeInfoList.get(0);
								if (easeInfoBean != null && easeInfoBean.getNickName() != null && easeInfoBean.getNickName().length() > 0) {
									// The nickname goes through SpUtil.onlineDoctor before it is
									// displayed, as the id does in the fallback paths.
									easeInfoText.setText(SpUtil.onlineDoctor(easeInfoBean.getNickName(),mContext));
									mEaseMaps.put(easeName, easeInfoBean);
									loadHead(easeInfoImage,easeInfoBean);
									if (easeUserResponseListener != null) {
										// Of the listener's four callbacks, only onLoadingComplete
										// is ever called, and only when a nickname was found.
										easeUserResponseListener.onLoadingComplete(easeName, easeInfoText, easeInfoBean);
									}
								}else{
									// With no nick name (or no entry), the raw ease name is shown instead.
									easeInfoText.setText(SpUtil.onlineDoctor(easeName,mContext));
									// A null first entry is replaced by a new bean so the cache
									// still records the id.
									if (easeInfoBean == null) {
										easeInfoBean = new EaseInfoBean();
									}
									easeInfoBean.setEaseUser(easeName);
									mEaseMaps.put(easeName, easeInfoBean);
								}
							}else {
								// An empty or missing data list is handled like a missing
								// nickname: the id is shown and a bean holding only the id is
								// cached.
								easeInfoText.setText(SpUtil.onlineDoctor(easeName,mContext));
								EaseInfoBean easeInfoBean = new EaseInfoBean();
								easeInfoBean.setEaseUser(easeName);
								mEaseMaps.put(easeName, easeInfoBean);
							}
						}
					}
				}
			});
		}else {
			// A cache hit makes no request and does not call the listener.
			easeInfoText.setText(SpUtil.onlineDoctor(mEaseMaps.get(easeName).getNickName(),mContext));
			loadHead(easeInfoImage,mEaseMaps.get(easeName));
		}
	}
	
	/**
	 * The default avatar is set first, so it stays shown if the head URL is null or empty and
	 * while the remote image loads.
	 */
	private void loadHead(final ImageView easeInfoImage,EaseInfoBean easeInfoBean){
		if (easeInfoImage == null || easeInfoBean == null) {
			return;
		}
		easeInfoImage.setBackgroundResource(R.drawable.default_avatar);
		easeInfoImage.setImageResource(R.drawable.default_avatar);
		if (easeInfoBean.getHead() != null && easeInfoBean.getHead().length() > 0) {
			ImageLoader.getInstance().displayImage(easeInfoBean.getHead(), easeInfoImage,new ImageLoadingListener() {

	            @Override
	            public void onLoadingStarted(String s, View view) {
	              
	            }

	            @Override
	            public void onLoadingFailed(String s, View view, FailReason failReason) {
	                // The view is cast to ImageView, and any exception here is only printed.
	                try {
	                	((ImageView)view).setBackgroundResource(R.drawable.default_avatar);
	                	((ImageView)view).setImageResource(R.drawable.default_avatar);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }

	            @Override
	            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
	           
	            }

	            @Override
	            public void onLoadingCancelled(String s, View view) {
	            }
	        });
         }
	}
}
