// Stand-in for ShareSDK (sign-in is not rebuilt): the Twitter platform's name.
package cn.sharesdk.twitter;

public class Twitter {
	public static final String NAME = "Twitter";
}
