/*
 * Base class for the recipe tests that go through the 新菜 tab. newRecipes() opens MainActivity on
 * that tab and keeps its list in main and list; rows(), tap() and detail() read and click that
 * list, so newRecipes() must run first. texts() and ask() are stateless helpers for any adapter
 * view and for CookbookApi replies.
 */
package com.bz.lingchu.recipe;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bz.lingchu.AppTest;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.CookBookDetailActivity;
import com.bz.lingchu.activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Shared by the recipe browsing, detail and comment tests: the 新菜 tab, its rows, a recipe's detail from there. */
public abstract class RecipeJobs extends AppTest {
	MainActivity main;
	PullToRefreshListView list;

	/** Opens MainActivity on the 新菜 tab and waits for its first page. */
	void newRecipes() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.tabHost.setCurrentTab(2);
		// The list is looked up inside the wait because the tab's view may not exist right after
		// switching.
		waitFor(() -> (list = main.findViewById(R.id.production_list_view)) != null);
		waitFor(() -> rows().size() > 0);
	}

	/** Each row of the list as "name|style/method/taste/time|price|score". */
	List<String> rows() {
		List<String> r = new ArrayList<>();
		ListView lv = list.getRefreshableView();
		ListAdapter a = lv.getAdapter();
		// Starts after the header views, so rows() index 0 is the first recipe; a null adapter
		// gives an empty list.
		for (int i = lv.getHeaderViewsCount(); a != null && i < a.getCount(); i++) {
			View v = a.getView(i, null, lv);
			r.add(text(v, R.id.production_tv_name) + "|" + text(v, R.id.production_tv_attribute) + "|"
					+ text(v, R.id.production_tv_MaterialPrize) + "|" + text(v, R.id.production_tv_score));
		}
		return r;
	}

	/** Taps the row of the named recipe. */
	void tap(String name) {
		List<String> r = rows();
		int i = 0;
		// No bound check: a name missing from the list ends in an IndexOutOfBoundsException from
		// r.get.
		while (!r.get(i).startsWith(name + "|"))
			i++;
		ListView lv = list.getRefreshableView();
		// Position i + 1 maps row i back to the adapter, which matches rows() only while the list
		// has exactly one header view.
		lv.performItemClick(lv.getAdapter().getView(i + 1, null, lv), i + 1, i + 1);
	}

	/** The detail of the named recipe, opened from its row on the 新菜 tab. */
	CookBookDetailActivity detail(String name) {
		newRecipes();
		tap(name);
		return next(CookBookDetailActivity.class);
	}

	/** The text of view id in each row of an adapter view, as the adapter draws them. */
	static List<String> texts(AdapterView<?> v, int id) {
		List<String> r = new ArrayList<>();
		Adapter a = v.getAdapter();
		// Only a ListView has header views to skip; other adapter views start at position 0.
		for (int i = v instanceof ListView ? ((ListView) v).getHeaderViewsCount() : 0; a != null && i < a.getCount(); i++)
			r.add(text(a.getView(i, null, v), id));
		return r;
	}

	/** A CookbookApi call's reply, which must be a success. */
	static JSONObject ask(ApiCall c) throws Exception {
		JSONObject o = call(c);
		// The whole reply is the failure message, so a rejected call shows what the server said.
		assertEquals(o.toString(), "success", o.optString("status"));
		return o;
	}
}
