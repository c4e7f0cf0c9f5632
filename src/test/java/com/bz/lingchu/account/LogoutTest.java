/*
 * Logs in, opens UserInfoActivity from the 我的 tab of a main screen built directly, taps 注销 and
 * confirms its dialog. It then expects login to open, both screens to finish, the saved row to be
 * gone and the next launch to ask for login.
 */
package com.bz.lingchu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bz.lingchu.AppTest;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.LoginActivity;
import com.bz.lingchu.activity.MainActivity;
import com.bz.lingchu.activity.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** 注销 on UserInfoActivity, opened from the 我的 tab. */
public class LogoutTest extends AppTest {

	@Test
	public void loggingOutClearsTheSavedLoginAndTheNextStartAsksForLogin() {
		loginAs("13800000002", "123456");
		// loginAs runs first, so the main screen shows the logged-in user on its last tab.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.tabHost.setCurrentTab(4);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.user_layout_user).performClick();
		UserInfoActivity info = next(UserInfoActivity.class);
		info.findViewById(R.id.user_info_btn_exit).performClick();
		assertEquals("注销当前用户，下次登录要重新输入账号信息",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirmLatestDialog();
		next(LoginActivity.class);
		assertEquals("注销成功", latestToast());
		// Both the main screen and the user info screen finish on logout.
		assertTrue(main.isFinishing() && info.isFinishing());
		assertNull(LoginTest.savedLogin());
		// With no saved row, the next launch goes to LoginActivity.
		assertEquals(LoginActivity.class.getName(), LoginTest.nextStart());
	}
}
