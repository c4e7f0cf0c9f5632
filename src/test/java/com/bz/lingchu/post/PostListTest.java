/*
 * Tests the 厨话 tab and the post rows it shares with 推荐, and holds helpers that the other post
 * tests use. openNewsTab and openNewsTabOf switch MainActivity's static tabHost to tab 3 and wait
 * for posts and the third column label; openNewsTab stores the activity in the static main. rows,
 * contents, row and count read adapter views, while comment, replies and guestDevice drive the
 * comment screen, the HTTP client and the device id. main is reassigned by every test that builds
 * a MainActivity, and comment() sends its result to whichever activity main holds.
 */
package com.bz.lingchu.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bz.lingchu.AppTest;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.AddNewsActivity;
import com.bz.lingchu.activity.LoginActivity;
import com.bz.lingchu.activity.MainActivity;
import com.bz.lingchu.activity.NewsCommentActivity;
import com.bz.lingchu.activity.NewsDetailActivity;
import com.bz.lingchu.api.BaseApi;
import com.bz.lingchu.bean.Post;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Posts by column on the 厨话 tab, commenting on and liking a row there and on 推荐. */
public class PostListTest extends AppTest {
	/**
	 * Post contents seeded for the tests; rows are found by matching these texts exactly.
	 */
	static final String FISH = "今天给家人做了剁椒鱼头，一扫而光！", CAKE = "第一次烤戚风蛋糕成功了，分享三张图",
			ONION = "切洋葱前放冰箱冷藏半小时，就不流泪了。", GREENS = "炒青菜要大火快炒，最后再放盐。";

	/**
	 * Also read by AddPostTest and PostDetailTest after they call openNewsTab.
	 */
	static MainActivity main;

	/** Starts MainActivity and opens the 厨话 tab (index 3); returns its post list once columns and posts are in. */
	static PullToRefreshListView openNewsTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return openNewsTabOf(main);
	}

	static PullToRefreshListView openNewsTabOf(MainActivity m) {
		MainActivity.tabHost.setCurrentTab(3);
		// Needs at least two posts and a non-empty column 3 label; the two-column test, which
		// hides column 3, uses its own wait on column 2 instead.
		waitFor(() -> m.findViewById(R.id.news_list_view) != null
				&& rows(((PullToRefreshListView) m.findViewById(R.id.news_list_view)).getRefreshableView()).size() > 1
				&& !text(m.getWindow().getDecorView(), R.id.news_fragment_tv_column3).isEmpty());
		return m.findViewById(R.id.news_list_view);
	}

	static void guestDevice() {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// nanoTime makes each device id unique, so a guest identified by it has no earlier likes
		// or votes.
		shadowOf(tm).setDeviceId("dev" + System.nanoTime());
	}

	static int count(View row, int id) {
		// Throws NumberFormatException when the view's text isn't a plain integer.
		return Integer.parseInt(text(row, id));
	}

	/** Row views of a list's adapter (header rows skipped). */
	static List<View> rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		List<View> rows = new ArrayList<>();
		// A null adapter gives an empty list rather than a failure, and each view is rendered
		// fresh with no convertView.
		for (int i = lv.getHeaderViewsCount(); a != null && i < a.getCount(); i++)
			rows.add(a.getView(i, null, lv));
		return rows;
	}

	static List<String> contents(PullToRefreshListView list) {
		List<String> l = new ArrayList<>();
		for (View r : rows(list.getRefreshableView()))
			l.add(text(r, R.id.news_list_tv_content));
		return l;
	}

	static View row(ListView lv, String content) {
		for (View r : rows(lv))
			if (text(r, R.id.news_list_tv_content).equals(content))
				return r;
		// Fails with the missing content in the message.
		throw new AssertionError("no row " + content);
	}

	/** Saves a comment in the screen the row's comment button opened and hands its result to MainActivity. */
	static void comment(View row, String text) {
		row.findViewById(R.id.news_list_layout_comment).performClick();
		NewsCommentActivity c = next(NewsCommentActivity.class);
		type(c, R.id.news_comment_ev_comment, text);
		c.findViewById(R.id.news_comment_bt_save).performClick();
		waitFor(c::isFinishing);
		// The result goes to main, so the row that opened the comment screen must belong to the
		// activity main holds.
		shadowOf(main).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		// Idling the main looper lets the result update the row counts before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs r while each reply the app's HTTP client gets passes through the interceptor first. */
	static void replies(HttpResponseInterceptor i, Runnable r) {
		AbstractHttpClient http = (AbstractHttpClient) BaseApi.client.getHttpClient();
		// Added to the shared client, so every request made while r runs passes through it,
		// including requests from other screens.
		http.addResponseInterceptor(i);
		try {
			r.run();
		} finally {
			// Removed in finally, so a failing r doesn't leave it on the client; removal is by
			// class, so any other interceptor of the same class goes too.
			http.removeResponseInterceptorByClass(i.getClass());
		}
	}

	@Test
	public void columnsFilterThePostsAndPullReloadsOrLoadsMore() {
		PullToRefreshListView list = openNewsTab();
		View decor = main.getWindow().getDecorView();
		assertEquals("家常菜", text(decor, R.id.news_fragment_tv_column1));
		assertEquals("烘焙甜点", text(decor, R.id.news_fragment_tv_column2));
		assertEquals("厨房窍门", text(decor, R.id.news_fragment_tv_column3));
		List<String> all = contents(list);
		// Only relative order is checked (GREENS before ONION, CAKE before FISH), and
		// all.toString() is the failure message.
		assertTrue(all.toString(), all.indexOf(GREENS) < all.indexOf(ONION) && all.indexOf(CAKE) < all.indexOf(FISH));

		main.findViewById(R.id.news_fragment_layout_column1).performClick();
		// Right after the column tap the loading view shows; after the reply the main view is
		// visible again.
		assertEquals(View.VISIBLE, main.findViewById(R.id.app_loading_data).getVisibility());
		waitFor(() -> contents(list).contains(FISH));
		List<String> col1 = contents(list);
		// Column 1 keeps GREENS and FISH and drops CAKE and ONION.
		assertTrue(col1.toString(), col1.contains(GREENS) && !col1.contains(CAKE) && !col1.contains(ONION));
		assertEquals(View.VISIBLE, main.findViewById(R.id.app_main_view).getVisibility());

		main.findViewById(R.id.news_fragment_layout_all).performClick();
		waitFor(() -> contents(list).contains(CAKE));
		// a row tapped while the list reloads opens its post
		assertEquals(all.get(0), ((Post) tapWhileRefreshing(list, 1).getSerializableExtra("post")).getContent());
		assertEquals(all, contents(list));
		// scrolled to the end: the next page (empty here) is asked for and the rows stay
		ListView lv = list.getRefreshableView();
		// Reports a scroll that shows all items, so the list counts as scrolled to its end.
		list.onScroll(lv, 0, lv.getCount(), lv.getCount());
		list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> "没有更多数据了".equals(latestToast()));
		assertEquals(all, contents(list));
		// a reload that meets a network error ends its spinner and keeps the rows
		offline(() -> pullDown(list));
		assertEquals("访问服务器失败，请检查网络", latestToast());
		assertEquals(all, contents(list));

		// The position is the index in contents plus 1 for the header.
		lv.performItemClick(row(lv, CAKE), all.indexOf(CAKE) + 1, 0);
		NewsDetailActivity detail = next(NewsDetailActivity.class);
		assertEquals(CAKE, text(detail.getWindow().getDecorView(), R.id.news_detail_tv_content));
	}

	@Test
	public void twoColumnsFromTheServerShowAsTwoHereAndWhenPosting() throws Exception {
		String two = "{\"status\":\"success\",\"result\":[{\"id\":1,\"columnName\":\"家常菜\",\"iconDir\":\"/upload/p.png\"},"
				+ "{\"id\":2,\"columnName\":\"烘焙甜点\",\"iconDir\":\"/upload/p.png\"}]}";
		replies((reply, context) -> {
			// Only the getColumnList reply is replaced; the request URI is read from the execution
			// context.
			if (((HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST)).getRequestLine().getUri().endsWith("getColumnList")) {
				// the server's own body is read first, so that its connection can serve the next request
				EntityUtils.consume(reply.getEntity());
				reply.setEntity(new StringEntity(two, "UTF-8"));
			}
		}, () -> {
			// The activity is built inside replies, so its column request passes through the
			// interceptor.
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			MainActivity.tabHost.setCurrentTab(3);
			waitFor(() -> main.findViewById(R.id.news_fragment_tv_column2) != null
					&& text(main, R.id.news_fragment_tv_column2).equals("烘焙甜点"));
		});
		// With two columns in the reply, column 3's layout is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.news_fragment_layout_column3).getVisibility());
		loginAs("13800000005", "123456");
		shadowOf(main).clickMenuItem(97);
		// The composer, built from the intent that menu item 97 queued, shows the same two
		// columns, with its third button hidden.
		RadioGroup columns = Robolectric.buildActivity(AddNewsActivity.class, nextIntent()).setup().get()
				.findViewById(R.id.add_news_column_btGroup);
		assertEquals("烘焙甜点", ((RadioButton) columns.getChildAt(1)).getText().toString());
		assertEquals(View.GONE, columns.getChildAt(2).getVisibility());
	}

	@Test
	public void aCommentCountsOnTheListItCameFrom() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView recommended = main.findViewById(R.id.main_fragment_news_lv);
		// The 推荐 list is loaded first, then the 厨话 tab on the same activity, so both lists can be
		// compared.
		waitFor(() -> rows(recommended).size() > 1);
		PullToRefreshListView list = openNewsTabOf(main);
		ListView news = list.getRefreshableView();

		// a guest is asked to log in first
		row(news, ONION).findViewById(R.id.news_list_layout_comment).performClick();
		assertEquals("需要登录才能评论，是否马上登录？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirmLatestDialog();
		next(LoginActivity.class);
		loginAs("13800000005", "123456");

		row(news, ONION).findViewById(R.id.news_list_layout_comment).performClick();
		NewsCommentActivity empty = next(NewsCommentActivity.class);
		empty.findViewById(R.id.news_comment_bt_save).performClick();
		// Saving empty text is refused with a toast.
		assertEquals("请输入您现在想要说的", latestToast());

		// i is ONION's index in the 厨话 list; the same index on 推荐 is read only to check that its
		// count stays unchanged.
		int i = contents(list).indexOf(ONION);
		int onion = count(rows(news).get(i), R.id.news_list_tv_comment);
		int sameRowOnMain = count(rows(recommended).get(i), R.id.news_list_tv_comment);
		// Commenting from the 厨话 row raises that list's count by one and leaves the 推荐 row at the
		// same index as it was.
		comment(rows(news).get(i), "真管用");
		assertEquals("评论成功", latestToast());
		assertEquals(onion + 1, count(rows(news).get(i), R.id.news_list_tv_comment));
		assertEquals(sameRowOnMain, count(rows(recommended).get(i), R.id.news_list_tv_comment));

		// With j = 0, the first 推荐 row is commented from that list, and row 0 of 厨话 must keep its
		// count.
		int j = 0;
		int mainCount = count(rows(recommended).get(j), R.id.news_list_tv_comment);
		int sameRowOnNews = count(rows(news).get(j), R.id.news_list_tv_comment);
		comment(rows(recommended).get(j), "赞一个");
		assertEquals(mainCount + 1, count(rows(recommended).get(j), R.id.news_list_tv_comment));
		assertEquals(sameRowOnNews, count(rows(news).get(j), R.id.news_list_tv_comment));

		// After a pull to reload, ONION's count still includes the new comment.
		pullDown(list);
		assertEquals(onion + 1, count(row(news, ONION), R.id.news_list_tv_comment));
	}

	@Test
	public void aGuestLikesARowOnEitherListOnceWithTheDeviceId() {
		guestDevice();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView recommended = main.findViewById(R.id.main_fragment_news_lv);
		waitFor(() -> rows(recommended).size() > 1);
		ListView news = openNewsTabOf(main).getRefreshableView();

		// The first like raises FISH's count by one; a second like is refused with a toast and
		// leaves the count unchanged.
		View fish = row(news, FISH);
		int likes = count(fish, R.id.news_list_tv_like);
		fish.findViewById(R.id.news_list_layout_like).performClick();
		waitFor(() -> count(fish, R.id.news_list_tv_like) == likes + 1);
		fish.findViewById(R.id.news_list_layout_like).performClick();
		waitFor(() -> "您已经赞过了".equals(latestToast()));
		assertEquals(likes + 1, count(fish, R.id.news_list_tv_like));

		// CAKE is liked on the 推荐 list, so the same guest's like works from either list.
		View cake = row(recommended, CAKE);
		int cakeLikes = count(cake, R.id.news_list_tv_like);
		cake.findViewById(R.id.news_list_layout_like).performClick();
		waitFor(() -> count(cake, R.id.news_list_tv_like) == cakeLikes + 1);
	}
}
