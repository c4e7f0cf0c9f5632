package com.bz.lingchu.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.LoginActivity;

/**
 * 应用工具类
 * 
 */
public class AppUtil {

	/**
	 * 根据角色显示不同的图标
	 * 
	 * @param roleId
	 * @return
	 */
	public static int getRoleIcon(int roleId) {
		// 根据返回的角色ID显示不同的用户图标
		int iconRes;
		// Only roles 1 and 4 get their own icon. Every other id, including unknown ones, shares
		// the default.
		if (roleId == 1) {
			iconRes = R.drawable.vc;
		} else if (roleId == 4) {
			iconRes = R.drawable.vz;
		} else {
			iconRes = R.drawable.vd;
		}
		return iconRes;
	}

	/**
	 * 启动登录Activity并销毁自己
	 * 
	 * @param context
	 */
	public static void startLoginAndFinish(Context context) {
		// The context must be an Activity, or the cast throws.
		UiUtil.startActivityOf(context, LoginActivity.class);
		((Activity) context).finish();
	}

	/**
	 * 切换某个控件值
	 * 
	 * @param loadingView
	 * @param emptyView
	 * @param contentView
	 * @param state
	 */
	public static void switchTabVisibility(LinearLayout loadingView, LinearLayout emptyView,
			LinearLayout contentView, int state) {
		// 0 shows loadingView, 1 shows emptyView (no data), 2 shows contentView. Any other state leaves
		// all three views as they were.
		switch (state) {
		case 0:
			loadingView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			contentView.setVisibility(View.GONE);
			break;
		case 1:
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			break;
		case 2:
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * 获取当前用户的ID或设备ID
	 * @param context
	 * @return
	 */
	public static String getUserIdOrDevice(Context context) {
		String userId = "";
		// 未登录时直接使用设备ID
		if (AppContext.getInstance().getUser().getId() == -1) {
			userId = UiUtil.getDeviceId(context);
		} else {
			userId = AppContext.getInstance().getUser().getId() + "";
		}
		return userId;
	}
}
