package com.bz.lingchu.recipe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bz.lingchu.AppTest;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.CookBookAttributeActivity;
import com.bz.lingchu.activity.MyCookBookActivity;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.bean.User;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Shared by the publish and edit tests: a fresh cook, replies of the app's CookbookApi, and photos. */
abstract class OwnRecipeTest extends AppTest {

	interface Call {
		void run(AsyncHttpResponseHandler h) throws Exception;
	}

	@Before
	public void mountCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The reply of one call of the app's CookbookApi. */
	static JSONObject reply(Call call) throws Exception {
		String[] body = new String[1];
		call.run(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, byte[] b) {
				body[0] = new String(b);
			}

			@Override
			public void onFailure(int status, Header[] headers, byte[] b, Throwable e) {
				body[0] = "{}";
			}
		});
		waitFor(() -> body[0] != null);
		return new JSONObject(body[0]);
	}

	/** Registers a new account and logs in with it through LoginActivity. */
	static User newCook() throws Exception {
		String phone = "139" + String.valueOf(System.nanoTime()).substring(5, 13);
		reply(h -> CookbookApi.userRegister("厨" + phone, phone, "123456", h));
		return loginAs(phone, "123456");
	}

	/** Publishes a recipe of two materials and two steps through the app's CookbookApi.saveCookbook. */
	static void publish(int me, String name) throws Exception {
		JSONArray m = new JSONArray("[{mName:鸡蛋,mValue:'2',mUnit:个},{mName:番茄,mValue:'300',mUnit:g}]");
		ArrayList<String> names = new ArrayList<>(Arrays.asList("00成品图", "01切块", "02翻炒"));
		File[] files = {photo(), photo(), photo()};
		reply(h -> CookbookApi.saveCookbook(me, name, "酸甜", "湘菜", "炒", "香辣", 5, 10, 12f, 0, m, files, names, h));
	}

	/** The owner's list (MyCookBookActivity, as the 我的 tab's 作品 row opens it), then row i of it. */
	static <T extends Activity> T openRow(int userId, int i, Class<T> next) {
		return tapRow(Robolectric.buildActivity(MyCookBookActivity.class, new Intent().putExtra("userId", userId)).setup().get(), i, next);
	}

	/** Waits for the list of MyCookBookActivity to hold row i (row 0 is the list's header), taps it and opens the next screen. */
	static <T extends Activity> T tapRow(MyCookBookActivity list, int i, Class<T> next) {
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.my_cook_book_list_view)).getRefreshableView();
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > i);
		rows.performItemClick(row(rows, i), i, i);
		return next(next);
	}

	static File photo() throws Exception {
		File f = File.createTempFile("pic", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Chooses 相册 (ACTION_PICK, req 1) or 拍照 (IMAGE_CAPTURE, req 2) in the popup shown last; the picture comes back. */
	static void choosePhoto(Activity a, boolean camera) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(camera ? R.id.item_popupwindows_camera : R.id.item_popupwindows_Photo).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		Intent data = new Intent();
		if (camera)
			data.putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		else
			data.setData(Uri.fromFile(photo()));
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, data);
	}

	/** Opens CookBookAttributeActivity from a field of the screen, taps item i of its grid and hands back its result. */
	static void pickAttribute(Activity a, int field, int i) {
		a.findViewById(field).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		CookBookAttributeActivity attr = Robolectric.buildActivity(CookBookAttributeActivity.class, asked.intent).setup().get();
		GridView grid = attr.findViewById(R.id.cook_book_attribute_grid_view);
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		shadowOf(a).receiveResult(asked.intent, shadowOf(attr).getResultCode(), shadowOf(attr).getResultIntent());
	}

	/** Row i of a list as its adapter builds it (lists inside a ScrollView lay out one row only). */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
