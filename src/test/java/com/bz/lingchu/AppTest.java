/*
 * Base class for the Robolectric tests. It starts the local backend once per test class and resets
 * the session to a guest with runtime permissions before each test. Its helpers play both the user
 * and the platform: tests create data through call and newAccount, log in with loginAs, drive
 * screens with type and submit, follow started screens with next, and feed back camera, album and
 * attribute results. waitFor is used wherever a network reply must first reach the main looper.
 */
package com.bz.lingchu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bz.lingchu.activity.CookBookAttributeActivity;
import com.bz.lingchu.activity.LoginActivity;
import com.bz.lingchu.api.BaseApi;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.bean.User;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.conn.params.ConnRoutePNames;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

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

	// Has no methods, so every TabSpec call reaches the real code; it is listed in @Config here
	// and in AppStart.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Runs once per test class, before its first test, so that screens built later have a server
	// to reach.
	@BeforeClass
	public static void startBackend() {
		BackendServer.ensureStarted();
	}

	// AppContext is a singleton that outlives each test, so a user signed in by one test would
	// carry into the next. Id -1 is the same guest that the AppContext constructor makes.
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
		// The deadline is checked only after the condition, so a condition met on the last pass
		// still counts. The 20 ms sleep lets HTTP worker threads progress between drains.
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
		// Removes the intent from Robolectric's queue, so each started screen is seen once; a
		// second call returns the next intent or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the app to start a screen of the given type, then creates and shows it as the platform would. */
	public static <T extends Activity> T next(Class<T> type) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextIntent()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		// Built from the app's own intent so that its extras reach the screen; setup runs create,
		// start and resume and makes it visible.
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	public static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Scrolls the list up to its top as a finger would and drags it down; returns the list's ListView. */
	private static ListView dragDown(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		// A large negative scroll brings the first row into view, since pull-to-refresh reacts
		// only at the top of the list.
		lv.scrollListBy(-100000);
		long t = SystemClock.uptimeMillis();
		// A down at y 10 and an up at y 400, 100 ms apart and both at x 100, sent to the
		// PullToRefreshListView so its touch handling sees the drag.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
		return lv;
	}

	/** Drags the list down and waits until the refresh header turns back. */
	public static void pullDown(PullToRefreshListView list) {
		ListView lv = dragDown(list);
		// Position 0 of the adapter is the refresh header; this text right after the drag shows
		// that a refresh began.
		assertEquals("正在刷新...", ((TextView) lv.getAdapter().getView(0, null, lv)).getText());
		waitFor(() -> ((TextView) lv.getAdapter().getView(0, null, lv)).getText().equals("下拉刷新"));
	}

	/**
	 * Drags the list down and taps the row at the position while the reload is under way (its AsyncTask's background
	 * part is over, the reply is not yet handled), as a person might; returns the screen the tap asked for, or null.
	 * Then waits until the refresh header turns back.
	 */
	public static Intent tapWhileRefreshing(PullToRefreshListView list, int position) {
		ListView lv = dragDown(list);
		CountDownLatch backgroundDone = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown runs only after the
		// reload's background work queued ahead of it. The reload's result, posted to the main
		// looper, waits because the looper is not drained until waitFor.
		AsyncTask.SERIAL_EXECUTOR.execute(backgroundDone::countDown);
		try {
			assertTrue(backgroundDone.await(15, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// Child views are counted from the first visible row: position 3 with row 1 first is child
		// 2.
		lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, 0);
		// Taken before the wait, so it is the screen that the tap itself started.
		Intent asked = nextIntent();
		waitFor(() -> ((TextView) lv.getAdapter().getView(0, null, lv)).getText().equals("下拉刷新"));
		return asked;
	}

	/** Runs the step with the backend out of reach, as with no network: the app's requests fail. */
	public static void offline(Runnable step) {
		// Port 1 on the loopback address refuses connections, so every request fails as it would
		// with no network.
		BaseApi.client.setProxy("127.0.0.1", 1);
		try {
			step.run();
		} finally {
			// Removing the proxy parameter in finally restores direct connections even when the
			// step throws, so later tests reach the backend.
			BaseApi.client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
	}

	/** Presses the positive button of the dialog shown last (confirm and input dialogs). */
	public static void confirmLatestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		// Searches the whole window, so views outside the content area, such as the toolbar title,
		// are found too.
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Types the texts into the fields, in order, and clicks the button. */
	public static void submit(Activity screen, int button, int[] fields, String... texts) {
		// fields and texts pair by index. texts needs at least as many entries as fields, and the
		// click comes only after all of them are typed.
		for (int i = 0; i < fields.length; i++)
			type(screen, fields[i], texts[i]);
		screen.findViewById(button).performClick();
	}

	/** Logs in through LoginActivity as a person would; returns the session user. */
	public static User loginAs(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submit(login, R.id.login_btn_login, new int[] { R.id.login_et_username, R.id.login_et_password }, phone, password);
		// This holds only once the login reply has replaced the session user with this phone's
		// account.
		waitFor(() -> phone.equals(AppContext.getInstance().getUser().getPhone()));
		// Drops the screen the login started, so that a later next() does not pick it up.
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
				// A failure becomes a JSON object holding only status, such as {"status":"404"},
				// so callers always get JSON back.
				reply[0] = "{\"status\":\"" + status + "\"}";
			}
		});
		waitFor(() -> reply[0] != null);
		return new JSONObject(reply[0]);
	}

	/** 8 random digits, for new phone numbers and names. */
	public static String unique() {
		// floorMod keeps the value in 0..99999999 even for negative bits, and %08d pads it, so
		// 4521 becomes "00004521". Clashes are unlikely but possible.
		return String.format("%08d", Math.floorMod(UUID.randomUUID().getLeastSignificantBits(), 100000000L));
	}

	/** Registers a new account (password 123456) through CookbookApi; returns its login result (id, phone, userName). */
	public static JSONObject newAccount() throws Exception {
		// "139" plus 8 digits makes an 11-digit phone number; the name is 厨友 followed by the same
		// 8 digits.
		String phone = "139" + unique();
		// Only the login reply is used; if registration failed, the login reply has no "result"
		// and getJSONObject throws.
		call(h -> CookbookApi.userRegister("厨友" + phone.substring(3), phone, "123456", h));
		return call(h -> CookbookApi.userLogin(phone, "123456", "", h)).getJSONObject("result");
	}

	/** A new account, logged in through LoginActivity. */
	public static User newLogin() throws Exception {
		return loginAs(newAccount().getString("phone"), "123456");
	}

	/** Writes a small picture to the file, making its folder; returns the file. */
	public static File picture(File f) throws Exception {
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** A small picture in a new temporary file. */
	public static File photo() throws Exception {
		return picture(File.createTempFile("pic", ".jpg"));
	}

	/** The camera app: takes a picture into the file named by the capture the screen asked for last; returns that request. */
	public static Intent cameraShot(Activity screen) throws Exception {
		// Removes the pending capture request from the screen's queue, as the platform would hand
		// it to a camera app.
		Intent shot = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// Writes where EXTRA_OUTPUT points, as a camera app does, so the screen finds the file
		// when the result arrives.
		picture(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		return shot;
	}

	/**
	 * Back on a photo form after another screen, in the platform's order for the app's targetSdk (restart and start,
	 * then the result of the request, if any, then resume): waits until its grid shows n photos and the add cell.
	 */
	public static void backToPhotos(ActivityController<? extends Activity> form, Intent request, GridView photos, int n) {
		// restart runs onRestart and onStart; the result is delivered between start and resume,
		// then resume runs.
		form.restart();
		if (request != null)
			shadowOf(form.get()).receiveResult(request, Activity.RESULT_OK, null);
		form.resume();
		waitFor(() -> photos.getAdapter().getCount() == n + 1);
	}

	/** Chooses 相册 (ACTION_PICK) or 拍照 (IMAGE_CAPTURE) in the popup shown last; the picture comes back. */
	public static void choosePhoto(Activity a, boolean camera) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(camera ? R.id.item_popupwindows_camera : R.id.item_popupwindows_Photo).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		Intent data = new Intent();
		// The camera answer carries an 8×8 bitmap in the "data" extra; the album answer carries
		// the file URI of a fresh photo.
		if (camera)
			data.putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		else
			data.setData(Uri.fromFile(photo()));
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, data);
	}

	/** Opens CookBookAttributeActivity from a field of the screen, taps item i of its grid and hands back its result. */
	public static void pickAttribute(Activity a, int field, int i) {
		a.findViewById(field).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		CookBookAttributeActivity attr = Robolectric.buildActivity(CookBookAttributeActivity.class, asked.intent).setup().get();
		GridView grid = attr.findViewById(R.id.cook_book_attribute_grid_view);
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		// Hands back whatever code and intent the attribute screen set, as the platform would.
		shadowOf(a).receiveResult(asked.intent, shadowOf(attr).getResultCode(), shadowOf(attr).getResultIntent());
	}

	/** The device's crop app, which the app looks up for its crop requests. */
	public static void installCropApp() {
		ResolveInfo crop = new ResolveInfo();
		crop.activityInfo = new ActivityInfo();
		crop.activityInfo.packageName = "com.android.gallery3d";
		crop.activityInfo.name = "com.android.gallery3d.filtershow.crop.CropActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent("com.android.camera.action.CROP").setType("image/*"), crop);
	}
}
