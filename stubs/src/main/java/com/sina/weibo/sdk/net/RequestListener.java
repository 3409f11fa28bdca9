// Stand-in for the Sina Weibo SDK (sign-in and sharing are not rebuilt): the answer of a Weibo request.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
