/* Stand-in for the social sign-in SDK (cn.sharesdk): the SinaWeibo platform's name. */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
