/*
 * Checks the profile screen, following, and the fans and followed lists against the server, with
 * new accounts in every test. Relations are made through CookbookApi by follow before logging in
 * and opening screens, so each screen's first load already reflects them. profile opens a profile
 * and waits for its details. row reads a text view from a data row of a pull-to-refresh list, and
 * row and icon are shared with UserTabTest.
 */
package com.bz.lingchu.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bz.lingchu.AppTest;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.FansActivity;
import com.bz.lingchu.activity.MainActivity;
import com.bz.lingchu.activity.MyCookBookActivity;
import com.bz.lingchu.activity.UserDetailActivity;
import com.bz.lingchu.api.CookbookApi;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** A user's profile, following, and the fans / followed lists. */
public class UserDetailTest extends AppTest {

	/** Opens a profile as the app does (userId as a String) and waits for its details. */
	private static UserDetailActivity profile(int userId) {
		// userId goes in as a String here; the works screen below reads its userId as an int.
		UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class,
				new Intent().putExtra("userId", userId + "")).setup().get();
		// The id field fills only once the details reply has arrived, so empty text means still
		// loading.
		waitFor(() -> !text(page, R.id.user_tv_id).isEmpty());
		return page;
	}

	static int icon(Activity screen) {
		// Compares resource ids, not drawables: the shadow remembers which drawable resource the
		// role icon was created from.
		return shadowOf(((ImageView) screen.findViewById(R.id.iv_user_role)).getDrawable()).getCreatedFromResId();
	}

	private static void follow(JSONObject who, JSONObject whom) throws Exception {
		// The third argument true makes who follow whom.
		call(h -> CookbookApi.concernUser(who.getInt("id"), whom.getInt("id"), true, h));
	}

	@Test
	public void profileShowsCountsAndRoleAndOpensWorksFansAndFollowed() throws Exception {
		JSONObject cook = newAccount(), me = newAccount();
		// Each follows the other, so cook has one fan and follows one person; the label reads 已关注
		// because the logged-in me follows cook.
		follow(cook, me);
		follow(me, cook);
		loginAs(me.getString("phone"), "123456");
		UserDetailActivity page = profile(cook.getInt("id"));
		assertEquals("用户详情", text(page, R.id.toolbar_title));
		assertEquals(cook.getInt("id") + "", text(page, R.id.user_tv_id));
		assertEquals("0", text(page, R.id.user_tv_production));
		assertEquals("1", text(page, R.id.user_tv_fans));
		assertEquals("1", text(page, R.id.user_tv_attention));
		// 100 is a new account's starting points, the registration gift seen in the points history
		// test.
		assertEquals("100", text(page, R.id.user_tv_integral));
		assertEquals("已关注", text(page, R.id.user_tv_concern));
		assertEquals(R.drawable.vd, icon(page));
		// Account 4 is not made by the test and shows vz, where a new account shows vd.
		assertEquals(R.drawable.vz, icon(profile(4)));

		page.findViewById(R.id.user_layout_production).performClick();
		Intent works = nextIntent();
		assertEquals(MyCookBookActivity.class.getName(), works.getComponent().getClassName());
		assertEquals(cook.getInt("id"), works.getIntExtra("userId", 0));
		page.findViewById(R.id.user_layout_fans).performClick();
		assertEquals("粉丝列表", text(next(FansActivity.class), R.id.toolbar_title));
		page.findViewById(R.id.user_layout_concern).performClick();
		assertEquals("关注列表", text(next(FansActivity.class), R.id.toolbar_title));
	}

	@Test
	public void followAndUnfollowFlipTheLabelAndTheCounts() throws Exception {
		JSONObject cook = newAccount(), me = newAccount();
		loginAs(me.getString("phone"), "123456");
		UserDetailActivity page = profile(cook.getInt("id"));
		assertEquals("+关注", text(page, R.id.user_tv_concern));
		View label = page.findViewById(R.id.user_tv_concern);
		label.performClick();
		waitFor(() -> text(page, R.id.user_tv_concern).equals("已关注"));
		assertEquals("关注成功", latestToast());
		// Fresh profile screens read the counts back from the server: cook gains a fan, and me
		// gains one followed account.
		assertEquals("1", text(profile(cook.getInt("id")), R.id.user_tv_fans));
		assertEquals("1", text(profile(me.getInt("id")), R.id.user_tv_attention));

		label.performClick();
		waitFor(() -> text(page, R.id.user_tv_concern).equals("+关注"));
		assertEquals("已取消关注", latestToast());
		assertEquals("0", text(profile(cook.getInt("id")), R.id.user_tv_fans));
	}

	static String row(PullToRefreshListView list, int item, int id) {
		ListView rows = list.getRefreshableView();
		// The list view counts one extra row before the data, so data row item sits at adapter
		// position item + 1; two fans therefore give a getCount of 3.
		return ((TextView) rows.getAdapter().getView(item + 1, null, rows).findViewById(id)).getText().toString();
	}

	@Test
	public void fansAndFollowedListsListThePeopleAndOpenTheirProfiles() throws Exception {
		JSONObject star = newAccount(), fan1 = newAccount(), fan2 = newAccount();
		follow(fan1, star);
		follow(fan2, star);
		loginAs(star.getString("phone"), "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.tabHost.setCurrentTab(4);
		waitFor(() -> text(main, R.id.user_tv_fans).equals("2"));
		main.findViewById(R.id.user_layout_fans).performClick();
		FansActivity fans = next(FansActivity.class);
		PullToRefreshListView list = fans.findViewById(R.id.fans_list_view);
		waitFor(() -> list.getRefreshableView().getCount() == 3);
		// Newest follower first: fan2 followed after fan1, so fan2 is data row 0.
		assertEquals(fan2.getString("userName"), row(list, 0, R.id.fans_item_tv_name));
		assertEquals(fan1.getString("userName"), row(list, 1, R.id.fans_item_tv_name));
		assertEquals(fan1.getInt("id") + "", row(list, 1, R.id.fans_item_tv_id));
		// a row tapped while the list reloads opens its profile
		assertEquals(fan2.getInt("id") + "", tapWhileRefreshing(list, 1).getStringExtra("userId"));

		// Position 2 is data row 1, fan1, so fan1's profile opens next.
		list.getRefreshableView().performItemClick(null, 2, 2);
		UserDetailActivity page = next(UserDetailActivity.class);
		String fan1Id = fan1.getInt("id") + "";
		waitFor(() -> text(page, R.id.user_tv_id).equals(fan1Id));
		page.findViewById(R.id.user_layout_concern).performClick();
		PullToRefreshListView followed = next(FansActivity.class).findViewById(R.id.fans_list_view);
		// fan1 follows only star: one data row plus the extra row gives 2.
		waitFor(() -> followed.getRefreshableView().getCount() == 2);
		assertEquals(star.getString("userName"), row(followed, 0, R.id.fans_item_tv_name));
	}

	@Test
	public void noFansShowsTheEmptyViewAndFollowingOneselfIsRefused() throws Exception {
		JSONObject me = newAccount();
		loginAs(me.getString("phone"), "123456");
		FansActivity fans = Robolectric.buildActivity(FansActivity.class, new Intent().putExtra("listType", "fans")
				.putExtra("userId", me.getInt("id") + "")).setup().get();
		waitFor(() -> fans.findViewById(R.id.app_none_data).getVisibility() == View.VISIBLE);
		UserDetailActivity page = profile(me.getInt("id"));
		page.findViewById(R.id.user_tv_concern).performClick();
		waitFor(() -> "不能关注自己".equals(latestToast()));
		// After the refusal the label keeps its unfollowed text.
		assertEquals("+关注", text(page, R.id.user_tv_concern));
	}
}
