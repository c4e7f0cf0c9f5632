/*
 * Tests the 推荐 tab, which MainActivity shows at tab 0 after setup. recommend() builds the
 * activity, asserts that tab and stores it in the inherited main. The tests cover the recipe pager
 * pages and their detail, the match and activity list with the intent each row starts, and the
 * three recommended users with role icons and a login prompt for a guest. They also check that
 * tearing the screen down while requests run does not crash, and the post list with its more link
 * to tab 3.
 */
package com.bz.lingchu.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bz.lingchu.R;
import com.bz.lingchu.activity.ActiveDetailActivity;
import com.bz.lingchu.activity.CookBookDetailActivity;
import com.bz.lingchu.activity.LoginActivity;
import com.bz.lingchu.activity.MainActivity;
import com.bz.lingchu.activity.MatchDetailActivity;
import com.bz.lingchu.activity.NewsDetailActivity;
import com.bz.lingchu.activity.UserDetailActivity;
import com.bz.lingchu.api.BaseApi;
import com.bz.lingchu.bean.Post;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/** The 推荐 tab (MainFragment): recipes, matches and activities, users, posts. */
public class RecommendTest extends MatchJobs {
	/**
	 * Names in seed order: a user's id is the name's index here plus one, which the user detail
	 * check relies on.
	 */
	private static final String[] SEED = { "张大厨", "李小厨", "王美食", "赵评委", "刘新手" };

	private MainActivity recommend() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// This tab is the default one, so no tab switch is made.
		assertEquals(0, MainActivity.tabHost.getCurrentTab());
		return main;
	}

	@Test
	public void recipePagesOpenTheirDetail() {
		recommend();
		ViewPager pager = main.findViewById(R.id.main_fragment_cook_book_view_pager);
		// At least two pages are needed so the second page can be compared with the first.
		waitFor(() -> pager.getChildCount() > 1);
		// Every page's attribute text must end with 分钟.
		for (int i = 0; i < pager.getChildCount(); i++)
			assertTrue(text(pager.getChildAt(i), R.id.production_tv_attribute).endsWith("分钟"));
		View page = pager.getChildAt(1);
		String name = text(page, R.id.production_tv_name);
		assertTrue(!name.equals(text(pager.getChildAt(0), R.id.production_tv_name)));
		// Intents queued while the pager loaded are cleared, so next picks up the activity started
		// by the page click.
		drain();
		page.performClick();
		CookBookDetailActivity detail = next(CookBookDetailActivity.class);
		assertEquals(name, text(detail.getWindow().getDecorView(), R.id.procedures_detail_cook_name));
	}

	@Test
	public void matchRowOpensMatchAndActivityRowOpensActivity() {
		recommend();
		ListView lv = main.findViewById(R.id.main_fragment_match_lv);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
		// The loop starts at 0 because this list is checked from its first item.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View r = row(lv, i);
			// Every row except 厨友线下交流会 shows a count like "2人参赛"; the count text of that activity
			// row must not match the pattern.
			assertEquals(!text(r, R.id.activity_tv_title).equals("厨友线下交流会"), text(r, R.id.activity_tv_match_cook_nums).matches("\\d+人参赛"));
			assertTrue(text(r, R.id.activity_tv_time).matches("\\d{4}-\\d\\d-\\d\\d"));
		}
		drain();
		tap(lv, "创意凉菜擂台");
		// The intent itself is checked. MatchDetailActivity gets id and status as strings, while
		// ActiveDetailActivity gets matchId as an int.
		Intent match = started();
		assertEquals(MatchDetailActivity.class.getName(), match.getComponent().getClassName());
		assertEquals("103", match.getStringExtra("id"));
		assertEquals("3", match.getStringExtra("status"));
		tap(lv, "厨友线下交流会");
		Intent activity = started();
		assertEquals(ActiveDetailActivity.class.getName(), activity.getComponent().getClassName());
		// The default 0 makes a missing extra fail the check.
		assertEquals(105, activity.getIntExtra("matchId", 0));
	}

	@Test
	public void usersShowNameAndRoleAndAskAGuestToLogIn() {
		// Two seeded names map to the vc and vz icons, and every other user is expected to show
		// vd.
		Map<String, Integer> icons = new HashMap<>();
		icons.put("张大厨", R.drawable.vc);
		icons.put("赵评委", R.drawable.vz);
		recommend();
		waitFor(() -> main.findViewById(R.id.main_recomm_tv_user3) != null
				&& !text(main.getWindow().getDecorView(), R.id.main_recomm_tv_user3).isEmpty());
		int[][] slots = { { R.id.main_recomm_tv_user1, R.id.main_recomm_iv_v1 },
				{ R.id.main_recomm_tv_user2, R.id.main_recomm_iv_v2 }, { R.id.main_recomm_tv_user3, R.id.main_recomm_iv_v3 } };
		for (int[] slot : slots) {
			String name = text(main.getWindow().getDecorView(), slot[0]);
			// The name is the assertion message, so a failure shows which slot's user had the
			// wrong icon.
			ImageView role = main.findViewById(slot[1]);
			assertEquals(name, (int) icons.getOrDefault(name, R.drawable.vd),
					shadowOf(role.getDrawable()).getCreatedFromResId());
		}
		main.findViewById(R.id.main_recomm_iv_user2).performClick();
		assertEquals("需要登录才能查看用户信息，是否马上登录？",
				((ShadowAlertDialog) shadowOf(ShadowDialog.getLatestDialog())).getMessage().toString());
		// Cleared before confirming the login dialog, so next finds LoginActivity.
		drain();
		confirmLatestDialog();
		next(LoginActivity.class);

		loginAs("13800000005", "123456");
		// A new MainActivity is built after login, so the recommended users load for the logged-in
		// account.
		recommend();
		waitFor(() -> !text(main.getWindow().getDecorView(), R.id.main_recomm_tv_user1).isEmpty());
		String name = text(main.getWindow().getDecorView(), R.id.main_recomm_tv_user1);
		main.findViewById(R.id.main_recomm_iv_user1).performClick();
		UserDetailActivity user = next(UserDetailActivity.class);
		// The expected userId comes from SEED: a name at index 2 gives "3", and a name missing
		// from SEED gives indexOf -1 and so "0".
		String id = "" + (Arrays.asList(SEED).indexOf(name) + 1);
		assertEquals(id, user.getIntent().getStringExtra("userId"));
		waitFor(() -> id.equals(text(user.getWindow().getDecorView(), R.id.user_tv_id)));
	}

	@Test
	public void leavingBeforeTheListsComeIsNoCrash() {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		// back on the tab, its lists are asked for again; the screen is gone before the replies are handled
		screen.pause().resume().pause().stop().destroy();
		ThreadPoolExecutor requests = (ThreadPoolExecutor) BaseApi.client.getThreadPool();
		// Waits until the client's thread pool has no running request. Idling the main looper then
		// runs the reply callbacks against the destroyed screen, and the test passes if none
		// throws.
		waitFor(() -> requests.getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void postRowsOpenThePostAndMoreSwitchesToTheNewsTab() {
		recommend();
		ListView lv = main.findViewById(R.id.main_fragment_news_lv);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
		drain();
		// Position 1 is the first post after the header.
		lv.performItemClick(row(lv, 1), 1, 1);
		NewsDetailActivity detail = next(NewsDetailActivity.class);
		Post post = (Post) detail.getIntent().getSerializableExtra("post");
		assertTrue(post.getContent().length() > 0);
		main.findViewById(R.id.main_fragment_tv_more).performClick();
		// The more link switches MainActivity's static tabHost to tab 3.
		assertEquals(3, MainActivity.tabHost.getCurrentTab());
	}
}
