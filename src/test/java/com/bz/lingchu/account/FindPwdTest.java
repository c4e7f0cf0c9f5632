/*
 * Covers the forgotten-password flow from the login screen. follow() waits for the intent the
 * current screen starts, builds that screen and stops the one it covers, which chains
 * LoginActivity to FindPwdActivity to GetVerifyCodeActivity and back to login. The code for the
 * phone is read from SMSSDK.lastCode, and the new and old passwords are then checked against
 * CookbookApi.userLogin.
 */
package com.bz.lingchu.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bz.lingchu.AppTest;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.FindPwdActivity;
import com.bz.lingchu.activity.GetVerifyCodeActivity;
import com.bz.lingchu.activity.LoginActivity;
import com.bz.lingchu.api.CookbookApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.smssdk.SMSSDK;

/** A forgotten password reset with an SMS code (FindPwdActivity, GetVerifyCodeActivity). */
public class FindPwdTest extends AppTest {

	/** Opens the screen the app starts next, and stops the one it covers, as the platform does. */
	private static <T extends Activity> ActivityController<T> follow(Class<T> type, ActivityController<?> covered) {
		// A one-element array lets the lambda keep the intent it polled.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextIntent()) != null);
		// The started intent must name the expected screen, or the chain has gone a different way.
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		ActivityController<T> screen = Robolectric.buildActivity(type, started[0]).setup();
		// The new screen is set up first and only then is the covered one paused and stopped, the
		// same order in which the platform hands over the foreground.
		covered.pause().stop();
		return screen;
	}

	private static ActivityController<FindPwdActivity> findPwd() {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		login.get().findViewById(R.id.tv_forget_psw).performClick();
		return follow(FindPwdActivity.class, login);
	}

	private static String hint(Activity findPwd, String phone) {
		type(findPwd, R.id.et_user_phone, phone);
		findPwd.findViewById(R.id.btn_modify_pwd).performClick();
		// Reads the hint after the tap, for example "请输入手机号" for an empty phone.
		return ((TextView) findPwd.findViewById(R.id.tv_phone_hint)).getText().toString();
	}

	/** Asks for a code for the phone; returns the screen where it is entered. */
	private static ActivityController<GetVerifyCodeActivity> askCode(ActivityController<FindPwdActivity> findPwd, String phone) {
		// The hint is not checked here, because a valid phone is expected to move on to the code
		// screen.
		hint(findPwd.get(), phone);
		return follow(GetVerifyCodeActivity.class, findPwd);
	}

	private static void reset(Activity screen, String code, String password, String again) {
		// The three values fill the code, new password and repeat fields in that order before the
		// confirm button is tapped.
		submit(screen, R.id.btn_confirm_reset_pwd, new int[] { R.id.et_input_v_code, R.id.et_reset_new_pwd, R.id.et_reset_new_pwd_again },
				code, password, again);
	}

	@Test
	public void theSmsCodeResetsThePasswordAndTheNewOneLogsIn() throws Exception {
		String phone = newAccount().getString("phone");
		ActivityController<GetVerifyCodeActivity> codeScreen = askCode(findPwd(), phone);
		GetVerifyCodeActivity screen = codeScreen.get();
		// The masked phone keeps the first three digits and everything from index 7, so
		// 13812345678 shows as 138****5678.
		assertEquals("验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7) + "，请注意查收",
				((TextView) screen.findViewById(R.id.tv_getCode_tips)).getText().toString());
		reset(screen, SMSSDK.lastCode(phone), "newPw1", "newPw1");
		waitFor(() -> "密码重置成功，请重新登录".equals(latestToast()));
		follow(LoginActivity.class, codeScreen);
		assertEquals(phone, loginAs(phone, "newPw1").getPhone());
		// The account's old password 123456 must now be refused.
		JSONObject old = call(h -> CookbookApi.userLogin(phone, "123456", "", h));
		assertEquals("手机号或密码错误", old.getString("msg"));
	}

	@Test
	public void thePhoneTheCodeAndThePasswordsAreCheckedWithTheirMessages() throws Exception {
		ActivityController<FindPwdActivity> findPwd = findPwd();
		assertEquals("请输入手机号", hint(findPwd.get(), ""));
		assertEquals("手机号格式不正确", hint(findPwd.get(), "138-0000-0001"));
		String phone = newAccount().getString("phone");
		GetVerifyCodeActivity screen = askCode(findPwd, phone).get();
		String code = SMSSDK.lastCode(phone);
		// Each case gives the code, the new password, the repeat and the expected toast, with
		// exactly one field wrong per case, so each message is tied to its own check.
		String[][] cases = { { "", "newPw1", "newPw1", "请输入验证码" }, { "12345", "newPw1", "newPw1", "验证码格式不正确" },
				{ code, "", "newPw1", "请输入新密码" }, { code, "ab1", "ab1", "密码为5-20位字母或数字" },
				{ code, "newPw1", "", "请再次输入新密码" }, { code, "newPw1", "newPw2", "两次输入的密码不一致" } };
		for (String[] c : cases) {
			reset(screen, c[0], c[1], c[2]);
			assertEquals(c[3], latestToast());
		}
		// Builds a wrong code by adding one modulo 10000 and padding to four digits, so "0412"
		// becomes "0413" and "9999" becomes "0000". It therefore always differs from a four-digit
		// real code.
		reset(screen, String.format("%04d", (Integer.parseInt(code) + 1) % 10000), "newPw1", "newPw1");
		waitFor(() -> "验证码错误".equals(latestToast()));
		// After the refused code, the old password still logs in.
		assertEquals("success", call(h -> CookbookApi.userLogin(phone, "123456", "", h)).getString("status"));
	}
}
