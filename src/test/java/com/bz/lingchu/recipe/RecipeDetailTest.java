/*
 * Checks CookBookDetailActivity for guests, authors and fresh logins, and the full comment list in
 * CookBookCommentDetailActivity. Recipes are opened by name through the inherited detail. Answers
 * are read from views: shown gives a TextView's text only when visible, and message the latest
 * AlertDialog's message. The static commented flag makes moreThanFiveComments add its five
 * comments only once, so a second test that calls it finds the same comments. Tests cover the
 * five-comment preview and tag switching, buying steps with points, collecting, and each comment
 * author's role badge.
 */
package com.bz.lingchu.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.CookBookCommentDetailActivity;
import com.bz.lingchu.activity.CookBookDetailActivity;
import com.bz.lingchu.api.CookbookApi;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** A recipe's detail, buying its steps, collecting it, all its comments by type. */
public class RecipeDetailTest extends RecipeJobs {
	/**
	 * Turns true after the first call and stays so for the class's lifetime.
	 */
	private static boolean commented;

	/** 宫保鸡丁 (recipe 2) gets five more 一般 comments, so it has more than the detail shows. */
	private static void moreThanFiveComments() throws Exception {
		// The loop does nothing once commented is set; comments are numbered 第1条 to 第5条, so 第5条 is
		// the newest.
		for (int i = 1; i <= 5 && !commented; i++) {
			// A fresh local per pass lets the lambda capture it.
			String c = "第" + i + "条";
			ask(h -> CookbookApi.commentCookbook(5, 2, 4, 4, c, "一般", new File[0], h));
		}
		commented = true;
	}

	private static String shown(Activity a, int id) {
		View v = a.findViewById(id);
		// Gives null for a hidden or gone view, so callers can assert absence; a visible view must
		// be a TextView.
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
	}

	private static String message() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void detailShowsMaterialsStepsOfOwnRecipesAndFiveNewestComments() throws Exception {
		moreThanFiveComments();
		CookBookDetailActivity d = detail("宫保鸡丁");
		AdapterView<?> materials = d.findViewById(R.id.procedures_detail_grid_Cook_material);
		ListView comments = d.findViewById(R.id.procedures_detail_list_view_comment);
		waitFor(() -> materials.getAdapter() != null && comments.getAdapter() != null);
		// 宫保鸡丁's two materials, names and amounts read in grid order.
		assertEquals(Arrays.asList("鸡腿肉", "花生米"), texts(materials, R.id.item_procedures_detail_tv_name));
		assertEquals(Arrays.asList("300g", "50g"), texts(materials, R.id.item_procedures_detail_tv_value));
		// a guest has not bought the steps
		assertEquals(View.VISIBLE, d.findViewById(R.id.procedures_detail_layout_procedure_title).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.procedures_detail_layout_procedure_detail).getVisibility());
		List<String> c = texts(comments, R.id.procedures_detail_comment_tv_content);
		// Only five of the comments show, newest first, hence 第5条 at the top and the more link
		// visible.
		assertEquals(5, c.size());
		assertEquals("第5条", c.get(0));
		assertEquals("查看更多评论", shown(d, R.id.procedures_detail_tv_more));
		// The empty-tag text stays hidden while the tag has comments.
		assertEquals(null, shown(d, R.id.procedures_detail_tv_title_more));
		((RadioGroup) d.findViewById(R.id.procedures_detail_btGroup)).getChildAt(1).performClick();
		// Tag 1 has none: its empty text appears, the list empties and the more link hides.
		waitFor(() -> shown(d, R.id.procedures_detail_tv_title_more) != null);
		assertEquals("暂无作品评论信息", shown(d, R.id.procedures_detail_tv_title_more));
		assertEquals(0, comments.getAdapter().getCount());
		assertEquals(null, shown(d, R.id.procedures_detail_tv_more));
		// its author sees the steps
		loginAs("13800000002", "123456");
		// A new detail is opened after the login, because the earlier one loaded as a guest.
		CookBookDetailActivity own = detail("宫保鸡丁");
		ListView steps = own.findViewById(R.id.procedures_detail_list_view_procedure);
		waitFor(() -> steps.getAdapter() != null);
		// For the author the buy title is gone and the steps list fills.
		assertEquals(View.GONE, own.findViewById(R.id.procedures_detail_layout_procedure_title).getVisibility());
		assertEquals(Arrays.asList("鸡肉切丁上浆", "干辣椒花椒炝锅，下鸡丁滑炒，调碗汁翻匀，放花生米出锅"),
				texts(steps, R.id.item_procedures_detail_tv_procedure));
	}

	@Test
	public void anotherTagWhileAViewAboveTheCommentsGrowsShowsItsComments() {
		CookBookDetailActivity d = detail("剁椒鱼头");
		ListView comments = d.findViewById(R.id.procedures_detail_list_view_comment);
		// 剁椒鱼头 starts with one comment on tag 0.
		waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
		((RadioGroup) d.findViewById(R.id.procedures_detail_btGroup)).getChildAt(1).performClick();
		// before the 作品 reply comes, the selling points take more lines and the window is measured and laid out
		((TextView) d.findViewById(R.id.procedures_detail_tv_sellingPoints)).setText("鲜\n辣\n嫩");
		View w = d.getWindow().getDecorView();
		// Measuring exactly at the current size and laying out forces a pass while the tag 1
		// request is pending; the list must still end with tag 1's single comment.
		w.measure(View.MeasureSpec.makeMeasureSpec(w.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(w.getHeight(), View.MeasureSpec.EXACTLY));
		w.layout(0, 0, w.getWidth(), w.getHeight());
		waitFor(() -> texts(comments, R.id.procedures_detail_comment_tv_content).equals(Arrays.asList("照着做了一次，成功")));
	}

	@Test
	public void buyingTheStepsTakesPointsAndShowsThem() throws Exception {
		CookBookDetailActivity d = detail("剁椒鱼头");
		// As a guest, tapping the steps title asks to log in first.
		d.findViewById(R.id.procedures_detail_layout_procedure_title).performClick();
		assertEquals("需要登录才能购买查看权限，是否马上登录？", message());
		newLogin();
		// Reopened so the detail loads for the new user.
		d = detail("剁椒鱼头");
		d.findViewById(R.id.procedures_detail_layout_procedure_title).performClick();
		assertEquals("需要花费20积分", message());
		// Confirming buys the steps; the list then shows 剁椒鱼头's three steps and the title hides.
		confirmLatestDialog();
		waitFor(() -> "购买成功".equals(latestToast()));
		ListView steps = d.findViewById(R.id.procedures_detail_list_view_procedure);
		waitFor(() -> steps.getAdapter() != null);
		assertEquals(3, steps.getAdapter().getCount());
		assertEquals(View.GONE, d.findViewById(R.id.procedures_detail_layout_procedure_title).getVisibility());
		int id = AppContext.getInstance().getUser().getId();
		// 80 points after a 20-point purchase means a fresh user held 100, provided nothing else
		// changed the points.
		assertEquals(80, ask(h -> CookbookApi.getUserDetail(id, id, h)).getJSONObject("result").getInt("points"));
	}

	@Test
	public void collectAndUncollectFlipTheLabel() throws Exception {
		CookBookDetailActivity d = detail("红烧肉");
		d.findViewById(R.id.procedures_detail_tv_collected).performClick();
		assertEquals("需要登录才能收藏，是否马上登录？", message());
		newLogin();
		// Reopened so the label reflects this user's collection.
		d = detail("红烧肉");
		TextView label = d.findViewById(R.id.procedures_detail_tv_collected);
		assertEquals("收藏", label.getText().toString());
		label.performClick();
		waitFor(() -> "收藏成功".equals(latestToast()));
		assertEquals("已收藏", label.getText().toString());
		// the backend keeps it: the list now marks it collected
		TextView again = detail("红烧肉").findViewById(R.id.procedures_detail_tv_collected);
		assertEquals("已收藏", again.getText().toString());
		// A second tap uncollects, and the label returns to 收藏.
		again.performClick();
		waitFor(() -> "已取消收藏".equals(latestToast()));
		assertEquals("收藏", again.getText().toString());
	}

	@Test
	public void allCommentsByTypeShowEachAuthorsRole() throws Exception {
		moreThanFiveComments();
		CookBookDetailActivity d = detail("宫保鸡丁");
		// The more link shows only once comments outnumber the preview.
		waitFor(() -> shown(d, R.id.procedures_detail_tv_more) != null);
		d.findViewById(R.id.procedures_detail_tv_more).performClick();
		CookBookCommentDetailActivity all = next(CookBookCommentDetailActivity.class);
		ListView rows = ((PullToRefreshListView) all.findViewById(R.id.procedures_comment_detail_list_view)).getRefreshableView();
		// More than six items means the header plus at least the seed comment and the five added.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 6);
		List<String> c = texts(rows, R.id.procedures_detail_comment_tv_content);
		assertTrue(c.toString(), c.containsAll(Arrays.asList("第1条", "第5条", "火候讲得很清楚")));
		// 张大厨 (role 1) wrote the seed comment; 刘新手 (role 2) the others
		List<String> users = texts(rows, R.id.procedures_detail_comment_tv_user);
		// Rows start at 1, past the header, while users from texts has no header entry, hence
		// users.get(i - 1).
		for (int i = 1; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			ImageView v = row.findViewById(R.id.procedures_detail_comment_iv_user_v);
			// 张大厨's badge must be drawable vc and every other author's vd; the user name serves as
			// the failure message.
			assertEquals(users.get(i - 1), "张大厨".equals(users.get(i - 1)) ? R.drawable.vc : R.drawable.vd,
					shadowOf(v.getDrawable()).getCreatedFromResId());
		}
		((RadioGroup) all.findViewById(R.id.procedures_comment_detail_btGroup)).getChildAt(1).performClick();
		waitFor(() -> shown(all, R.id.procedures_detail_tv_title_more) != null);
		assertEquals("暂无作品评论信息", shown(all, R.id.procedures_detail_tv_title_more));
		// With no 作品 comments only the header stays.
		assertEquals(1, rows.getAdapter().getCount());
		// switched to 作品 before the first 一般 page came: that page is not shown under 作品
		d.findViewById(R.id.procedures_detail_tv_more).performClick();
		// Only create(), not setup(), so the tag switch comes right after creation, ahead of the
		// first page's reply.
		CookBookCommentDetailActivity again = Robolectric.buildActivity(CookBookCommentDetailActivity.class, nextIntent()).create().get();
		((RadioGroup) again.findViewById(R.id.procedures_comment_detail_btGroup)).getChildAt(1).performClick();
		waitFor(() -> "暂无作品评论信息".equals(shown(again, R.id.procedures_detail_tv_title_more)));
	}
}
