// Stand-in for ShareSDK (sign-in is not rebuilt): the Facebook platform's name.
package cn.sharesdk.facebook;

public class Facebook {
	public static final String NAME = "Facebook";
}
