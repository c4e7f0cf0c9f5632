package com.bz.lingchu.recipe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.bz.lingchu.R;
import com.bz.lingchu.activity.CookBookDetailActivity;
import com.bz.lingchu.activity.MainActivity;
import com.bz.lingchu.activity.ModifyCookBookActivity;
import com.bz.lingchu.activity.MyCookBookActivity;
import com.bz.lingchu.activity.MyCookBookDetailActivity;
import com.bz.lingchu.activity.UserDetailActivity;
import com.bz.lingchu.bean.ProductionInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 32 and 33: a user's recipes (MyCookBookActivity) and the owner view (MyCookBookDetailActivity). */
public class MyRecipesTest extends OwnRecipeTest {

	@Test
	public void ownRecipesOpenTheOwnerViewOthersTheDetail() throws Exception {
		int me = newLogin().getId();
		publish(me, "番茄炒蛋甲");
		publish(me, "番茄炒蛋乙");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.tabHost.setCurrentTab(4);
		waitFor(() -> true);
		main.getSupportFragmentManager().findFragmentByTag("我的").getView().findViewById(R.id.user_layout_production).performClick();
		MyCookBookActivity mine = next(MyCookBookActivity.class);
		MyCookBookDetailActivity own = tapRow(mine, 2, MyCookBookDetailActivity.class);
		assertEquals("番茄炒蛋甲", text(own.getWindow().getDecorView(), R.id.procedures_detail_cook_name));

		UserDetailActivity author = Robolectric.buildActivity(UserDetailActivity.class, new Intent().putExtra("userId", "1")).setup().get();
		author.findViewById(R.id.user_layout_production).performClick();
		CookBookDetailActivity other = tapRow(next(MyCookBookActivity.class), 1, CookBookDetailActivity.class);
		assertEquals(1, ((ProductionInfo) other.getIntent().getSerializableExtra("productionInfo")).getUserId());
	}

	@Test
	public void ownerViewShowsMaterialsAndStepsAndEditOpensTheEditor() throws Exception {
		int me = newLogin().getId();
		publish(me, "番茄炒蛋");
		MyCookBookDetailActivity own = openRow(me, 1, MyCookBookDetailActivity.class);
		GridView materials = own.findViewById(R.id.procedures_detail_grid_Cook_material);
		ListView steps = own.findViewById(R.id.procedures_detail_list_view_procedure);
		waitFor(() -> materials.getAdapter() != null && steps.getAdapter() != null);
		assertEquals("番茄", text(materials.getAdapter().getView(1, null, materials), R.id.item_procedures_detail_tv_name));
		assertEquals("300g", text(materials.getAdapter().getView(1, null, materials), R.id.item_procedures_detail_tv_value));
		assertEquals(2, steps.getAdapter().getCount());
		assertEquals("翻炒", text(row(steps, 1), R.id.item_procedures_detail_tv_procedure));
		shadowOf(own).clickMenuItem(97);
		ShadowActivity.IntentForResult edit = shadowOf(own).getNextStartedActivityForResult();
		assertEquals(ModifyCookBookActivity.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals("番茄炒蛋", ((ProductionInfo) edit.intent.getSerializableExtra("productionInfo")).getCookName());
	}
}
