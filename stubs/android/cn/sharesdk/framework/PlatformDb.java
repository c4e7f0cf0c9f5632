/* Stand-in for the social sign-in SDK (cn.sharesdk): the signed-in account's data. */
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
	final HashMap<String, String> values = new HashMap<String, String>();

	public String get(String key) {
		return values.get(key);
	}

	public String getUserId() {
		return get("userID");
	}

	public String getUserName() {
		return get("nickname");
	}

	public String getUserIcon() {
		return get("icon");
	}

	// 替身账号不过期
	public long getExpiresIn() {
		return 0;
	}
}
