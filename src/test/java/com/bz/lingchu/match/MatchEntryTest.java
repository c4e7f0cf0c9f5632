package com.bz.lingchu.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bz.lingchu.R;
import com.bz.lingchu.activity.AddCookBookActivity;
import com.bz.lingchu.activity.CookBookAttributeActivity;
import com.bz.lingchu.activity.MatchCookBookActivity;
import com.bz.lingchu.activity.MatchDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs 16–17: entering a recipe into a match (AddCookBookActivity with matchId), viewing and withdrawing it. */
public class MatchEntryTest extends MatchJobs {
	private MatchDetailActivity detail;
	private String name;

	/** Hands the result of the screen opened for a result back to the screen that asked, as the platform would. */
	private static void back(Activity asker, IntentForResult asked, Activity opened) {
		shadowOf(asker).receiveResult(asked.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
	}

	/** Picks a photo in the album from the popup shown last. */
	private static void photo(Activity a) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		File f = File.createTempFile("pic", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(f)));
	}

	private static void pick(Activity a, int field) {
		a.findViewById(field).performClick();
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		CookBookAttributeActivity attr = Robolectric.buildActivity(CookBookAttributeActivity.class, asked.intent).setup().get();
		GridView grid = attr.findViewById(R.id.cook_book_attribute_grid_view);
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		back(a, asked, attr);
	}

	/** A new user enters a recipe (prep 12, cooking 34 minutes) into 创意凉菜擂台 from its detail. */
	private void enter() throws Exception {
		newUser();
		detail = match("创意凉菜擂台");
		int count = Integer.parseInt(button(detail).replaceAll("\\D", ""));
		detail.findViewById(R.id.activity_detail_btn).performClick();
		IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AddCookBookActivity add = Robolectric.buildActivity(AddCookBookActivity.class, asked.intent).setup().get();
		name = "拌" + System.nanoTime();
		type(add, R.id.cook_book_ev_cookName, name);
		pick(add, R.id.cook_book_ly_cookStyle);
		pick(add, R.id.cook_book_ly_cookMethod);
		pick(add, R.id.cook_book_ly_taste);
		type(add, R.id.cook_book_tv_prepareTime, "12");
		type(add, R.id.cook_book_tv__cookTime, "34");
		type(add, R.id.cook_book_tv_materialPrize, "9");
		type(add, R.id.cook_book_t_checkPoints, "0");
		type(add, R.id.cook_book_ev_sellingPoints, "爽口");
		// Robolectric reports the focus only as told
		shadowOf(add).setCurrentFocus(add.findViewById(R.id.cook_book_ev_cookName));
		add.findViewById(R.id.add_cook_book_iv_complete).performClick();
		photo(add);
		ListView materials = add.findViewById(R.id.cook_book_list_view_materials);
		View m = row(materials, 0);
		((EditText) m.findViewById(R.id.cook_book_materials_name)).setText("黄瓜");
		((EditText) m.findViewById(R.id.cook_book_materials_value)).setText("2");
		((EditText) m.findViewById(R.id.cook_book_materials_unit)).setText("根");
		View step = row((ListView) add.findViewById(R.id.cook_book_list_view_procedures), 0);
		((EditText) step.findViewById(R.id.cook_book_procedures_ev)).setText("拍碎拌匀");
		step.findViewById(R.id.cook_book_procedures_iv).performClick();
		photo(add);
		add.findViewById(R.id.cook_book_save_button).performClick();
		waitFor(add::isFinishing);
		assertEquals("上传成功", latestToast());
		back(detail, asked, add);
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
		MatchCookBookActivity entry = Robolectric.buildActivity(MatchCookBookActivity.class, asked.intent).setup().get();
		View v = entry.getWindow().getDecorView();
		waitFor(() -> name.equals(text(v, R.id.match_cook_book_tv_name)));
		assertEquals("34", text(v, R.id.match_cook_book_tv_cooking_time));
		ListView steps = entry.findViewById(R.id.match_cook_book_list_view_procedure);
		waitFor(() -> steps.getAdapter() != null);
		assertEquals("删除菜谱", text(v, R.id.match_cook_book_btn_comment));
		entry.findViewById(R.id.match_cook_book_btn_comment).performClick();
		confirmLatestDialog();
		waitFor(entry::isFinishing);
		assertEquals("参赛作品已删除", latestToast());
		back(detail, asked, entry);
		waitFor(() -> button(detail).startsWith("我要参赛"));
	}
}
