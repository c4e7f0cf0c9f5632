/*
 * Opens named matches through MatchJobs helpers and checks that the detail button text, its
 * clickability and the screen it starts all fit each match's status. The tests cover a finished
 * match, one not yet open, one taking entries and one being scored, as well as a guest and a user
 * who has already entered.
 */
package com.bz.lingchu.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bz.lingchu.R;
import com.bz.lingchu.activity.AddCookBookActivity;
import com.bz.lingchu.activity.LoginActivity;
import com.bz.lingchu.activity.MatchCookBookActivity;
import com.bz.lingchu.activity.MatchDetailActivity;
import com.bz.lingchu.activity.MatchResultActivity;
import com.bz.lingchu.activity.MatchScoreActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A match's detail (MatchDetailActivity) and the action its status allows. */
public class MatchDetailTest extends MatchJobs {

	/** Taps the action button; the screen it starts, with the given extras. */
	private static Intent act(MatchDetailActivity d, Class<?> next, String... extras) {
		drain();
		d.findViewById(R.id.activity_detail_btn).performClick();
		Intent i = started();
		assertEquals(next.getName(), i.getComponent().getClassName());
		for (int k = 0; k < extras.length; k += 2)
			assertEquals(extras[k + 1], i.getStringExtra(extras[k]));
		return i;
	}

	@Test
	public void eachStatusOffersItsAction() throws Exception {
		newLogin();
		MatchDetailActivity d = match("家常小炒大赛");
		assertEquals("查看赛果", button(d));
		// The decor view is searched because the times are shown in the window rather than by id
		// on the activity.
		assertEquals("报名时间：2024-01-15 ~ 2024-02-15", text(d.getWindow().getDecorView(), R.id.match_detail_tv_start_time));
		assertEquals("公布赛果：2024-03-02", text(d.getWindow().getDecorView(), R.id.match_detail_tv_result_time));
		act(d, MatchResultActivity.class, "matchId", "101", "status", "1");

		d = match("秋季养生汤品赛");
		assertEquals("活动未接受报名，请继续关注", button(d));
		// For this status the button is made unclickable, not just relabeled.
		assertFalse(d.findViewById(R.id.activity_detail_btn).isClickable());
		assertEquals("公布赛果：以实际公布为准", text(d.getWindow().getDecorView(), R.id.match_detail_tv_result_time));

		d = match("创意凉菜擂台");
		// Any entrant count matches, because other tests add entries to this match.
		assertTrue(button(d), button(d).matches("我要参赛\\(共\\d+位用户参赛\\)"));
		act(d, AddCookBookActivity.class, "matchId", "103");

		d = match("川味小炒擂台");
		// This match's count is fixed at 2.
		assertEquals("我要评分(共2位用户参赛)", button(d));
		act(d, MatchScoreActivity.class, "matchId", "104");
	}

	@Test
	public void guestIsAskedToLogInAndAnEntrantGetsTheirEntry() {
		MatchDetailActivity d = match("川味小炒擂台");
		d.findViewById(R.id.activity_detail_btn).performClick();
		assertEquals("需要登录才能使参与活动，是否马上登录？",
				((ShadowAlertDialog) shadowOf(ShadowDialog.getLatestDialog())).getMessage().toString());
		// Confirming the login prompt opens login and finishes the detail screen.
		confirmLatestDialog();
		next(LoginActivity.class);
		assertTrue(d.isFinishing());

		loginAs("13800000002", "123456");
		// Clears the inherited main field before the match is opened again as the logged-in user.
		main = null;
		d = match("创意凉菜擂台");
		assertTrue(button(d), button(d).startsWith("查看我的作品(共"));
		// The entrant's own entry opens with its cookId 13 and the match's status 3.
		act(d, MatchCookBookActivity.class, "cookId", "13", "matchId", "103", "status", "3");
	}
}
