/*
 * Checks the 活动 tab's list. rows() renders every row after the header into a
 * "title|icon|count|time" string: the title, the resource entry name of the status image, the
 * participant count when it is visible, and the time. One test checks the six rows, an adapter row
 * with a short time, a tap during reload, an offline reload and a load-more at the end of the
 * list. The other opens an activity row and checks its web view description and toolbar title.
 */
package com.bz.lingchu.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.bz.lingchu.R;
import com.bz.lingchu.activity.ActiveDetailActivity;
import com.bz.lingchu.activity.MatchDetailActivity;
import com.bz.lingchu.adapter.ActivityListAdapter;
import com.bz.lingchu.bean.RecipeMetrics;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** All matches and activities on the 活动 tab (MatchFragment), and an activity's description. */
public class MatchListTest extends MatchJobs {

	/** Each row as "title|status icon|count|time". */
	private List<String> rows() {
		List<String> r = new ArrayList<>();
		// Starts at 1 to skip the header row.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View v = row(list, i);
			View count = v.findViewById(R.id.activity_tv_match_cook_nums);
			// getCreatedFromResId gives the drawable's resource id, which is turned into its entry
			// name such as activity_status_2.
			int icon = shadowOf(((ImageView) v.findViewById(R.id.activity_iv_status)).getDrawable()).getCreatedFromResId();
			// A hidden count becomes an empty field, as in the 厨友线下交流会 row
			// "厨友线下交流会|activity_ing||2024-06-10".
			r.add(text(v, R.id.activity_tv_title) + "|" + main.getResources().getResourceEntryName(icon) + "|"
					+ (count.getVisibility() == View.VISIBLE ? text(v, R.id.activity_tv_match_cook_nums) : "") + "|"
					+ text(v, R.id.activity_tv_time));
		}
		return r;
	}

	@Test
	public void listShowsAllAndReloadsAndPages() {
		matchTab();
		List<String> first = rows();
		assertEquals(6, first.size());
		assertEquals("秋季养生汤品赛|activity_status_2|0人参赛|2024-07-01", first.get(0));
		assertEquals("厨友线下交流会|activity_ing||2024-06-10", first.get(1));
		// Only the prefix is checked for this row; its count and time are left open.
		assertTrue(first.get(2).startsWith("创意凉菜擂台|activity_status_3|"));
		assertEquals("川味小炒擂台|activity_status_4|2人参赛|2024-05-01", first.get(3));
		assertEquals("家常小炒大赛|activity_status_1|2人参赛|2024-01-10", first.get(4));
		assertEquals("新春年夜饭征集|activity_status_1||2024-01-05", first.get(5));

		// a time shorter than a date is shown whole
		RecipeMetrics shortTime = new RecipeMetrics();
		// A RecipeMetrics with only createTime set, rendered through a new adapter: "2024-7-1" has
		// 8 characters, fewer than a 10-character date, and must come out unchanged.
		shortTime.setCreateTime("2024-7-1");
		View v = new ActivityListAdapter(main, Collections.singletonList(shortTime)).getView(0, null, list);
		assertEquals("2024-7-1", text(v, R.id.activity_tv_time));

		PullToRefreshListView pull = main.findViewById(R.id.activity_lv);
		// The adapter is captured so that the reload can be detected by a different adapter object
		// replacing it.
		Object before = list.getAdapter();
		// a row tapped while the list reloads opens its match
		assertEquals(MatchDetailActivity.class.getName(), tapWhileRefreshing(pull, 1).getComponent().getClassName());
		// until advances the main looper while it waits for the adapter to change.
		until(() -> list.getAdapter() != before);
		assertEquals(first, rows());
		// a reload without network ends and keeps the rows
		offline(() -> pullDown(pull));
		assertEquals("访问服务器失败，请检查网络", latestToast());
		assertEquals(first, rows());
		// Position 6 is the last item (header plus six rows). Once it is visible, an idle scroll
		// state asks for the next page, which is empty, so the toast appears and the rows stay the
		// same.
		list.setSelection(6);
		until(() -> list.getLastVisiblePosition() == 6);
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		until(() -> "没有更多数据了".equals(latestToast()));
		assertEquals(first, rows());
	}

	@Test
	public void activityShowsItsDescription() {
		matchTab();
		tap(list, "厨友线下交流会");
		ActiveDetailActivity active = next(ActiveDetailActivity.class);
		WebView web = active.findViewById(R.id.wv_activity);
		// The description arrives through loadDataWithBaseURL, and the wait ends once the shadow
		// has recorded such a call.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("七月在长沙举办"));
		assertEquals("活动详情", text(active.getWindow().getDecorView(), R.id.toolbar_title));
	}
}
