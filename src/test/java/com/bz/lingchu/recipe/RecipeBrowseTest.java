/*
 * Exercises the 新菜 list of MainActivity, reached through newRecipes, and the search screen. Rows
 * are compared as the strings rows() renders. Each row string starts with the recipe name and a
 * bar, and carries a cuisine/method/taste/time group between bars, which row, all, at and price
 * parse. pick drives the ExpandTabView drop-downs through their popup and returns the rows after
 * the reload. The tests check that filters stack, that an "all" entry lifts only its own filter,
 * that the cost sort orders by price, and that a tapped row opens what is shown even while a reply
 * is pending.
 */
package com.bz.lingchu.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.bz.lingchu.R;
import com.bz.lingchu.bean.ProductionInfo;
import com.bz.lingchu.activity.CookBookDetailActivity;
import com.bz.lingchu.activity.SearchCookActivity;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.filtrate.ExpandTabView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The 新菜 tab's list (reload, next page, a row's detail), its four drop-downs, the search by name. */
public class RecipeBrowseTest extends RecipeJobs {

	/**
	 * Matching name plus the bar means 白切 never matches the 白切鸡 row; the first exact match wins,
	 * null when none.
	 */
	private String row(String name) {
		for (String r : rows())
			if (r.startsWith(name + "|"))
				return r;
		return null;
	}

	@Test
	public void newRecipesReloadLoadNextPageAndOpenARow() throws Exception {
		newRecipes();
		assertTrue(rows().size() >= 5);
		// The row text is kept so its change after the reload can be told apart.
		String before = row("蒜蓉粉丝蒸扇贝");
		assertTrue(before, before.contains("|粤菜/蒸/蒜香/8分钟|"));
		// a comment changes the recipe's score; pulling down reloads it
		ask(h -> CookbookApi.commentCookbook(5, 5, 1, 1, "一般般", "一般", new File[0], h));
		// a row tapped while the list reloads opens its recipe
		String first = rows().get(0);
		// Position 1 is the first recipe because 0 is the header; it must be the row rows() listed
		// first before the reload.
		ProductionInfo tapped = (ProductionInfo) tapWhileRefreshing(list, 1).getSerializableExtra("productionInfo");
		assertTrue(first, first.startsWith(tapped.getCookName() + "|"));
		// The comment changed the score, so once reloaded the 蒜蓉粉丝蒸扇贝 row text differs from
		// before.
		waitFor(() -> row("蒜蓉粉丝蒸扇贝") != null && !before.equals(row("蒜蓉粉丝蒸扇贝")));
		// scrolled to the end: the next page is empty (pages of 20), the rows stay
		int n = rows().size();
		ListView lv = list.getRefreshableView();
		((AbsListView.OnScrollListener) list).onScroll(lv, 0, lv.getCount(), lv.getCount());
		((AbsListView.OnScrollListener) list).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Scrolling to the last item and going idle asks for the next page; it is empty, so
		// init_none_data shows.
		waitFor(() -> main.getString(R.string.init_none_data).equals(latestToast()));
		// The empty page must neither clear nor duplicate the rows.
		assertEquals(n, rows().size());
		tap("宫保鸡丁");
		CookBookDetailActivity detail = next(CookBookDetailActivity.class);
		assertEquals("宫保鸡丁", text(detail.getWindow().getDecorView(), R.id.procedures_detail_cook_name));
	}

	/** Opens drop-down tab of the filter bar and picks item there; waits for the new list. */
	private List<String> pick(int tab, String item) {
		ExpandTabView bar = main.findViewById(R.id.expandtab_view);
		List<ToggleButton> toggles = new ArrayList<>();
		for (int i = 0; i < bar.getChildCount(); i++)
			if (bar.getChildAt(i) instanceof ToggleButton)
				toggles.add((ToggleButton) bar.getChildAt(i));
		// Only ToggleButton children are counted, so tab indexes the drop-downs in order, skipping
		// other children of the bar.
		toggles.get(tab).performClick();
		// The latest popup shown by the application is taken as the one this toggle opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView choices = popup.getContentView().findViewById(R.id.listView);
		ListAdapter a = choices.getAdapter();
		int i = 0;
		// Finds item by the adapter's getItem value; an item not there runs past the end and
		// fails.
		while (!item.equals(a.getItem(i)))
			i++;
		// The chosen view comes from getView, and its own click listener makes the pick.
		a.getView(i, null, choices).performClick();
		assertEquals(item, toggles.get(tab).getText().toString());
		waitFor(() -> rows().size() > 0);
		return rows();
	}

	/**
	 * True when every row contains part, and also for an empty list.
	 */
	private static boolean all(List<String> rows, String part) {
		for (String r : rows)
			if (!r.contains(part))
				return false;
		return true;
	}

	/**
	 * Index of the row whose name is exactly name, or -1.
	 */
	private static int at(List<String> rows, String name) {
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).startsWith(name + "|"))
				return i;
		return -1;
	}

	@Test
	public void dropDownsFilterAndSortAndAllSendsNoFilter() {
		newRecipes();
		List<String> r = pick(0, "湘菜");
		assertTrue(r.toString(), all(r, "|湘菜/") && at(r, "剁椒鱼头") >= 0 && at(r, "红烧肉") >= 0);
		// Filters stack: after 湘菜 then 蒸, every row is 湘菜/蒸, so 红烧肉 drops out while 剁椒鱼头 stays.
		r = pick(1, "蒸");
		assertTrue(r.toString(), all(r, "|湘菜/蒸/") && at(r, "剁椒鱼头") >= 0 && at(r, "红烧肉") < 0);
		// 全部菜系 lifts only the cuisine filter; 蒸 still holds, so the 粤菜 dish 蒜蓉粉丝蒸扇贝 returns beside
		// 剁椒鱼头.
		r = pick(0, "全部菜系");
		assertTrue(r.toString(), all(r, "/蒸/") && at(r, "剁椒鱼头") >= 0 && at(r, "蒜蓉粉丝蒸扇贝") >= 0);
		// Adding taste 蒜香 to 蒸 keeps 蒜蓉粉丝蒸扇贝 and drops 剁椒鱼头.
		r = pick(2, "蒜香");
		assertTrue(r.toString(), all(r, "/蒸/蒜香/") && at(r, "剁椒鱼头") < 0 && at(r, "蒜蓉粉丝蒸扇贝") >= 0);
		// The taste filter is lifted before sorting; the method filter 蒸 stays on.
		pick(2, "全部口味");
		// 原材料成本 sorts by cost, checked pairwise below as non-decreasing price.
		r = pick(3, "原材料成本");
		for (int i = 1; i < r.size(); i++)
			assertTrue(r.toString(), price(r.get(i - 1)) <= price(r.get(i)));
		assertTrue(r.toString(), at(r, "剁椒鱼头") >= 0 && at(r, "剁椒鱼头") < at(r, "蒜蓉粉丝蒸扇贝"));
	}

	private static float price(String row) {
		// The third bar-separated field minus its first character is the price: a field like x12.5
		// gives 12.5.
		return Float.parseFloat(row.split("\\|")[2].substring(1));
	}

	@Test
	public void searchByNameFromTheMenuOpensTheDetail() {
		newRecipes();
		// Menu item 190 must open SearchCookActivity.
		shadowOf(main).clickMenuItem(190);
		SearchCookActivity search = next(SearchCookActivity.class);
		EditText input = search.findViewById(R.id.et_search);
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("菜谱名称不能为空", latestToast());
		input.setText("鸡");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The inherited list field now points at the search results, which the later rows() and
		// tapWhileRefreshing calls here read.
		list = search.findViewById(R.id.production_list_view);
		waitFor(() -> rows().size() > 0);
		List<String> r = rows();
		// The name search matches by substring, so 宫保鸡丁 and 白切鸡 both appear and 红烧肉 does not.
		assertTrue(r.toString(), all(r, "鸡") && at(r, "宫保鸡丁") >= 0 && at(r, "白切鸡") >= 0 && at(r, "红烧肉") < 0);
		assertEquals(View.VISIBLE, search.findViewById(R.id.app_main_view).getVisibility());
		// a row tapped before a new search's reply, or while the results reload, opens the row shown
		input.setText("白切");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView lv = list.getRefreshableView();
		// Laid-out child 1 is tapped before the 白切 reply arrives; it must open the first result of
		// the earlier 鸡 search, still on screen.
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		ProductionInfo tapped = (ProductionInfo) nextIntent().getSerializableExtra("productionInfo");
		assertTrue(r.get(0), r.get(0).startsWith(tapped.getCookName() + "|"));
		// The list counts as refreshed once every row contains 白切.
		waitFor(() -> all(rows(), "白切"));
		r = rows();
		tapped = (ProductionInfo) tapWhileRefreshing(list, 1).getSerializableExtra("productionInfo");
		assertTrue(r.get(0), r.get(0).startsWith(tapped.getCookName() + "|"));
		tap("白切鸡");
		CookBookDetailActivity detail = next(CookBookDetailActivity.class);
		assertEquals("白切鸡", text(detail.getWindow().getDecorView(), R.id.procedures_detail_cook_name));
	}
}
