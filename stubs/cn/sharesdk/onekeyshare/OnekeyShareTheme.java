package cn.sharesdk.onekeyshare;

/** Stand-in for ShareSDK's one-key share themes; the stand-in's platform list has one look. */
public enum OnekeyShareTheme {
	CLASSIC, SKYBLUE
}
