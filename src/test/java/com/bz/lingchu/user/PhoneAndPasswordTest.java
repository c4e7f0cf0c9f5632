/*
 * Covers the profile screen's bind-phone and change-password flows against the live API. Each test
 * starts from a fresh account or login, drives BindPhoneActivity or ModifyPwdActivity through its
 * checks, and proves the outcome with a real login: the new phone or password must work and the
 * old one must fail. Every bind screen is kept in bindScreens so that leaveBindScreens can pause
 * and stop it after the test.
 */
package com.bz.lingchu.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bz.lingchu.AppTest;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.BindPhoneActivity;
import com.bz.lingchu.activity.ModifyPwdActivity;
import com.bz.lingchu.activity.UserInfoActivity;
import com.bz.lingchu.api.CookbookApi;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.smssdk.SMSSDK;

/** Binding another phone and changing the password, both from the profile screen. */
public class PhoneAndPasswordTest extends AppTest {

	private static String newPhone() {
		// Each call gives a number no account has used yet, so binding never collides with an
		// earlier test.
		return "137" + unique();
	}

	private static boolean loginFails(String phone, String password) throws Exception {
		// Any status other than "success" counts as a failed login.
		return !call(h -> CookbookApi.userLogin(phone, password, "", h)).getString("status").equals("success");
	}

	/**
	 * Controllers rather than activities are kept, because only a controller can drive pause and
	 * stop.
	 */
	private final List<ActivityController<BindPhoneActivity>> bindScreens = new ArrayList<>();

	private BindPhoneActivity bindScreen(Intent intent) {
		bindScreens.add(Robolectric.buildActivity(BindPhoneActivity.class, intent).setup());
		return bindScreens.get(bindScreens.size() - 1).get();
	}

	/** Stops the bind screens as leaving them does, so that they stop listening to the SMS SDK. */
	@After
	public void leaveBindScreens() {
		for (ActivityController<BindPhoneActivity> screen : bindScreens)
			screen.pause().stop();
	}

	/** Clicks the button and checks the toast it gives (a resource text). */
	private static void says(Activity screen, int button, int message) {
		screen.findViewById(button).performClick();
		// Idling the main looper lets any toast posted by the click appear before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(message), latestToast());
	}

	@Test
	public void boundPhoneIsTheOneTheNextLoginUses() throws Exception {
		String old = newAccount().getString("phone");
		// newAccount's accounts are logged into with 123456 throughout this class.
		loginAs(old, "123456");
		ActivityController<UserInfoActivity> profile = Robolectric.buildActivity(UserInfoActivity.class).setup();
		profile.get().findViewById(R.id.user_info_layout_phone).performClick();
		Intent started = nextIntent();
		assertEquals(BindPhoneActivity.class.getName(), started.getComponent().getClassName());
		BindPhoneActivity bind = bindScreen(started);
		assertEquals("绑定手机", text(bind, R.id.toolbar_title));
		// For an account that has a phone, the screen shows that number and hides the password
		// area.
		assertEquals(old, text(bind, R.id.et_user_phone));
		assertEquals(View.GONE, bind.findViewById(R.id.ll_pwd_area).getVisibility());

		String phone = newPhone();
		type(bind, R.id.et_user_phone, phone);
		bind.findViewById(R.id.tv_getVCode).performClick();
		// The code is typed only once the button's label ends in "s", after the request has gone
		// out.
		waitFor(() -> text(bind, R.id.tv_getVCode).endsWith("s"));
		type(bind, R.id.et_input_v_code, SMSSDK.lastCode(phone));
		bind.findViewById(R.id.btn_bind_phone).performClick();
		waitFor(bind::isFinishing);
		assertTrue(ShadowToast.showedToast("绑定成功"));
		// Pausing and resuming the profile makes it show the newly bound number.
		profile.pause().resume();
		assertEquals(phone, text(profile.get(), R.id.user_info_tv_phone));
		loginAs(phone, "123456");
		// After binding, the old number no longer logs in.
		assertTrue(loginFails(old, "123456"));
	}

	@Test
	public void bindChecksTheirFieldsAndAPhoneWithoutOneGetsAPassword() throws Exception {
		newLogin();
		// An empty phone extra shows the password fields as well.
		BindPhoneActivity bind = bindScreen(new Intent().putExtra("phone", ""));
		assertEquals(View.VISIBLE, bind.findViewById(R.id.ll_pwd_area).getVisibility());
		int button = R.id.btn_bind_phone;
		// Each fix uncovers the next check in order: phone, phone format, code, code length,
		// password, password format, confirmation, match.
		says(bind, button, R.string.input_bind_phone);
		type(bind, R.id.et_user_phone, "1380000a");
		says(bind, button, R.string.input_phone_tips_3);
		String phone = newPhone();
		type(bind, R.id.et_user_phone, phone);
		says(bind, button, R.string.reset_code_tips);
		type(bind, R.id.et_input_v_code, "12345");
		// A five-character code is refused, while four characters pass this check.
		says(bind, button, R.string.reset_code_tips_1);
		type(bind, R.id.et_input_v_code, "1234");
		says(bind, button, R.string.input_pwd);
		type(bind, R.id.et_input_pwd, "ab_12");
		// "ab_12" is refused here, while "abc12" passes.
		says(bind, button, R.string.reset_code_tips_3);
		type(bind, R.id.et_input_pwd, "abc12");
		says(bind, button, R.string.input_pwd_again);
		type(bind, R.id.et_input_pwd_again, "abc13");
		says(bind, button, R.string.pwd_unmatch);
		type(bind, R.id.et_input_pwd_again, "abc12");
		// With every field valid but no code requested for this number, the last check fails with
		// reset_code_6.
		says(bind, button, R.string.reset_code_6);

		bind.findViewById(R.id.tv_getVCode).performClick();
		type(bind, R.id.et_input_v_code, SMSSDK.lastCode(phone));
		bind.findViewById(button).performClick();
		waitFor(bind::isFinishing);
		// A bind from a screen with no phone also sets the typed password, so the new number logs
		// in with it.
		loginAs(phone, "abc12");

		// A second bind of a number that is already bound is refused.
		says(bindScreen(new Intent().putExtra("phone", phone)), button, R.string.already_bind);
	}

	private static ModifyPwdActivity modifyPwd() {
		UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		profile.findViewById(R.id.user_info_layout_modify_pwd).performClick();
		return next(ModifyPwdActivity.class);
	}

	private static void passwords(Activity screen, String old, String pwd, String again) {
		submit(screen, R.id.btn_modify_pwd, new int[] { R.id.et_user_old_pwd, R.id.et_user_new_pwd, R.id.et_user_new_pwd_again }, old, pwd, again);
	}

	@Test
	public void newPasswordIsTheOneTheNextLoginUses() throws Exception {
		String phone = newAccount().getString("phone");
		loginAs(phone, "123456");
		ModifyPwdActivity screen = modifyPwd();
		assertEquals("修改密码", text(screen, R.id.toolbar_title));
		passwords(screen, "123456", "new_pw1", "new_pw1");
		waitFor(screen::isFinishing);
		assertEquals("密码修改成功", latestToast());
		loginAs(phone, "new_pw1");
		assertTrue(loginFails(phone, "123456"));
	}

	@Test
	public void passwordChecksShowInTheHintsAndAWrongOldOneIsRefused() throws Exception {
		String phone = newAccount().getString("phone");
		loginAs(phone, "123456");
		ModifyPwdActivity screen = modifyPwd();
		View old = screen.findViewById(R.id.et_user_old_pwd);
		// The listener is called directly with a loss of focus, because the empty field is checked
		// when focus leaves it.
		old.getOnFocusChangeListener().onFocusChange(old, false);
		assertEquals("密码不能为空", text(screen, R.id.tv_old_pwd_hint));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_old_pwd_hint).getVisibility());
		// "12-34" fails the format rule, so the hint changes from empty to format.
		passwords(screen, "12-34", "", "");
		assertEquals("密码为5-20位字母、数字或下划线", text(screen, R.id.tv_old_pwd_hint));
		passwords(screen, "654321", "", "");
		// A well-formed old password hides its hint, and the check moves on to the new one.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.tv_old_pwd_hint).getVisibility());
		assertEquals("密码不能为空", text(screen, R.id.tv_new_pwd_hint));
		passwords(screen, "654321", "abcd", "");
		assertEquals("密码为5-20位字母、数字或下划线", text(screen, R.id.tv_new_pwd_hint));
		passwords(screen, "654321", "abcde", "abcdf");
		assertEquals("两次输入的新密码不一致", text(screen, R.id.tv_again_new_pwd_hint));
		// With every field valid, the server refuses the wrong old password: the screen stays open
		// and 123456 still logs in.
		passwords(screen, "654321", "abcde", "abcde");
		waitFor(() -> "修改密码失败：原密码错误".equals(latestToast()));
		assertFalse(screen.isFinishing());
		assertFalse(loginFails(phone, "123456"));
	}
}
