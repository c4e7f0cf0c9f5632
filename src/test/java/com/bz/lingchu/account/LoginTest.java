/*
 * Exercises LoginActivity with a phone and password, with the QQ, Weibo and WeChat icons, and as a
 * guest. The checks cover AppContext's current user, the row saved in tb_user and the screen the
 * next launch opens. savedLogin and nextStart are package-visible so that LogoutTest and
 * RegisterTest can make the same checks.
 */
package com.bz.lingchu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.AppTest;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.LoginActivity;
import com.bz.lingchu.activity.MainActivity;
import com.bz.lingchu.activity.WelcomeActivity;
import com.bz.lingchu.bean.User;
import com.bz.lingchu.util.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** LoginActivity with phone and password, with QQ / Weibo / WeChat, and as a guest. */
public class LoginTest extends AppTest {

	/** The saved login row (userName, userPwd), or null when there is none. */
	static String[] savedLogin() {
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), null);
		Cursor c = helper.queryTable(helper.getWritableDatabase(), "tb_user");
		// Only the first row counts; columns 1 and 2 are read as the name and the password.
		String[] row = c.moveToFirst() ? new String[] { c.getString(1), c.getString(2) } : null;
		// The cursor is closed before returning, so repeated calls inside one test leave no cursor
		// open.
		c.close();
		return row;
	}

	/** Starts the app from its launcher screen; returns the class name of the screen it goes on to. */
	static String nextStart() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Three seconds of looper time let the welcome screen's delayed step run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent[] started = new Intent[1];
		// Waits until a started intent appears and returns the class it targets.
		waitFor(() -> (started[0] = nextIntent()) != null);
		return started[0].getComponent().getClassName();
	}

	private static LoginActivity loginScreen(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_et_username, phone);
		type(login, R.id.login_et_password, password);
		return login;
	}

	private static User thirdParty(int icon) {
		// The fields are left empty, so only the icon's own login applies.
		loginScreen("", "").findViewById(icon).performClick();
		next(MainActivity.class);
		return AppContext.getInstance().getUser();
	}

	@Test
	public void phoneAndPasswordLogInSaveTheLoginAndOpenMain() {
		loginScreen("13800000002", "123456").findViewById(R.id.login_btn_login).performClick();
		next(MainActivity.class);
		User user = AppContext.getInstance().getUser();
		// Account 2, 李小厨, is the one behind 13800000002 / 123456.
		assertEquals(2, user.getId());
		assertEquals("李小厨", user.getUserName());
		assertEquals("13800000002", savedLogin()[0]);
		assertEquals("123456", savedLogin()[1]);
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefusedWithTheirMessages() {
		// The fields are filled one at a time, so each empty-field message is reached in turn
		// before the wrong password is tried.
		LoginActivity login = loginScreen("", "");
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals("手机号、密码不能为空", latestToast());
		type(login, R.id.login_et_username, "13800000002");
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals("密码不能为空", latestToast());
		type(login, R.id.login_et_username, "");
		type(login, R.id.login_et_password, "123456");
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals("手机号不能为空", latestToast());
		type(login, R.id.login_et_username, "13800000002");
		type(login, R.id.login_et_password, "654321");
		login.findViewById(R.id.login_btn_login).performClick();
		waitFor(() -> "手机号或密码错误".equals(latestToast()));
		// After a refused password the user id stays -1 and no row is saved.
		assertEquals(-1, AppContext.getInstance().getUser().getId());
		assertEquals(null, savedLogin());
	}

	@Test
	public void qqWeiboAndWechatEachLogInWithTheirOwnAccount() {
		User qq = thirdParty(R.id.iv_qq_login);
		User weibo = thirdParty(R.id.iv_weibo_login);
		User wechat = thirdParty(R.id.iv_wechat_login);
		// The substring lengths match the prefixes: "QQ用户" is 4 characters, "SinaWeibo用户" is 11
		// and "Wechat用户" is 8.
		assertEquals("QQ用户", qq.getUserName().substring(0, 4));
		assertEquals("SinaWeibo用户", weibo.getUserName().substring(0, 11));
		assertEquals("Wechat用户", wechat.getUserName().substring(0, 8));
		assertNotEquals(qq.getId(), weibo.getId());
		assertNotEquals(weibo.getId(), wechat.getId());
		// the second time the account is found, not made again
		assertEquals(qq.getId(), thirdParty(R.id.iv_qq_login).getId());
	}

	@Test
	public void aThirdPartyLoginSavesNoPhoneLoginForTheNextStart() {
		// phone and password typed, then QQ chosen instead: the next start must not log in as 13800000002
		loginScreen("13800000002", "123456").findViewById(R.id.iv_qq_login).performClick();
		next(MainActivity.class);
		// The user is the QQ account, not account 2, even though 13800000002 was typed.
		assertNotEquals(2, AppContext.getInstance().getUser().getId());
		assertEquals(LoginActivity.class.getName(), nextStart());
	}

	@Test
	public void aGuestBrowsesAndIsAskedToLogInToSeeAUser() {
		loginScreen("", "").findViewById(R.id.login_btn_tourists).performClick();
		MainActivity main = next(MainActivity.class);
		assertEquals(-1, AppContext.getInstance().getUser().getId());
		// Index 4 is the fifth and last tab, where a guest sees 登录 in place of a name.
		MainActivity.tabHost.setCurrentTab(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("登录", ((TextView) main.findViewById(R.id.user_tv_name)).getText().toString());
		MainActivity.tabHost.setCurrentTab(0);
		waitFor(() -> { // the recommended users' page shows once the pager is laid out
			// Each poll advances the looper by 100 ms until the first recommended user's name has
			// text.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			TextView firstUser = main.findViewById(R.id.main_recomm_tv_user1);
			return firstUser != null && firstUser.getText().length() > 0;
		});
		main.findViewById(R.id.main_recomm_iv_user1).performClick();
		assertEquals("需要登录才能查看用户信息，是否马上登录？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirmLatestDialog();
		next(LoginActivity.class);
		// Confirming the dialog opens login and finishes the main screen.
		assertTrue(main.isFinishing());
	}
}
