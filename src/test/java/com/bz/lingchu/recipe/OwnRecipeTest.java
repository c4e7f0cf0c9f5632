/*
 * Base for tests that publish recipes as a logged-in user and then work through that user's
 * MyCookBookActivity list. Before each test, external storage is set to mounted. publish and
 * publishBare create recipes on the backend through CookbookApi.saveCookbook. openRow, tapRow and
 * row reach and tap list rows. tapRow is the shared path to the next screen: it waits until the
 * adapter holds the row, clicks it, and returns the activity that click started.
 */
package com.bz.lingchu.recipe;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.bz.lingchu.AppTest;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.MyCookBookActivity;
import com.bz.lingchu.api.CookbookApi;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Shared by the publish and edit tests: published recipes and their owner's list. */
abstract class OwnRecipeTest extends AppTest {

	@Before
	public void mountCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Publishes a recipe of two materials and two steps through the app's CookbookApi.saveCookbook. */
	static void publish(int me, String name) throws Exception {
		// Each material has mName, mValue and mUnit, with the value as a string; the owner view
		// later shows 番茄 as 300g.
		JSONArray m = new JSONArray("[{mName:鸡蛋,mValue:'2',mUnit:个},{mName:番茄,mValue:'300',mUnit:g}]");
		// One name per picture, in the same order as files; 00成品图 goes with the first file.
		ArrayList<String> names = new ArrayList<>(Arrays.asList("00成品图", "01切块", "02翻炒"));
		File[] files = {photo(), photo(), photo()};
		// The numeric arguments 5, 10, 12f and 0 are the same for every recipe published here;
		// call supplies the handler h.
		call(h -> CookbookApi.saveCookbook(me, name, "酸甜", "湘菜", "炒", "香辣", 5, 10, 12f, 0, m, files, names, h));
	}

	/** Publishes a recipe with a cover picture only: no materials, no steps. */
	static void publishBare(int me, String name, File cover) throws Exception {
		ArrayList<String> names = new ArrayList<>(Arrays.asList("00成品图"));
		// An empty material array and one file with one name keep files and names the same length.
		call(h -> CookbookApi.saveCookbook(me, name, "鲜", "粤菜", "蒸", "清淡", 5, 10, 12f, 0, new JSONArray(), new File[] {cover}, names, h));
	}

	/** The owner's list (MyCookBookActivity, as the 我的 tab's 作品 row opens it), then row i of it. */
	static <T extends Activity> T openRow(int userId, int i, Class<T> next) {
		return tapRow(Robolectric.buildActivity(MyCookBookActivity.class, new Intent().putExtra("userId", userId)).setup().get(), i, next);
	}

	/** Waits for the list of MyCookBookActivity to hold row i (row 0 is the list's header), taps it and opens the next screen. */
	static <T extends Activity> T tapRow(MyCookBookActivity list, int i, Class<T> next) {
		// Rows are tapped on the ListView inside the PullToRefreshListView, where position 0 is
		// the header.
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.my_cook_book_list_view)).getRefreshableView();
		// The adapter must hold more than i items, so i has to be below its final count or the
		// wait never ends.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > i);
		// Position and id are both i, and the clicked view is built by row rather than taken from
		// laid-out children.
		rows.performItemClick(row(rows, i), i, i);
		return next(next);
	}

	/** Row i of a list as its adapter builds it (lists inside a ScrollView lay out one row only). */
	static View row(ListView list, int i) {
		// The view is built without a convertView, so it shows row i even when no child is laid
		// out for it.
		return list.getAdapter().getView(i, null, list);
	}
}
