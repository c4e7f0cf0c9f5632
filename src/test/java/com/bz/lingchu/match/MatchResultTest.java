/*
 * Logs in a new user and opens the finished match 家常小炒大赛 through its detail button, then checks
 * MatchResultActivity. It expects two entries after the header, ordered by score, and a tap during
 * reload that carries the entry as a ProductionInfo extra. It then opens an entry's
 * CookBookDetailActivity, which gets matchStatus "1" and keeps its comment layout hidden.
 */
package com.bz.lingchu.match;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bz.lingchu.R;
import com.bz.lingchu.activity.CookBookDetailActivity;
import com.bz.lingchu.activity.MatchResultActivity;
import com.bz.lingchu.bean.ProductionInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

/** A finished match's results (MatchResultActivity), each entry's detail without commenting. */
public class MatchResultTest extends MatchJobs {

	@Test
	public void resultsListEntriesByScoreAndOpenThemWithoutCommenting() throws Exception {
		newLogin();
		match("家常小炒大赛").findViewById(R.id.activity_detail_btn).performClick();
		MatchResultActivity results = next(MatchResultActivity.class);
		ListView rows = ((PullToRefreshListView) results.findViewById(R.id.match_result_lv)).getRefreshableView();
		// A count of 3 is the header plus the two entries.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		// Row 1 holds the higher score (4.5) and row 2 the lower (3.0), which is the ordering
		// under test.
		assertEquals("农家小炒肉|4.5分", text(row(rows, 1), R.id.production_tv_name) + "|" + text(row(rows, 1), R.id.production_tv_score));
		assertEquals("酸辣土豆丝|3.0分", text(row(rows, 2), R.id.production_tv_name) + "|" + text(row(rows, 2), R.id.production_tv_score));
		// a row tapped while the list reloads opens its entry
		Object before = rows.getAdapter();
		Intent tapped = tapWhileRefreshing(results.findViewById(R.id.match_result_lv), 1);
		assertEquals("农家小炒肉", ((ProductionInfo) tapped.getSerializableExtra("productionInfo")).getCookName());
		// Waits for a new adapter with the full count, so that row 2 is read from the reloaded
		// data.
		waitFor(() -> rows.getAdapter() != before && rows.getAdapter().getCount() == 3);
		rows.performItemClick(row(rows, 2), 2, 2);
		CookBookDetailActivity detail = next(CookBookDetailActivity.class);
		// The entry screen gets the match status as the string "1", and with it the comment button
		// layout is gone.
		assertEquals("1", detail.getIntent().getStringExtra("matchStatus"));
		assertEquals("酸辣土豆丝", text(detail.getWindow().getDecorView(), R.id.procedures_detail_cook_name));
		assertEquals(View.GONE, detail.findViewById(R.id.procedures_detail_btn_comment_layout).getVisibility());
	}
}
