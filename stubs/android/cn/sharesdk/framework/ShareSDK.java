/* Stand-in for the social sign-in SDK (cn.sharesdk): keeps the app context and hands out platforms. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	static Context context;

	public static void initSDK(Context c, String appKey) {
		// appKey is ignored here, unlike in ShareSDK.
		context = c.getApplicationContext();
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
