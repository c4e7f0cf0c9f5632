/*
 * Scoring tests for the match 川味小炒擂台. entries() logs in a new user, opens the match's entry list
 * and stores that screen and its inner ListView in score and rows; entry, comment and save then
 * drive MatchCookBookActivity and MatchCommentActivity from there. One test scores an entry and
 * checks that the list marks it, that a reused row drops the mark, and that the review reopens
 * read-only. The other checks the form's empty-field messages and that a second review of the same
 * entry is refused.
 */
package com.bz.lingchu.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.bz.lingchu.R;
import com.bz.lingchu.activity.MatchCommentActivity;
import com.bz.lingchu.activity.MatchCookBookActivity;
import com.bz.lingchu.activity.MatchScoreActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

/** Scoring the entries of a match in its scoring phase (MatchScoreActivity, MatchCommentActivity). */
public class MatchScoreTest extends MatchJobs {
	private MatchScoreActivity score;
	private ListView rows;

	/** A new user opens the entries of 川味小炒擂台 from its detail. */
	private void entries() throws Exception {
		newLogin();
		match("川味小炒擂台").findViewById(R.id.activity_detail_btn).performClick();
		score = next(MatchScoreActivity.class);
		rows = ((PullToRefreshListView) score.findViewById(R.id.match_score_lv)).getRefreshableView();
		// Both the list (header plus two entries) and a non-empty title are required before the
		// tests read either.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3
				&& !text(score, R.id.match_score_title_tv).isEmpty());
	}

	private MatchCookBookActivity entry(int position) {
		// position is passed as both position and id, and the entry screen is taken as the next
		// activity started.
		rows.performItemClick(row(rows, position), position, position);
		return next(MatchCookBookActivity.class);
	}

	private static MatchCommentActivity comment(MatchCookBookActivity entry) {
		entry.findViewById(R.id.match_cook_book_btn_comment).performClick();
		return next(MatchCommentActivity.class);
	}

	/** Fills the form and taps 保存; the message shown. */
	private static String save(MatchCommentActivity c, int score, int stability, String content) {
		((RatingBar) c.findViewById(R.id.match_comment_rb_score)).setRating(score);
		((RatingBar) c.findViewById(R.id.match_comment_rb_stability)).setRating(stability);
		type(c, R.id.match_comment_ev_comment, content);
		c.findViewById(R.id.match_comment_btn_save).performClick();
		// Returns the latest toast, which is the validation message when a save is refused.
		// Setting a RatingBar to 0 leaves that field counted as empty, as the refusal messages
		// show.
		return latestToast();
	}

	@Test
	public void scoredEntryIsMarkedAndShowsTheReviewReadOnly() throws Exception {
		entries();
		// A new user has reviewed none of the two entries.
		assertEquals("已评审0份   待评审2份", text(score, R.id.match_score_title_tv));
		assertEquals("水煮牛肉", text(row(rows, 1), R.id.production_tv_name));
		assertEquals("回锅肉", text(row(rows, 2), R.id.production_tv_name));
		MatchCookBookActivity entry = entry(2);
		assertEquals("我要评论", text(entry, R.id.match_cook_book_btn_comment));
		MatchCommentActivity c = comment(entry);
		save(c, 4, 3, "肥而不腻");
		// The save asks for confirmation first; the comment screen finishing marks success.
		confirmLatestDialog();
		waitFor(c::isFinishing);
		assertEquals("评价成功", latestToast());

		// a row tapped while the list reloads opens its entry
		Intent tapped = tapWhileRefreshing(score.findViewById(R.id.match_score_lv), 1);
		assertEquals(MatchCookBookActivity.class.getName(), tapped.getComponent().getClassName());
		// After the reload, row 2 (回锅肉, the scored entry) must show a status drawable, and row 1
		// stays without one.
		waitFor(() -> rows.getAdapter().getCount() == 3 && text(row(rows, 2), R.id.production_tv_name).equals("回锅肉")
				&& ((ImageView) row(rows, 2).findViewById(R.id.activity_iv_status)).getDrawable() != null);
		assertNull(((ImageView) row(rows, 1).findViewById(R.id.activity_iv_status)).getDrawable());
		// the scored row's view, reused for the unscored entry, loses its mark
		View reused = rows.getAdapter().getView(1, row(rows, 2), rows);
		assertNull(((ImageView) reused.findViewById(R.id.activity_iv_status)).getDrawable());
		// The scored entry reopens with 查看我的评论, and its form shows the saved review with input and
		// save disabled.
		entry = entry(2);
		assertEquals("查看我的评论", text(entry, R.id.match_cook_book_btn_comment));
		c = comment(entry);
		assertEquals("肥而不腻", text(c, R.id.match_comment_ev_comment));
		assertEquals(4f, ((RatingBar) c.findViewById(R.id.match_comment_rb_score)).getRating(), 0);
		assertFalse(c.findViewById(R.id.match_comment_ev_comment).isEnabled());
		assertFalse(c.findViewById(R.id.match_comment_btn_save).isClickable());
	}

	@Test
	public void emptyFieldsAndASecondReviewAreRefused() throws Exception {
		entries();
		MatchCookBookActivity entry = entry(1);
		MatchCommentActivity c = comment(entry);
		// Both ratings at 0 with empty content give the combined message; each later call fills
		// one more field, so the remaining messages come one at a time.
		assertEquals("总评分、稳定度、评论内容不能为空", save(c, 0, 0, ""));
		assertEquals("稳定度不能为空", save(c, 3, 0, "还行"));
		assertEquals("评论内容不能为空", save(c, 3, 2, ""));
		save(c, 3, 2, "还行");
		confirmLatestDialog();
		waitFor(c::isFinishing);
		// the entry screen opened before the review still offers 我要评论
		MatchCommentActivity again = comment(entry);
		save(again, 5, 5, "再评一次");
		confirmLatestDialog();
		waitFor(() -> "您已经评价过该作品，评价不可修改".equals(latestToast()));
		assertFalse(again.isFinishing());
	}
}
