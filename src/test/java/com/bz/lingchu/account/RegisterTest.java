/*
 * Drives account sign-up and real-name certification. register() fills RegisterActivity from the
 * login screen, confirms the username warning and lands on CertifyActivity. pickPhoto answers the
 * album or camera request and then the crop request with receiveResult, standing in for the device
 * apps, and uploadAndLogIn expects MainActivity with a review status of 1. Each test uses a fresh
 * phone from newPhone, so repeated runs register different accounts.
 */
package com.bz.lingchu.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.AppTest;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.CertifyActivity;
import com.bz.lingchu.activity.LoginActivity;
import com.bz.lingchu.activity.MainActivity;
import com.bz.lingchu.activity.RegisterActivity;
import com.bz.lingchu.activity.UserInfoActivity;
import com.bz.lingchu.util.ImageFileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** RegisterActivity, then CertifyActivity (after registering, or again from UserInfoActivity). */
public class RegisterTest extends AppTest {

	private static String newPhone() {
		// "137" followed by the last eight decimal digits of nanoTime, zero-padded; for a nanoTime
		// ending in 0023456789 this gives "13700023456789".
		return String.format("137%08d", System.nanoTime() % 100000000);
	}

	private static RegisterActivity registerScreen() {
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.login_tv_register).performClick();
		return next(RegisterActivity.class);
	}

	private static void fill(Activity register, String name, String phone, String password) {
		submit(register, R.id.register_btn, new int[] { R.id.register_et_username, R.id.register_et_phone, R.id.register_et_password },
				name, phone, password);
	}

	/** Registers a new account as a person would; returns the certification screen the app opens next. */
	private static CertifyActivity register(String phone) {
		// Spaces around the name and the phone check that the app trims them, since the extras are
		// expected without them.
		fill(registerScreen(), " 新厨" + phone + " ", phone + " ", "pw" + phone);
		// The dialog warns that the username cannot be changed after registering, and confirming
		// it sends the form.
		assertEquals("注册后用户名不可修改，请确认", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirmLatestDialog();
		return next(CertifyActivity.class);
	}

	/** Answers the request the screen made last (album, camera or crop) as the device would. */
	private static void answer(Activity screen, Intent data) {
		Intent[] asked = new Intent[1];
		waitFor(() -> (asked[0] = nextIntent()) != null);
		// Replies with RESULT_OK to the last started intent, so the screen's result handler runs
		// as if the other app had returned.
		shadowOf(screen).receiveResult(asked[0], Activity.RESULT_OK, data);
	}

	private static ContentValues picked() {
		ContentValues photo = new ContentValues();
		// Only a display name and a MIME type are given, enough for an insert to return an image
		// uri for the album answer.
		photo.put(MediaStore.Images.Media.DISPLAY_NAME, "me.jpg");
		photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		return photo;
	}

	/** Picks a photo through the "选择图片" dialog (album or camera) and the crop app. */
	private static void pickPhoto(CertifyActivity certify, int button) {
		installCropApp();
		new File(ImageFileUtil.cacheDir).mkdirs(); // the device's /sdcard/lingchu/ (here under a sandbox dir that may be gone)
		certify.findViewById(R.id.certify_im_show).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// the album hands back the picked image's uri; the camera, given EXTRA_OUTPUT, hands back no data
		answer(certify, button == AlertDialog.BUTTON_POSITIVE ? new Intent().setData(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picked())) : null);
		// The second request is the crop, answered with a 200×200 bitmap in the "data" extra.
		answer(certify, new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
	}

	private static void uploadAndLogIn(CertifyActivity certify, String phone) {
		certify.findViewById(R.id.certify_btn_upload).performClick();
		next(MainActivity.class);
		assertEquals("上传成功", latestToast());
		assertEquals(phone, AppContext.getInstance().getUser().getPhone());
		// Uploading the photo is what sets review status 1.
		assertEquals(1, AppContext.getInstance().getUser().getReviewStatus()); // 正在审核
	}

	@Test
	public void registeringOpensCertifyWithTheNewAccount() {
		String phone = newPhone();
		CertifyActivity certify = register(phone);
		assertEquals("注册成功,请补充实名认证资料", latestToast());
		Intent extras = certify.getIntent();
		assertEquals("新厨" + phone, extras.getStringExtra("userName"));
		assertEquals(phone, extras.getStringExtra("phone"));
		assertEquals("pw" + phone, extras.getStringExtra("password"));
		// The skip button shows when certification follows registering.
		assertEquals(View.VISIBLE, certify.findViewById(R.id.certify_btn_skip).getVisibility());
	}

	@Test
	public void registerChecksEmptyFieldsAndATakenPhone() {
		RegisterActivity register = registerScreen();
		fill(register, "", "", "");
		assertEquals("用户名、手机号、密码不能为空", latestToast());
		fill(register, "某人", "", "");
		assertEquals("手机号、密码不能为空", latestToast());
		fill(register, "", "13800000009", "");
		assertEquals("用户名、密码不能为空", latestToast());
		// 13800000001 is already taken; the warning dialog is confirmed, and then the taken-phone
		// toast is awaited.
		fill(register, "某人", "13800000001", "123456");
		confirmLatestDialog();
		waitFor(() -> "该手机号已注册".equals(latestToast()));
	}

	@Test
	public void certifyingWithAnAlbumPhotoUploadsItAndLogsIn() {
		String phone = newPhone();
		CertifyActivity certify = register(phone);
		TextView model = certify.findViewById(R.id.certify_tv_model);
		// The model hint text loads before the photo is picked.
		waitFor(() -> model.getText().toString().startsWith("    请上传本人手持身份证"));
		pickPhoto(certify, AlertDialog.BUTTON_POSITIVE);
		// with the network down the upload fails and its progress dialog goes away
		offline(() -> {
			certify.findViewById(R.id.certify_btn_upload).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			waitFor(() -> certify.getString(R.string.access_server_failed).equals(latestToast()));
			assertFalse(progress.isShowing());
		});
		uploadAndLogIn(certify, phone);
		// The saved login holds the new phone and its password.
		assertArrayEquals(new String[] { phone, "pw" + phone }, LoginTest.savedLogin());
	}

	@Test
	public void noPhotoIsRefusedAndSkippingLogsInWithoutUploading() {
		String phone = newPhone();
		CertifyActivity certify = register(phone);
		certify.findViewById(R.id.certify_btn_upload).performClick();
		// Uploading without a photo is refused.
		assertEquals("请上传您的头像", latestToast());
		certify.findViewById(R.id.certify_btn_skip).performClick();
		confirmLatestDialog();
		next(MainActivity.class);
		assertEquals(phone, AppContext.getInstance().getUser().getPhone());
		assertEquals(0, AppContext.getInstance().getUser().getReviewStatus()); // 未认证
		assertArrayEquals(new String[] { phone, "pw" + phone }, LoginTest.savedLogin());
	}

	@Test
	public void certifyingAgainFromUserInfoWithACameraPhotoLogsIn() throws Exception {
		String phone = newPhone();
		register(phone);
		// Logs in as the new account so that UserInfoActivity has a user to open certification
		// for.
		loginAs(phone, "pw" + phone);
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.user_info_layout_review).performClick();
		CertifyActivity certify = next(CertifyActivity.class);
		// Opened from user info, the skip button is hidden.
		assertEquals(View.GONE, certify.findViewById(R.id.certify_btn_skip).getVisibility());
		pickPhoto(certify, AlertDialog.BUTTON_NEGATIVE);
		uploadAndLogIn(certify, phone);
	}
}
