/*
 * Publishes recipes through AddCookBookActivity. newTab() opens MainActivity on the 新菜 tab,
 * fillHead() and material() type the head fields and one material row, and save() taps save and
 * reads the toast that results. One test publishes a complete recipe as a new cook, then checks
 * both the refreshed list and the stored materials and steps. The other starts as a guest, then
 * fills one field at a time so that each save names the next thing still missing.
 */
package com.bz.lingchu.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bz.lingchu.R;
import com.bz.lingchu.activity.AddCookBookActivity;
import com.bz.lingchu.activity.MainActivity;
import com.bz.lingchu.api.CookbookApi;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Publishing a recipe from the 新菜 tab (AddCookBookActivity), and the checks it makes first. */
public class RecipePublishTest extends OwnRecipeTest {

	private static MainActivity newTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.tabHost.setCurrentTab(2);
		waitFor(() -> true);
		return main;
	}

	/**
	 * Fills the name, amount and unit of one material row; any of them may be "" to leave it
	 * empty.
	 */
	public static void material(View row, String name, String value, String unit) {
		((EditText) row.findViewById(R.id.cook_book_materials_name)).setText(name);
		((EditText) row.findViewById(R.id.cook_book_materials_value)).setText(value);
		((EditText) row.findViewById(R.id.cook_book_materials_unit)).setText(unit);
	}

	/** Fills the recipe's head: its name, the first style, method and taste, prep 12 and cooking 34 minutes, free to view. */
	public static void fillHead(AddCookBookActivity add, String name) {
		type(add, R.id.cook_book_ev_cookName, name);
		pickAttribute(add, R.id.cook_book_ly_cookStyle, 1);
		pickAttribute(add, R.id.cook_book_ly_cookMethod, 1);
		pickAttribute(add, R.id.cook_book_ly_taste, 1);
		type(add, R.id.cook_book_tv_prepareTime, "12");
		type(add, R.id.cook_book_tv__cookTime, "34");
		type(add, R.id.cook_book_tv_materialPrize, "9");
		type(add, R.id.cook_book_t_checkPoints, "0");
		type(add, R.id.cook_book_ev_sellingPoints, "爽口");
	}

	/**
	 * Reads the latest toast right after the tap without waiting, so it suits only checks that
	 * answer before returning.
	 */
	private static String save(AddCookBookActivity add) {
		add.findViewById(R.id.cook_book_save_button).performClick();
		return latestToast();
	}

	@Test
	public void publishedRecipeShowsFirstInTheNewTab() throws Exception {
		int me = newLogin().getId();
		MainActivity main = newTab();
		// Logged in, the menu tap opens AddCookBookActivity straight away; for a guest it shows a
		// login dialog instead.
		shadowOf(main).clickMenuItem(97);
		AddCookBookActivity add = next(AddCookBookActivity.class);
		// The nanoTime suffix gives a name no other recipe has, so the row can be found in the
		// refreshed list.
		String name = "小炒" + System.nanoTime();
		fillHead(add, name);
		// the name field keeps the focus of the tap that typed in it (Robolectric keeps the activity's focus apart)
		shadowOf(add).setCurrentFocus(add.findViewById(R.id.cook_book_ev_cookName));
		add.findViewById(R.id.add_cook_book_iv_complete).performClick();
		choosePhoto(add, false);
		ListView materials = add.findViewById(R.id.cook_book_list_view_materials);
		// Row 0 of each list exists from the start; only the second material and step need 添加.
		material(row(materials, 0), "猪肉", "200", "g");
		add.findViewById(R.id.cook_book_materials_btn_add).performClick();
		material(row(materials, 1), "青椒", "3", "个");
		ListView steps = add.findViewById(R.id.cook_book_list_view_procedures);
		// Step 0 takes a camera picture after the permission prompt and then adds the second step;
		// step 1 takes an album picture.
		for (int i = 0; i < 2; i++) {
			View step = row(steps, i);
			((EditText) step.findViewById(R.id.cook_book_procedures_ev)).setText(i == 0 ? "切片" : "爆炒");
			step.findViewById(R.id.cook_book_procedures_iv).performClick();
			if (i == 0) // the camera's permission, granted when asked, keeps the cover picked before
				grantCameraWhenAsked(add);
			choosePhoto(add, i == 0);
			if (i == 0)
				add.findViewById(R.id.cook_book_procedures_btn_add).performClick();
		}
		save(add);
		// The upload runs before the screen closes, so the test waits for it to finish and reads
		// the toast only afterwards.
		waitFor(add::isFinishing);
		assertEquals("上传成功", latestToast());

		// The list is reached through the fragment tagged 新菜, because the activity's own view tree
		// is not searched here.
		PullToRefreshListView list = main.getSupportFragmentManager().findFragmentByTag("新菜").getView().findViewById(R.id.production_list_view);
		pullDown(list);
		ListView rows = list.getRefreshableView();
		// Row 1 is the first recipe under the list's header, so the new recipe must come first
		// after the pull.
		waitFor(() -> rows.getAdapter().getCount() > 1 && name.equals(text(row(rows, 1), R.id.production_tv_name)));
		int id = call(h -> CookbookApi.getCookbookListOfUser(me, me, 20, 0, h)).getJSONArray("result").getJSONObject(0).getInt("id");
		assertEquals("[{\"materialName\":\"猪肉\",\"materialValue\":200,\"unit\":\"g\"},{\"materialName\":\"青椒\",\"materialValue\":3,\"unit\":\"个\"}]",
				call(h -> CookbookApi.getCookMaterialList(id, h)).getJSONArray("result").toString());
		JSONArray made = call(h -> CookbookApi.getCookProcedureList(me, id, h)).getJSONArray("result");
		for (int i = 0; i < 2; i++) {
			assertEquals(i == 0 ? "切片" : "爆炒", made.getJSONObject(i).getString("details"));
			// Each step's picture was uploaded, so its stored path begins with /upload/.
			assertTrue(made.getJSONObject(i).getString("imageDir").startsWith("/upload/"));
		}
	}

	/** Taps 拍照 in the popup without the camera's permission, agrees to be asked and grants it. */
	private static void grantCameraWhenAsked(AddCookBookActivity add) {
		// Denying first forces the camera tap to go through the permission prompt.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_camera).performClick();
		// Confirms the dialog that comes before the permission request; the request itself is
		// awaited next.
		confirmLatestDialog();
		waitFor(() -> shadowOf(add).getLastRequestedPermission() != null);
		ShadowActivity.PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// The grant is delivered to the activity by hand, with the request code and permissions it
		// asked for.
		add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
	}

	@Test
	public void guestsAreAskedToLogInAndEachMissingPartIsNamed() throws Exception {
		// A guest's tap only brings up the login question.
		shadowOf(newTab()).clickMenuItem(97);
		assertEquals("需要登录才能发布新菜，是否马上登录？",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

		// Built directly so that a guest can still reach the screen's own checks.
		AddCookBookActivity add = Robolectric.buildActivity(AddCookBookActivity.class).setup().get();
		// With nothing filled, one toast lists all ten head fields plus the cover.
		assertEquals("菜谱名称、菜系、工艺、口味、准备时间、制作时间、材料成本、查看积分、卖点、成品图不能为空", save(add));
		fillHead(add, "凉拌菜");
		type(add, R.id.cook_book_tv_prepareTime, "");
		// Clearing one field after fillHead names only that field and the still-missing cover.
		assertEquals("准备时间、成品图不能为空", save(add));
		type(add, R.id.cook_book_tv_prepareTime, "1.5");
		// the cover tapped while nothing has the focus
		add.findViewById(R.id.add_cook_book_iv_complete).performClick();
		choosePhoto(add, true);
		// With the head complete, the checks move to materials, row by row and field by field:
		// name, then amount, then unit.
		assertEquals("第1条材料，材料名没有填写", save(add));
		ListView materials = add.findViewById(R.id.cook_book_list_view_materials);
		View material = row(materials, 0);
		((EditText) material.findViewById(R.id.cook_book_materials_name)).setText("盐");
		assertEquals("第1条材料，数量没有填写", save(add));
		((EditText) material.findViewById(R.id.cook_book_materials_name)).setText("");
		// Clearing the name again brings back the name message, so the checks restart from the
		// first field each time.
		assertEquals("第1条材料，材料名没有填写", save(add));
		((EditText) material.findViewById(R.id.cook_book_materials_name)).setText("盐");
		((EditText) material.findViewById(R.id.cook_book_materials_value)).setText("5");
		assertEquals("第1条材料，单位没有选择", save(add));
		add.findViewById(R.id.cook_book_materials_btn_add).performClick();
		// Adding is refused while row 1 is incomplete; the count stays 1.
		assertEquals(1, materials.getAdapter().getCount());
		((EditText) material.findViewById(R.id.cook_book_materials_unit)).setText("g");
		assertEquals("第1条步骤，没有填写", save(add));
		ListView steps = add.findViewById(R.id.cook_book_list_view_procedures);
		View step = row(steps, 0);
		((EditText) step.findViewById(R.id.cook_book_procedures_ev)).setText("拌匀");
		// A step with text but no picture gets this message, which has a space after the comma.
		assertEquals("第1条步骤， 图片没有上传", save(add));
		((EditText) step.findViewById(R.id.cook_book_procedures_ev)).setText("");
		assertEquals("第1条步骤，没有填写", save(add));
		((EditText) step.findViewById(R.id.cook_book_procedures_ev)).setText("拌匀");
		add.findViewById(R.id.cook_book_procedures_btn_add).performClick();
		// Adding a step is refused too while step 1 has no picture.
		assertEquals(1, steps.getAdapter().getCount());
		step.findViewById(R.id.cook_book_procedures_iv).performClick();
		choosePhoto(add, false);
		// Even with every part filled, the guest's save ends with "数据格式出错，请反馈客服".
		assertEquals("数据格式出错，请反馈客服", save(add));
		// With storage reported as removed, the camera item shows the SD card toast instead of
		// opening the camera.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		add.findViewById(R.id.add_cook_book_iv_complete).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_camera).performClick();
		assertEquals("请确认已经插入SD卡", latestToast());
	}
}
