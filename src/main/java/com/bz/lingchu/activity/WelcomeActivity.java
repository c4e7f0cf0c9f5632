/*
 * Splash screen that fades in for 3 seconds and then decides where to go. With a network
 * connection and exactly one row in tb_user, it logs in again with the stored name and password;
 * otherwise it opens LoginActivity. On Android 6.0 and later, login needs READ_PHONE_STATE for the
 * device id, so a dialog asks for it, and both the permission result and the return from app
 * settings read tb_user again and repeat the login. The `database` field keeps the connection from
 * checkSavedLogin for those later reads. Every outcome of loginHandler finishes this screen:
 * success saves the user and opens MainActivity, and anything else opens LoginActivity.
 */
package com.bz.lingchu.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.bean.User;
import com.bz.lingchu.util.DatabaseHelper;
import com.bz.lingchu.util.NetworkUtil;
import com.bz.lingchu.util.UiUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/** 欢迎界面 */
public class WelcomeActivity extends AppCompatActivity {

	/**
	 * Created during field initialisation with the activity as context; onDestroy closes it.
	 */
	final DatabaseHelper dbHelper = new DatabaseHelper(this, null);
	/**
	 * Assigned only in checkSavedLogin when a network is present; the permission callbacks query
	 * through it later.
	 */
	private SQLiteDatabase database;

	/* 申请系统权限后，检查用户是否登录，若登录自动进入主界面;否则跳转登录界面 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_welcome, null);
		setContentView(view);
		// 渐变动画
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1.0f);
		alphaAnimation.setDuration(3000);
		view.startAnimation(alphaAnimation);
		// Attaching the listener after startAnimation still catches the end, because the animation
		// only runs once the view is drawn after onCreate returns.
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Navigation waits for the fade to end, about 3000 ms after start.
				checkSavedLogin();
			}
		});
	}

	/**
	 * Holds a single entry, so permissions[0] is the permission that is checked, requested and
	 * re-checked everywhere.
	 */
	private String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};

	/* 显示手机部分权限已被拒绝 */
	private AlertDialog permissionDialog;

	private void checkSavedLogin() {
		if (NetworkUtil.isNetworkConnected(this)) {

			database = dbHelper.getWritableDatabase();
			Cursor cursor = dbHelper.queryTable(database, "tb_user");
			// Only exactly one stored user triggers auto-login; zero rows or several rows send the
			// user to the login screen.
			if (cursor.getCount() == 1) {
				cursor.close();
				// The first cursor is closed and a new one opened at its first row before the two
				// columns are read.
				cursor = dbHelper.queryTable(database, "tb_user");
				cursor.moveToFirst();
				// 登录用户名
				String userName = cursor.getString(cursor
						.getColumnIndex("userName")).trim();
				// 登录密码
				String userPwd = cursor.getString(
						cursor.getColumnIndex("userPwd")).trim();
				cursor.close();
				login(userName, userPwd);
			} else {
				cursor.close();
				UiUtil.startActivityOf(this, LoginActivity.class);
				finish();
			}
		} else {
			UiUtil.startActivityOf(this, LoginActivity.class);
			finish();
		}
	}

	/* 登陆 */
	public void login(String userName, String userPwd) {
		try {
			// Below 6.0 the permission is granted at install time, so login proceeds directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// Android 6.0
				if (ContextCompat.checkSelfPermission(this, permissions[0]) !=
						PackageManager.PERMISSION_GRANTED) {
					// The login is postponed here; the credentials are not kept and are read again
					// from tb_user once the permission arrives.
					showPhonePermissionDialog();
				} else {
					CookbookApi.userLogin(userName, userPwd, UiUtil.getDeviceId(this), loginHandler);
				}
			} else {
				CookbookApi.userLogin(userName, userPwd, UiUtil.getDeviceId(this), loginHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final AsyncHttpResponseHandler loginHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			// The bytes are decoded with the platform default charset.
			String responseString = new String(bytes);
			try {
				JSONObject resObj = new JSONObject(responseString);
				// Only status "success" counts. Any other value, a missing key or a parse error
				// leads to LoginActivity.
				if (resObj.getString("status").equals("success")) {
					// 用户信息出现在result中
					JSONObject resultObj = resObj.getJSONObject("result");
					// 保存数据与全局变量
					saveUser(resultObj);
					UiUtil.startActivityOf(WelcomeActivity.this, MainActivity.class);
					WelcomeActivity.this.finish();
				} else {
					UiUtil.startActivityOf(WelcomeActivity.this, LoginActivity.class);
					WelcomeActivity.this.finish();
				}
			} catch (JSONException e) {
				UiUtil.startActivityOf(WelcomeActivity.this, LoginActivity.class);
				WelcomeActivity.this.finish();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
			// Network errors and non-2xx replies land here and go straight to the login screen.
			UiUtil.startActivityOf(WelcomeActivity.this, LoginActivity.class);
			WelcomeActivity.this.finish();
		}
	};

	/**
	 * 保存用户信息
	 *
	 * @throws org.json.JSONException
	 */
	public void saveUser(JSONObject jsonUser) throws JSONException {
		// Each key is read with getInt or getString, which throw JSONException when a key is
		// missing. A partial result therefore stops before AppContext is updated, and loginHandler
		// sends the user to login.
		User user = new User();
		user.setId(jsonUser.getInt("id"));
		user.setBirthdate(jsonUser.getString("birthdate"));
		user.setGender(jsonUser.getString("gender"));
		user.setPhone(jsonUser.getString("phone"));
		user.setPoints(jsonUser.getInt("points"));
		user.setPortraitDir(jsonUser.getString("portraitDir"));
		user.setRegisterTime(jsonUser.getString("registerTime"));
		user.setReviewStatus(jsonUser.getInt("reviewStatus"));
		user.setRoleName(jsonUser.getString("roleName"));
		user.setUserLevel(jsonUser.getString("userLevel"));
		user.setUserName(jsonUser.getString("userName"));
		user.setWorkAddress(jsonUser.getString("workAddress"));
		user.setWorkCompany(jsonUser.getString("workCompany"));
		user.setWorkYears(jsonUser.getInt("workYears"));
		user.setCookNums(jsonUser.getInt("cookNums"));
		user.setConcernedNums(jsonUser.getInt("concernedNums"));
		user.setFansNums(jsonUser.getInt("fansNums"));
		// 保存用户信息
		AppContext.getInstance().setUser(user);
	}

	// 向用户提示为什么需要电话权限
	private void showPhonePermissionDialog() {
		// Not cancellable, so the user must choose. "取消" falls back to manual login.
		new AlertDialog.Builder(this)
				.setTitle("手机权限")
				.setMessage("手机版本为6.0以上需要启动读取手机系统版本权限；\n否则，您将无法正常使用零厨")
				.setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestPhonePermission();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UiUtil.startActivityOf(WelcomeActivity.this, LoginActivity.class);
						finish();
					}
				})
				.setCancelable(false)
				.show();
	}

	// 请求电话权限
	private void requestPhonePermission() {
		// Request code 15 is the one matched in onRequestPermissionsResult.
		ActivityCompat.requestPermissions(this, permissions, 15);
	}

	// 权限请求结果回调
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 15) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// Android 6.0
				// grantResults[0] matches the single permission that was requested.
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					// A false rationale after a denial means "don't ask again" is checked, so only
					// the settings page can grant it. A plain denial goes to login.
					if (!shouldShowRequestPermissionRationale(permissions[0])) {// 请求权限被拒绝并且已勾选不再提示
						showPermissionDeniedDialog();
					} else {
						UiUtil.startActivityOf(WelcomeActivity.this, LoginActivity.class);
						finish();
					}
				} else {// 权限申请成功
					Toast.makeText(WelcomeActivity.this, "权限获取成功", Toast.LENGTH_SHORT).show();
					// 改变传入值，进行自动登录操作
					String deviceId = UiUtil.getDeviceId(this);
					// 获取本地登录用户信息
					Cursor cursor = dbHelper.queryTable(database, "tb_user");
					// Relies on the single tb_user row that checkSavedLogin found before it asked
					// for the permission.
					cursor.moveToFirst();
					try {
						CookbookApi.userLogin(cursor.getString(cursor.getColumnIndex("userName")).trim(), cursor.getString
								(cursor.getColumnIndex("userPwd")).trim(), deviceId, loginHandler);

					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.close();
				}
			}
		}
	}

	// 提示无权限数据不可用
	private void showPermissionDeniedDialog() {
		// Kept in a field so onActivityResult can dismiss it once the user returns with the
		// permission granted.
		permissionDialog = new AlertDialog.Builder(this)
				.setTitle("存储权限不可用")
				.setMessage("请在-应用设置-权限-中，允许零厨使用电话权限")
				.setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openAppSettings();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UiUtil.startActivityOf(WelcomeActivity.this, LoginActivity.class);
						finish();
					}
				})
				.setCancelable(false)
				.show();
	}

	// 跳转到 应用程序的权限设置页面
	private void openAppSettings() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", getPackageName(), null));
		// Request code 16 is matched in onActivityResult when the user comes back from settings.
		startActivityForResult(intent, 16);
	}

	// The database opened by checkSavedLogin is read until a permission result comes, so it closes here.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbHelper.close();
	}

	// 跳转到 手机权限设置回调函数
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 16) {
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(this, permissions[0]) !=
						PackageManager.PERMISSION_GRANTED) {
					// Still denied, so the dialog is shown again. This repeats until the
					// permission is granted or the user cancels.
					showPermissionDeniedDialog();
				} else {
					// The dialog may still be on screen from before the settings visit.
					if (permissionDialog != null && permissionDialog.isShowing()) {
						permissionDialog.dismiss();
					}
					// 权限申请成功
					Toast.makeText(this, "权限获取成功", Toast.LENGTH_SHORT).show();
					String deviceId = UiUtil.getDeviceId(this);
					// 获取本地登录用户信息
					Cursor cursor = dbHelper.queryTable(database, "tb_user");
					cursor.moveToFirst();
					try {
						CookbookApi.userLogin(cursor.getString(cursor.getColumnIndex("userName")).trim(), cursor.getString
										(cursor.getColumnIndex("userPwd")).trim(),
								deviceId, loginHandler);
					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.close();
				}
			}
		}
	}
}
