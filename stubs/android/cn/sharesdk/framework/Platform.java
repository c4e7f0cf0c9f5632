/*
 * Stand-in for the social sign-in SDK (cn.sharesdk): a sign-in platform. showUser signs in at once
 * with a stand-in account of this platform (id and name made from the platform's name and the
 * device) and reports it on the main thread as ACTION_USER_INFOR.
 */
package cn.sharesdk.framework;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;
	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void removeAccount(boolean removeCookie) {
		db.values.clear();
	}

	/**
	 * SSOSetting ignores its argument here, whereas in ShareSDK it turns sign-in through the
	 * platform's own app off or on.
	 */
	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void showUser(String account) {
		String device = Integer.toHexString((Settings.Secure.getString(ShareSDK.context.getContentResolver(),
				Settings.Secure.ANDROID_ID) + Build.SERIAL).hashCode());
		String id = name + "_" + device;
		db.values.put("userID", id);
		db.values.put("openId", id);
		db.values.put("unionid", id);
		db.values.put("nickname", name + "用户" + device.substring(Math.max(0, device.length() - 4)));
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>(db.values));
		});
	}
}
