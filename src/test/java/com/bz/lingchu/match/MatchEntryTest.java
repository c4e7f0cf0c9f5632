/*
 * Enters a recipe into 创意凉菜擂台 from its detail screen and then views and withdraws it. Results
 * travel as the platform would pass them: back() hands the result of the screen opened for a
 * result to the detail screen, whose button text then shows the new entrant count. The enter()
 * step sets the detail and name fields that both tests read afterwards.
 */
package com.bz.lingchu.match;

import static com.bz.lingchu.recipe.RecipePublishTest.fillHead;
import static com.bz.lingchu.recipe.RecipePublishTest.material;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bz.lingchu.R;
import com.bz.lingchu.activity.AddCookBookActivity;
import com.bz.lingchu.activity.MatchCookBookActivity;
import com.bz.lingchu.activity.MatchDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

/** Entering a recipe into a match (AddCookBookActivity with matchId), viewing and withdrawing it. */
public class MatchEntryTest extends MatchJobs {
	/**
	 * The detail screen enter() opened, reused by the tests after it returns.
	 */
	private MatchDetailActivity detail;
	/**
	 * A unique recipe name, used to recognise the entry on its own screen.
	 */
	private String name;

	/** Hands the result of the screen opened for a result back to the screen that asked, as the platform would. */
	private static void back(Activity asker, IntentForResult asked, Activity opened) {
		// Passes the opened screen's result code and result intent to the asker's receiveResult.
		shadowOf(asker).receiveResult(asked.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
	}

	/** A new user enters a recipe (prep 12, cooking 34 minutes) into 创意凉菜擂台 from its detail. */
	private void enter() throws Exception {
		newLogin();
		detail = match("创意凉菜擂台");
		// Strips every non-digit from the button text, so "我要参赛(共5位用户参赛)" gives 5; this only works
		// while the text holds a single number.
		int count = Integer.parseInt(button(detail).replaceAll("\\D", ""));
		detail.findViewById(R.id.activity_detail_btn).performClick();
		// The detail started AddCookBookActivity for a result, and the add screen is built from
		// that same intent so that it carries the matchId.
		IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
		// External storage is reported as mounted before the add screen is set up.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AddCookBookActivity add = Robolectric.buildActivity(AddCookBookActivity.class, asked.intent).setup().get();
		name = "拌" + System.nanoTime();
		fillHead(add, name);
		// Robolectric reports the focus only as told
		shadowOf(add).setCurrentFocus(add.findViewById(R.id.cook_book_ev_cookName));
		// The head is completed before the photo and the rows are filled.
		add.findViewById(R.id.add_cook_book_iv_complete).performClick();
		choosePhoto(add, false);
		// Fills the first material row with 黄瓜, 2 and 根.
		material(row((ListView) add.findViewById(R.id.cook_book_list_view_materials), 0), "黄瓜", "2", "根");
		View step = row((ListView) add.findViewById(R.id.cook_book_list_view_procedures), 0);
		((EditText) step.findViewById(R.id.cook_book_procedures_ev)).setText("拍碎拌匀");
		step.findViewById(R.id.cook_book_procedures_iv).performClick();
		choosePhoto(add, false);
		add.findViewById(R.id.cook_book_save_button).performClick();
		// The add screen finishes once the upload is done.
		waitFor(add::isFinishing);
		assertEquals("上传成功", latestToast());
		back(detail, asked, add);
		// The entrant count goes up by one and the button turns into the entrant's own entry.
		waitFor(() -> button(detail).equals("查看我的作品(共" + (count + 1) + "位用户参赛)"));
	}

	@Test
	public void enteredRecipeBecomesTheUsersEntry() throws Exception {
		enter();
		assertTrue(button(detail).startsWith("查看我的作品"));
	}

	@Test
	public void entryShowsItsTimesAndCanBeWithdrawn() throws Exception {
		enter();
		detail.findViewById(R.id.activity_detail_btn).performClick();
		IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
		// The entry screen is built from the intent the detail started for a result, so back() can
		// later return its result.
		MatchCookBookActivity entry = Robolectric.buildActivity(MatchCookBookActivity.class, asked.intent).setup().get();
		View v = entry.getWindow().getDecorView();
		waitFor(() -> name.equals(text(v, R.id.match_cook_book_tv_name)));
		// 34, the cooking minutes entered in enter().
		assertEquals("34", text(v, R.id.match_cook_book_tv_cooking_time));
		ListView steps = entry.findViewById(R.id.match_cook_book_list_view_procedure);
		waitFor(() -> steps.getAdapter() != null);
		// For the user's own entry, the comment button reads 删除菜谱.
		assertEquals("删除菜谱", text(v, R.id.match_cook_book_btn_comment));
		entry.findViewById(R.id.match_cook_book_btn_comment).performClick();
		confirmLatestDialog();
		waitFor(entry::isFinishing);
		assertEquals("参赛作品已删除", latestToast());
		back(detail, asked, entry);
		// After withdrawal the detail offers 我要参赛 again.
		waitFor(() -> button(detail).startsWith("我要参赛"));
	}
}
