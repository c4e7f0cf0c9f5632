/*
 * Exercises the 我的 tab of MainActivity and the screens its rows open, against the server with new
 * accounts. myTab logs in and waits for the summary, and open clicks a row and takes the screen it
 * started. The dialog helpers act on whichever dialog was shown last, so each must come right
 * after the click that opens it. Profile edits go through UserInfoActivity: dialogs fill the
 * fields, album, camera and crop results are handed back with receiveResult, and save returns the
 * toast. The tab sees the edit only when the test passes the result back to it.
 */
package com.bz.lingchu.user;

import static com.bz.lingchu.user.UserDetailTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.AppTest;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.AboutActivity;
import com.bz.lingchu.activity.CollectCookBookActivity;
import com.bz.lingchu.activity.CookBookDetailActivity;
import com.bz.lingchu.activity.LoginActivity;
import com.bz.lingchu.activity.MainActivity;
import com.bz.lingchu.activity.ScoreDetailActivity;
import com.bz.lingchu.activity.UserInfoActivity;
import com.bz.lingchu.activity.WebViewActivity;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.bean.ProductionInfo;
import com.bz.lingchu.bean.User;
import com.bz.lingchu.util.AppUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The 我的 tab, editing the profile, and the rows the tab opens. */
public class UserTabTest extends AppTest {

	/** A fresh account, logged in, on the 我的 tab once its summary has come. */
	private static MainActivity myTab(JSONObject account) throws Exception {
		// Every account from newAccount logs in with this same password.
		loginAs(account.getString("phone"), "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.tabHost.setCurrentTab(4);
		String id = account.getInt("id") + "";
		// Waiting for this account's own id, not just any id, keeps a guest summary from passing
		// the wait.
		waitFor(() -> text(main, R.id.user_tv_id).equals(id));
		return main;
	}

	private static <T extends Activity> T open(MainActivity main, int row, Class<T> type) {
		main.findViewById(row).performClick();
		return next(type);
	}

	@Test
	public void summaryShowsTheUserAndAGuestSeesLogin() throws Exception {
		MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.tabHost.setCurrentTab(4);
		// Waits only until the tab's views exist, since a guest has no id to wait for.
		waitFor(() -> guest.findViewById(R.id.user_tv_name) != null);
		assertEquals("登录", text(guest, R.id.user_tv_name));
		assertEquals("0", text(guest, R.id.user_tv_integral));
		// For a guest the points rules row opens the about screen; once logged in, the same row
		// opens the web page, as a later test shows.
		open(guest, R.id.user_fragment_layout_score_desc, AboutActivity.class);
		open(guest, R.id.user_layout_user, LoginActivity.class);

		JSONObject me = newAccount();
		MainActivity main = myTab(me);
		assertEquals(me.getString("userName"), text(main, R.id.user_tv_name));
		assertEquals("100", text(main, R.id.user_tv_integral));
		assertEquals("0", text(main, R.id.user_tv_production));
		assertEquals("0", text(main, R.id.user_tv_fans));
		// A new account's role icon is the one AppUtil gives role 2.
		assertEquals(AppUtil.getRoleIcon(2), UserDetailTest.icon(main));
	}

	/** Presses OK on the dialog shown last; the dialog hands the press on through the main looper. */
	static void confirm() {
		confirmLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void input(String text) {
		((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText(text);
		confirm();
	}

	private static void pickItem(int item) {
		// Tapping an item is all some dialogs need; where OK is also needed, the caller confirms
		// afterwards.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
	}

	/** The screen the app started last (for a result or not; Robolectric keeps them newest first); forgets the rest. */
	private static Intent lastStarted(Activity screen) {
		Intent last = shadowOf(screen).getNextStartedActivityForResult().intent;
		// Each call removes one recorded start, so looping until null leaves nothing behind for a
		// later lastStarted.
		while (shadowOf(screen).getNextStartedActivityForResult() != null)
			;
		return last;
	}

	/** A picture in the device's media store, as the album hands it out. */
	private static Uri picture() throws Exception {
		ContentValues values = new ContentValues();
		// Only a MIME type is stored; the content URI that insert returns is all the app is
		// handed.
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return uri;
	}

	/** Answers the crop request the app made last with a 200×200 picture, as the crop app returns it. */
	private static void cropped(UserInfoActivity info) {
		Intent crop = lastStarted(info);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
	}

	/** Presses 保存 and waits for what it says. */
	private static String save(UserInfoActivity info) {
		// Cleared first, so the toast waited for is the one this press produced.
		ShadowToast.reset();
		info.findViewById(R.id.user_info_btn_save).performClick();
		waitFor(() -> latestToast() != null);
		return latestToast();
	}

	@Test
	public void editedProfileIsSavedAndComesBackOnTheTab() throws Exception {
		installCropApp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = myTab(newAccount());
		main.findViewById(R.id.user_layout_user).performClick();
		// Built from the intent the tab started, and kept as a controller so that its lifecycle
		// can be stepped below.
		ActivityController<UserInfoActivity> profile = Robolectric.buildActivity(UserInfoActivity.class, nextIntent()).setup();
		UserInfoActivity info = profile.get();
		// Kept so the profile screen's result can be handed back to the tab at the end.
		Intent fromTab = lastStarted(main);
		// A unique name avoids the taken-name refusal that the next test provokes.
		String name = "新名" + unique();
		info.findViewById(R.id.user_info_layout_username).performClick();
		input(name);
		// the album and the crop app cover the screen; back on it, the name typed before stays
		info.findViewById(R.id.user_info_layout_avator).performClick();
		// OK on the picture dialog chooses the album; the next test presses the negative button
		// for the camera.
		confirm();
		Intent album = lastStarted(info);
		// The album request is wrapped: the GET_CONTENT intent sits in the started intent's
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) album.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// Results arrive after restart and before resume, the order Android uses when returning
		// from another app.
		profile.pause().stop().restart();
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picture()));
		cropped(info);
		profile.resume();

		info.findViewById(R.id.user_info_layout_sex).performClick();
		// Item 1 gives 女; the sex dialog still needs OK after the pick.
		pickItem(1);
		confirm();
		info.findViewById(R.id.user_info_layout_birthday).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(1990, 4, 20);
		confirm();
		info.findViewById(R.id.user_info_layout_work_years).performClick();
		// Item 4 is saved as work years 5, with no OK press after the pick.
		pickItem(4);
		info.findViewById(R.id.user_info_layout_work).performClick();
		input("湘菜馆");
		info.findViewById(R.id.user_info_layout_address).performClick();
		input("长沙市岳麓区");
		assertEquals("保存成功", save(info));
		assertTrue(info.isFinishing());

		User saved = AppContext.getInstance().getUser();
		// One joined string, so a mismatch shows every field at once.
		assertEquals(name + " 女 1990-05-20 5 湘菜馆 长沙市岳麓区", saved.getUserName() + " " + saved.getGender() + " "
				+ saved.getBirthdate() + " " + saved.getWorkYears() + " " + saved.getWorkCompany() + " " + saved.getWorkAddress());
		assertTrue(saved.getPortraitDir().startsWith("/upload/u/"));
		// The two screens were built separately, so the profile screen's result code and data are
		// passed to the tab by hand. The tab then shows the new name.
		shadowOf(main).receiveResult(fromTab, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		waitFor(() -> text(main, R.id.user_tv_name).equals(name));
		UserInfoActivity again = open(main, R.id.user_layout_user, UserInfoActivity.class);
		assertEquals("女", text(again, R.id.user_info_tv_gendar));
		assertEquals("5", text(again, R.id.user_info_tv_work_years));
	}

	@Test
	public void nothingChangedOrATakenNameIsRefusedAndACameraPortraitAloneIsSaved() throws Exception {
		installCropApp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		JSONObject me = newAccount();
		UserInfoActivity info = open(myTab(me), R.id.user_layout_user, UserInfoActivity.class);
		assertEquals("您没有做任何修改", save(info));
		info.findViewById(R.id.user_info_layout_username).performClick();
		input("张大厨");
		// 张大厨 belongs to another account, so the save is refused and the screen stays open.
		assertEquals("该用户名已被使用", save(info));
		assertFalse(info.isFinishing());
		info.findViewById(R.id.user_info_layout_username).performClick();
		// Setting the name back to the account's own leaves the portrait as the only change.
		input(me.getString("userName"));
		info.findViewById(R.id.user_info_layout_avator).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent camera = lastStarted(info);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// RESULT_OK comes with no data intent, and cropping still follows.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		cropped(info);
		assertEquals("保存成功", save(info));
		assertTrue(AppContext.getInstance().getUser().getPortraitDir().startsWith("/upload/u/"));
	}

	@Test
	public void pointsHistoryListsTheChangesNewestFirst() throws Exception {
		JSONObject me = newAccount();
		// Buying recipe 1's steps costs 20 points: 100 from registration minus 20 gives the 80
		// checked below.
		call(h -> CookbookApi.buyCookProcedures(me.getInt("id"), 1, h));
		MainActivity main = myTab(me);
		assertEquals("80", text(main, R.id.user_tv_integral));
		ScoreDetailActivity scores = open(main, R.id.user_layout_integral, ScoreDetailActivity.class);
		assertEquals("积分历史记录", text(scores, R.id.toolbar_title));
		PullToRefreshListView list = scores.findViewById(R.id.score_detail_list_view);
		// Two records plus the extra row before the data make 3.
		waitFor(() -> list.getRefreshableView().getCount() == 3);
		// Newest first: the purchase came after registration, so it is data row 0.
		assertEquals("购买菜谱《剁椒鱼头》的烹饪步骤", row(list, 0, R.id.item_score_detail_tv_changeNotes));
		assertEquals("-20分", row(list, 0, R.id.item_score_detail_tv_changeScore));
		assertEquals("注册赠送", row(list, 1, R.id.item_score_detail_tv_changeNotes));
		assertEquals("+100分", row(list, 1, R.id.item_score_detail_tv_changeScore));
	}

	@Test
	public void collectedRecipesAreListedAndOpenTheRecipe() throws Exception {
		JSONObject me = newAccount();
		MainActivity empty = myTab(me);
		CollectCookBookActivity none = open(empty, R.id.user_fragment_layout_collect_cook_book, CollectCookBookActivity.class);
		waitFor(() -> none.findViewById(R.id.app_none_data).getVisibility() == View.VISIBLE);
		for (int cook : new int[] { 1, 3 })
			call(h -> CookbookApi.collectCookbook(me.getInt("id"), cook, true, h));
		// A new tab and a new list screen, so the list loads after both collections exist.
		CollectCookBookActivity mine = open(myTab(me), R.id.user_fragment_layout_collect_cook_book, CollectCookBookActivity.class);
		assertEquals("我的收藏的菜谱", text(mine, R.id.toolbar_title));
		PullToRefreshListView list = mine.findViewById(R.id.my_cook_book_list_view);
		waitFor(() -> list.getRefreshableView().getCount() == 3);
		// Newest first: recipe 3, collected last, is 白切鸡 in row 0, and recipe 1 is 剁椒鱼头 in row 1.
		assertEquals("白切鸡", row(list, 0, R.id.production_tv_name));
		assertEquals("剁椒鱼头", row(list, 1, R.id.production_tv_name));
		// Position 2 is data row 1, recipe 1, so the detail screen gets id 1.
		list.getRefreshableView().performItemClick(null, 2, 2);
		Intent detail = nextIntent();
		assertEquals(CookBookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, ((ProductionInfo) detail.getSerializableExtra("productionInfo")).getId());
		// a row tapped while the list reloads opens its recipe
		assertEquals(3, ((ProductionInfo) tapWhileRefreshing(list, 1).getSerializableExtra("productionInfo")).getId());
	}

	/** Robolectric's WebView loads nothing; this one reads the page it was given from the server for its title. */
	@Implements(WebView.class)
	public static class LoadingWebView extends ShadowWebView {
		@Implementation
		protected String getTitle() {
			// Fetches the last loaded URL over java.net, so the page must really be served.
			try (InputStream in = new URL(getLastLoadedUrl()).openStream()) {
				String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				// 7 is the length of "<title>", so the text between the tags is returned. A page
				// missing either tag makes substring throw, which the catch reports as an
				// assertion failure.
				return page.substring(page.indexOf("<title>") + 7, page.indexOf("</title>"));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	}

	@Test
	@Config(shadows = LoadingWebView.class)
	public void pointsRulesPageAndAboutOpenFromTheTab() throws Exception {
		MainActivity main = myTab(newAccount());
		WebViewActivity rules = open(main, R.id.user_fragment_layout_score_desc, WebViewActivity.class);
		WebView web = rules.findViewById(R.id.webView);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://www.api-server.example:8080/BZ_Lingchu_SSH/scoreDesc.html", url);
		// Robolectric's WebView never calls its client, so the test reports the page finished
		// itself. The title asserted next goes through getTitle above.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals("积分说明", text(rules, R.id.toolbar_title));

		AboutActivity about = open(main, R.id.user_fragment_layout_about, AboutActivity.class);
		assertEquals("关于零厨", text(about, R.id.toolbar_title));
		assertEquals("版本号v1.0", text(about, R.id.about_tv_version_name));
	}
}
