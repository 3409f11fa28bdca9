// Stand-in for ShareSDK (sign-in is not rebuilt): customises the authorize page, which the stand-in has none of.
package cn.sharesdk.framework.authorize;

public class AuthorizeAdapter {
	public void onCreate() {
	}

	protected void hideShareSDKLogo() {
	}
}
