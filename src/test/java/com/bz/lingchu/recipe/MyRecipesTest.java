/*
 * Drives the screens that list one user's recipes and the owner's view of a recipe, using recipes
 * each test publishes for a fresh login. MyCookBookActivity is reached in three ways: from the 我的
 * fragment, from UserDetailActivity, or built directly with a userId extra. Its rows are then
 * tapped through tapRow. Whose list it is decides whether a row opens MyCookBookDetailActivity or
 * CookBookDetailActivity. A list that ran out of pages must reload its first page when the
 * activity comes back.
 */
package com.bz.lingchu.recipe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.bz.lingchu.R;
import com.bz.lingchu.activity.CookBookDetailActivity;
import com.bz.lingchu.activity.MainActivity;
import com.bz.lingchu.activity.ModifyCookBookActivity;
import com.bz.lingchu.activity.MyCookBookActivity;
import com.bz.lingchu.activity.MyCookBookDetailActivity;
import com.bz.lingchu.activity.UserDetailActivity;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.bean.ProductionInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** A user's recipes (MyCookBookActivity) and the owner view (MyCookBookDetailActivity). */
public class MyRecipesTest extends OwnRecipeTest {

	@Test
	public void ownRecipesOpenTheOwnerViewOthersTheDetail() throws Exception {
		// A new user per test keeps row order under control: the asserts expect the newest recipe
		// first, so 乙 is row 1, 甲 row 2, and row 0 is the header.
		int me = newLogin().getId();
		publish(me, "番茄炒蛋甲");
		publish(me, "番茄炒蛋乙");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.tabHost.setCurrentTab(4);
		waitFor(() -> true);
		// The 我的 fragment is looked up by its tag after the tab switch, and its production row
		// starts MyCookBookActivity.
		main.getSupportFragmentManager().findFragmentByTag("我的").getView().findViewById(R.id.user_layout_production).performClick();
		MyCookBookActivity mine = next(MyCookBookActivity.class);
		// The list belongs to the logged-in user, so its rows open the owner view rather than the
		// public detail.
		MyCookBookDetailActivity own = tapRow(mine, 2, MyCookBookDetailActivity.class);
		assertEquals("番茄炒蛋甲", text(own.getWindow().getDecorView(), R.id.procedures_detail_cook_name));
		// a row tapped while the list reloads opens its recipe
		Intent tapped = tapWhileRefreshing(mine.findViewById(R.id.my_cook_book_list_view), 1);
		// The recipe travels as a serialized ProductionInfo under the productionInfo extra; row 1
		// holds 乙, published last.
		assertEquals("番茄炒蛋乙", ((ProductionInfo) tapped.getSerializableExtra("productionInfo")).getCookName());

		// userId goes in as the String "1" here, while the other lists get an int; tapping user
		// 1's recipe opens the public detail, whose ProductionInfo names user 1 as author.
		UserDetailActivity author = Robolectric.buildActivity(UserDetailActivity.class, new Intent().putExtra("userId", "1")).setup().get();
		author.findViewById(R.id.user_layout_production).performClick();
		CookBookDetailActivity other = tapRow(next(MyCookBookActivity.class), 1, CookBookDetailActivity.class);
		assertEquals(1, ((ProductionInfo) other.getIntent().getSerializableExtra("productionInfo")).getUserId());
	}

	@Test
	public void aReturnToTheListAfterTheLastPageReloadsTheFirst() throws Exception {
		int me = newLogin().getId();
		publishBare(me, "清蒸鱼", photo());
		ActivityController<MyCookBookActivity> mine = Robolectric.buildActivity(MyCookBookActivity.class, new Intent().putExtra("userId", me)).setup();
		PullToRefreshListView list = mine.get().findViewById(R.id.my_cook_book_list_view);
		ListView lv = list.getRefreshableView();
		// publishBare made one recipe, so the adapter holds the header plus one row: a count of 2.
		waitFor(() -> lv.getAdapter() != null && lv.getCount() == 2);
		// scrolled to the end: the next page is empty
		((AbsListView.OnScrollListener) list).onScroll(lv, 0, lv.getCount(), lv.getCount());
		((AbsListView.OnScrollListener) list).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The empty next page raises the init_none_data toast; waiting for it makes sure paging
		// ended before the activity is left.
		waitFor(() -> mine.get().getString(R.string.init_none_data).equals(latestToast()));
		// the recipe is renamed in its editor; back on the list, its row shows the new name
		int id = call(h -> CookbookApi.getCookbookListOfUser(me, me, 20, 0, h)).getJSONArray("result").getJSONObject(0).getInt("id");
		// The id is read back from the user's list (20 per page, offset 0), whose only result is
		// the new recipe; the rename goes straight to the backend, so only a reload can show it.
		call(h -> CookbookApi.editCookbookBaseInfo("" + id, "清蒸鲈鱼", 0, h));
		// Leaving and returning runs the restart path, which must fetch the first page again even
		// though paging had stopped at the end.
		mine.pause().stop().restart().start().resume();
		// Row 1, rebuilt from the adapter, must now carry the new name.
		waitFor(() -> "清蒸鲈鱼".equals(text(lv.getAdapter().getView(1, null, lv), R.id.production_tv_name)));
	}

	@Test
	public void ownerViewShowsMaterialsAndStepsAndEditOpensTheEditor() throws Exception {
		int me = newLogin().getId();
		publish(me, "番茄炒蛋");
		MyCookBookDetailActivity own = openRow(me, 1, MyCookBookDetailActivity.class);
		GridView materials = own.findViewById(R.id.procedures_detail_grid_Cook_material);
		ListView steps = own.findViewById(R.id.procedures_detail_list_view_procedure);
		// Materials and steps arrive later, so both adapters are awaited before any row is built.
		waitFor(() -> materials.getAdapter() != null && steps.getAdapter() != null);
		// Grid item 1 is 番茄, the second material publish sends; its value joins mValue and mUnit,
		// 300 and g giving 300g.
		assertEquals("番茄", text(materials.getAdapter().getView(1, null, materials), R.id.item_procedures_detail_tv_name));
		assertEquals("300g", text(materials.getAdapter().getView(1, null, materials), R.id.item_procedures_detail_tv_value));
		// Two steps from three pictures: the 00成品图 picture is not a step, leaving 01切块 and 02翻炒,
		// so row 1 is 翻炒.
		assertEquals(2, steps.getAdapter().getCount());
		assertEquals("翻炒", text(row(steps, 1), R.id.item_procedures_detail_tv_procedure));
		// Menu item 97 must start ModifyCookBookActivity for a result, handed the same recipe as
		// ProductionInfo.
		shadowOf(own).clickMenuItem(97);
		ShadowActivity.IntentForResult edit = shadowOf(own).getNextStartedActivityForResult();
		assertEquals(ModifyCookBookActivity.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals("番茄炒蛋", ((ProductionInfo) edit.intent.getSerializableExtra("productionInfo")).getCookName());
	}
}
