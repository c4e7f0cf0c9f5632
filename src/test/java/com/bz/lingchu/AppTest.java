package com.bz.lingchu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TabHost;

import com.bz.lingchu.activity.LoginActivity;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.bean.User;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Shared by the job tests: the backend stand-in on 127.0.0.1:8080 (its state is shared by every test of the run,
 * so tests make their own accounts and items), waiting for the backend's replies, following the screens the app
 * starts, and logging in through LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.RealTabHost.class, AppTest.RealTabSpec.class})
public abstract class AppTest {

	/** Robolectric's own TabHost shadows add no tab views; these empty ones let the real TabHost run. */
	@Implements(TabHost.class)
	public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@BeforeClass
	public static void startBackend() {
		BackendServer.ensureStarted();
	}

	@Before
	public void startAsGuestWithPermissions() {
		User guest = new User();
		guest.setId(-1);
		AppContext.getInstance().setUser(guest);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Runs the main looper (where loopj hands its replies) until done holds; 15 s at most. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The intent of the next screen the app started, or null. */
	public static Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the app to start a screen of the given type, then creates and shows it as the platform would. */
	public static <T extends Activity> T next(Class<T> type) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextIntent()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	public static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Presses the positive button of the dialog shown last (confirm and input dialogs). */
	public static void confirmLatestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Logs in through LoginActivity as a person would; returns the session user. */
	public static User loginAs(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_et_username, phone);
		type(login, R.id.login_et_password, password);
		login.findViewById(R.id.login_btn_login).performClick();
		waitFor(() -> phone.equals(AppContext.getInstance().getUser().getPhone()));
		nextIntent();
		return AppContext.getInstance().getUser();
	}

	public interface ApiCall {
		void send(AsyncHttpResponseHandler handler) throws Exception;
	}

	/** Makes one CookbookApi call (given its handler) and waits for the reply, for setting up state; returns it. */
	public static JSONObject call(ApiCall request) throws Exception {
		String[] reply = new String[1];
		request.send(new AsyncHttpResponseHandler() {
			public void onSuccess(int status, Header[] headers, byte[] body) {
				reply[0] = new String(body);
			}

			public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
				reply[0] = "{\"status\":\"" + status + "\"}";
			}
		});
		waitFor(() -> reply[0] != null);
		return new JSONObject(reply[0]);
	}

	/** 8 random digits, for new phone numbers and names. */
	public static String unique() {
		return String.format("%08d", Math.floorMod(UUID.randomUUID().getLeastSignificantBits(), 100000000L));
	}

	/** Registers a new account (password 123456) through CookbookApi; returns its login result (id, phone, userName). */
	public static JSONObject newAccount() throws Exception {
		String phone = "139" + unique();
		call(h -> CookbookApi.userRegister("厨友" + phone.substring(3), phone, "123456", h));
		return call(h -> CookbookApi.userLogin(phone, "123456", "", h)).getJSONObject("result");
	}
}
