/*
 * Exercises the recipe editor under Robolectric against the live CookbookApi. Each test logs in a
 * new cook, publishes a recipe, opens ModifyCookBookActivity from the owner view and checks two
 * things: the toasts the editor shows, and what getCookbookListOfUser, getCookMaterialList and
 * getCookProcedureList return afterwards. editor() or openEditor() must run first, because they
 * set me, own and asked, which mine(), openStep() and the result hand-back rely on. Robolectric
 * only records the activities a screen starts, so every editor or step screen is built from the
 * recorded intent, and its result is delivered back by hand with receiveResult.
 */
package com.bz.lingchu.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.bz.lingchu.AppTest;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.ModifyCookBookActivity;
import com.bz.lingchu.activity.ModifyProceduresActivity;
import com.bz.lingchu.activity.MyCookBookDetailActivity;
import com.bz.lingchu.adapter.EditableMaterialsAdapter;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.bean.Procedures;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Editing one's own recipe in ModifyCookBookActivity (opened by the owner view's 编辑) and ModifyProceduresActivity. */
public class RecipeEditTest extends OwnRecipeTest {

	/**
	 * Id of the logged-in cook; mine() passes it as both the owner and the viewer of the list it
	 * reads.
	 */
	private int me;
	/**
	 * The owner view the editor was started from;
	 * baseInfoIsSavedFieldByFieldAndTheOwnerViewShowsIt hands the editor's result back to it.
	 */
	private MyCookBookDetailActivity own;
	/**
	 * The requests that started the editor and the current step screen; a result must be delivered
	 * under the same intent to reach the screen that asked for it.
	 */
	private ShadowActivity.IntentForResult asked, stepAsked;

	/** A new cook's recipe "番茄炒蛋" (materials 鸡蛋, 番茄; steps 切块, 翻炒), opened in the editor from its owner view. */
	private ModifyCookBookActivity editor() throws Exception {
		me = newLogin().getId();
		publish(me, "番茄炒蛋");
		return openEditor();
	}

	/** The newest recipe of the cook me, opened in the editor from its owner view. */
	private ModifyCookBookActivity openEditor() {
		own = openRow(me, 1, MyCookBookDetailActivity.class);
		shadowOf(own).clickMenuItem(97);
		// Takes the request the menu tap recorded, so the editor built next gets exactly the
		// extras the owner view put in.
		asked = shadowOf(own).getNextStartedActivityForResult();
		return Robolectric.buildActivity(ModifyCookBookActivity.class, asked.intent).setup().get();
	}

	/** Taps step i of the editor's list: ModifyProceduresActivity opens for it. */
	private ModifyProceduresActivity openStep(ModifyCookBookActivity e, ListView steps, int i) {
		// The tap goes to the row's edit area, not to the row itself, because that area is what
		// starts the step screen.
		row(steps, i).findViewById(R.id.cook_book_procedures_edit_area_ly).performClick();
		// stepAsked is overwritten on every call, so each step screen's result has to be handed
		// back before the next openStep.
		stepAsked = shadowOf(e).getNextStartedActivityForResult();
		return Robolectric.buildActivity(ModifyProceduresActivity.class, stepAsked.intent).setup().get();
	}

	private JSONObject mine(int i) throws Exception {
		// Reads the first page of up to 20 of the cook's recipes; the tests treat index 0 as the
		// newest, so after a copy is published, mine(0) is the copy and mine(1) the original.
		return call(h -> CookbookApi.getCookbookListOfUser(me, me, 20, 0, h)).getJSONArray("result").getJSONObject(i);
	}

	/**
	 * Unlike Runnable, this lets the lambdas passed to toastAfter throw checked exceptions.
	 */
	interface Step {
		void run() throws Exception;
	}

	private static String toastAfter(Step r) throws Exception {
		// Resetting first means the count check below can only be met by a toast shown during r,
		// not by one left over from an earlier step.
		ShadowToast.reset();
		r.run();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		return latestToast();
	}

	/** Taps a field, types the value in the input dialog and confirms it; the field shows the value once saved. */
	private static void input(Activity e, int field, int view, String value) throws Exception {
		// The tap opens an AlertDialog whose view is a single EditText; the cast assumes the
		// latest dialog is that one.
		e.findViewById(field).performClick();
		((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText(value);
		// Confirming the dialog is the step that saves, so the field is checked only after the
		// "修改成功" toast.
		assertEquals("修改成功", toastAfter(AppTest::confirmLatestDialog));
		assertEquals(value, text(e.findViewById(android.R.id.content), view));
	}

	@Test
	public void baseInfoIsSavedFieldByFieldAndTheOwnerViewShowsIt() throws Exception {
		ModifyCookBookActivity e = editor();
		input(e, R.id.cook_book_ly_cookName, R.id.cook_book_ev_cookName, "西红柿炒蛋");
		input(e, R.id.cook_book_ly_cookTime, R.id.cook_book_tv__cookTime, "25");
		input(e, R.id.cook_book_ly_prepareTime, R.id.cook_book_tv_prepareTime, "12.5");
		input(e, R.id.cook_book_ev_sellingPoints, R.id.cook_book_ev_sellingPoints, "家常下饭");
		// The chosen label is awaited rather than asserted at once; index 2 here and 5 below must
		// give "粤菜" and "其他".
		pickAttribute(e, R.id.cook_book_ly_cookStyle, 2);
		waitFor(() -> "粤菜".equals(text(e.findViewById(android.R.id.content), R.id.cook_book_tv_cookStyle)));
		pickAttribute(e, R.id.cook_book_ly_taste, 5);
		waitFor(() -> "其他".equals(text(e.findViewById(android.R.id.content), R.id.cook_book_tv_taste)));
		// Leaving through the home item finishes the editor; its result code and intent are then
		// handed to the owner view, which must show the new name, style and time.
		shadowOf(e).clickMenuItem(android.R.id.home);
		shadowOf(own).receiveResult(asked.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertEquals("西红柿炒蛋", text(own.findViewById(android.R.id.content), R.id.procedures_detail_cook_name));
		assertEquals("粤菜", text(own.findViewById(android.R.id.content), R.id.procedures_detail_cook_style));
		assertEquals("25", text(own.findViewById(android.R.id.content), R.id.procedures_detail_cooking_time));
		JSONObject saved = mine(0);
		// All six saved fields are compared in one string; cookingMethod "炒" was never edited here
		// and is expected unchanged, and the cook time typed as "25" is read back as the number
		// 25.
		assertEquals("西红柿炒蛋 粤菜 炒 其他 25 家常下饭", saved.getString("cookName") + " " + saved.getString("cookStyle") + " "
				+ saved.getString("cookingMethod") + " " + saved.getString("taste") + " " + saved.getInt("cookingTime") + " "
				+ saved.getString("sellingPoints"));
	}

	/** Chooses 相册 in the popup shown last; the picked picture cannot be read (its file is gone). */
	private static void pickUnreadable(Activity a) throws Exception {
		// Taps the album item of the popup that the preceding cover or step tap opened.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
		// Creating a temp file and deleting it yields a path that surely does not exist, so the
		// returned picture cannot be opened.
		File gone = File.createTempFile("pic", ".jpg");
		gone.delete();
		// Delivered as if the picker returned RESULT_OK with the address of that missing file.
		shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
	}

	/** The platform's getBitmap, which reads the picture through the resolver (Robolectric's makes one up for any address). */
	@Implements(MediaStore.Images.Media.class)
	public static class ReadingMedia {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
			// openInputStream throws FileNotFoundException for a missing file, so the app sees the
			// failure instead of getting a made-up bitmap; the stream is closed after decoding.
			try (InputStream in = cr.openInputStream(uri)) {
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	/**
	 * ReadingMedia applies only to tests that name it in their Config.
	 */
	@Test
	@Config(shadows = ReadingMedia.class)
	public void coverIsReplacedFromTheAlbumAndFromTheCamera() throws Exception {
		ModifyCookBookActivity e = editor();
		String before = mine(0).getJSONArray("productImageDir").getString(0);
		// The album runs first and the camera second; each must store a cover different from the
		// one before it, so before advances after every pass.
		for (boolean camera : new boolean[] {false, true}) {
			e.findViewById(R.id.add_cook_book_iv_complete_modify).performClick();
			assertEquals("修改成功", toastAfter(() -> choosePhoto(e, camera)));
			String now = mine(0).getJSONArray("productImageDir").getString(0);
			assertNotEquals(before, now);
			before = now;
		}
		// a picture that cannot be read leaves the cover
		e.findViewById(R.id.add_cook_book_iv_complete_modify).performClick();
		// The unreadable pick shows "出错了" and the stored cover must stay as the camera pass left
		// it.
		assertEquals("出错了", toastAfter(() -> pickUnreadable(e)));
		assertEquals(before, mine(0).getJSONArray("productImageDir").getString(0));
	}

	@Test
	public void materialsAreSavedOnceEveryRowIsComplete() throws Exception {
		ModifyCookBookActivity e = editor();
		ListView list = e.findViewById(R.id.cook_book_list_view_materials);
		// Waits for the two materials loaded from the server before editing row 1 (番茄), whose
		// amount becomes 400.
		waitFor(() -> list.getAdapter().getCount() == 2);
		((EditText) row(list, 1).findViewById(R.id.cook_book_materials_value)).setText("400");
		// a name cleared to nothing counts as not filled in
		EditText egg = row(list, 0).findViewById(R.id.cook_book_materials_name);
		egg.setText("");
		assertEquals("第1条材料，材料名没有填写", toastAfter(() -> e.findViewById(R.id.cook_book_materials_btn_confirm).performClick()));
		egg.setText("鸡蛋");
		// Two taps give only one new row: the count check shows that the second tap adds nothing
		// while the new row is still blank.
		e.findViewById(R.id.cook_book_materials_btn_add).performClick();
		e.findViewById(R.id.cook_book_materials_btn_add).performClick();
		assertEquals(3, list.getAdapter().getCount());
		android.view.View added = row(list, 2);
		String[] typed = {"葱", "1", "根"};
		int[] fields = {R.id.cook_book_materials_name, R.id.cook_book_materials_value, R.id.cook_book_materials_unit};
		String[] missing = {"第3条材料，材料名没有填写", "第3条材料，数量没有填写", "第3条材料，单位没有选择"};
		// Each confirm names the first missing field of row 3, in the order name, amount, unit;
		// that field is then filled, so the fourth confirm saves.
		for (int i = 0; i < 3; i++) {
			assertEquals(missing[i], toastAfter(() -> e.findViewById(R.id.cook_book_materials_btn_confirm).performClick()));
			((EditText) added.findViewById(fields[i])).setText(typed[i]);
		}
		assertEquals("修改成功", toastAfter(() -> e.findViewById(R.id.cook_book_materials_btn_confirm).performClick()));
		int id = mine(0).getInt("id");
		// The saved list keeps the row order, 鸡蛋 keeps the amount 2 and unit 个 it was published
		// with, and amounts come back as numbers.
		assertEquals("[{\"materialName\":\"鸡蛋\",\"materialValue\":2,\"unit\":\"个\"},{\"materialName\":\"番茄\",\"materialValue\":400,\"unit\":\"g\"},"
				+ "{\"materialName\":\"葱\",\"materialValue\":1,\"unit\":\"根\"}]",
				call(h -> CookbookApi.getCookMaterialList(id, h)).getJSONArray("result").toString());
	}

	@Test
	@Config(shadows = ReadingMedia.class)
	public void stepsAreAddedEditedAndDeleted() throws Exception {
		ModifyCookBookActivity e = editor();
		ListView steps = e.findViewById(R.id.cook_book_list_view_procedures);
		waitFor(() -> steps.getAdapter().getCount() == 2);
		// The first tap adds a blank third step; the second is refused because that step is still
		// blank.
		e.findViewById(R.id.cook_book_procedures_btn_add).performClick();
		assertEquals("请填写第3条步骤", toastAfter(() -> e.findViewById(R.id.cook_book_procedures_btn_add).performClick()));
		ModifyProceduresActivity p = openStep(e, steps, 2);
		p.findViewById(R.id.cook_book_procedures_iv).performClick();
		// An unreadable picture gives "出错了" and leaves the step without a picture, so the next
		// save is refused for it.
		assertEquals("出错了", toastAfter(() -> pickUnreadable(p)));
		assertEquals("请添加步骤图片", toastAfter(() -> shadowOf(p).clickMenuItem(97)));
		p.findViewById(R.id.cook_book_procedures_iv).performClick();
		choosePhoto(p, false);
		// With a picture but no text, the step screen asks for the explanation instead.
		assertEquals("请填写步骤说明", toastAfter(() -> shadowOf(p).clickMenuItem(97)));
		type(p, R.id.cook_book_procedures_ev, "装盘");
		assertEquals("修改成功", toastAfter(() -> shadowOf(p).clickMenuItem(97)));
		// Only the result code is handed back; the editor then shows the new text in row 2.
		shadowOf(e).receiveResult(stepAsked.intent, shadowOf(p).getResultCode(), null);
		waitFor(() -> "装盘".equals(text(row(steps, 2), R.id.cook_book_procedures_ev)));

		ModifyProceduresActivity first = openStep(e, steps, 0);
		type(first, R.id.cook_book_procedures_ev, "切成小块");
		first.findViewById(R.id.cook_book_procedures_iv).performClick();
		// The first step is edited with both new text and a camera picture before it is saved.
		choosePhoto(first, true);
		assertEquals("修改成功", toastAfter(() -> shadowOf(first).clickMenuItem(97)));
		shadowOf(e).receiveResult(stepAsked.intent, shadowOf(first).getResultCode(), null);
		waitFor(() -> "切成小块".equals(text(row(steps, 0), R.id.cook_book_procedures_ev)));

		// Deleting a saved step (row 1, 翻炒) is sent at once and answers with its own toast.
		assertEquals("修改成功", toastAfter(() -> row(steps, 1).findViewById(R.id.cook_book_procedures_iv_delete).performClick()));
		e.findViewById(R.id.cook_book_procedures_btn_add).performClick();
		// A blank step just added is removed without a toast; the count then returns to 2.
		row(steps, 2).findViewById(R.id.cook_book_procedures_iv_delete).performClick();
		assertEquals(2, steps.getAdapter().getCount());
		JSONArray saved = call(h -> CookbookApi.getCookProcedureList(me, mine(0).getInt("id"), h)).getJSONArray("result");
		assertEquals(2, saved.length());
		// The server keeps two steps, in order: the edited first one and the added 装盘.
		assertEquals("切成小块 装盘", saved.getJSONObject(0).getString("details") + " " + saved.getJSONObject(1).getString("details"));
	}

	@Test
	public void aRecipeWithoutMaterialsOrStepsGetsItsFirstOfEach() throws Exception {
		me = newLogin().getId();
		publishBare(me, "清蒸鱼", photo());
		ModifyCookBookActivity e = openEditor();
		ListView list = e.findViewById(R.id.cook_book_list_view_materials);
		// Acts only once the adapter's materials field is set and something has been logged under
		// the "步骤清单" tag, so neither load can overwrite the typing below.
		waitFor(() -> ((EditableMaterialsAdapter) list.getAdapter()).materials != null && !ShadowLog.getLogsForTag("步骤清单").isEmpty());
		// the blank row shown from the start takes the first material
		android.view.View blank = row(list, 0);
		((EditText) blank.findViewById(R.id.cook_book_materials_name)).setText("鲈鱼");
		((EditText) blank.findViewById(R.id.cook_book_materials_value)).setText("1");
		((EditText) blank.findViewById(R.id.cook_book_materials_unit)).setText("条");
		assertEquals("修改成功", toastAfter(() -> e.findViewById(R.id.cook_book_materials_btn_confirm).performClick()));
		int id = mine(0).getInt("id");
		assertEquals("[{\"materialName\":\"鲈鱼\",\"materialValue\":1,\"unit\":\"条\"}]",
				call(h -> CookbookApi.getCookMaterialList(id, h)).getJSONArray("result").toString());
		// 添加 gives step 1; a new step whose picture is on the device is created with it
		ListView steps = e.findViewById(R.id.cook_book_list_view_procedures);
		// With no steps, one tap on 添加 gives exactly one step, and its screen is titled 步骤1.
		e.findViewById(R.id.cook_book_procedures_btn_add).performClick();
		assertEquals(1, steps.getAdapter().getCount());
		assertEquals("步骤1", text(openStep(e, steps, 0), R.id.toolbar_title));
		String pic = photo().getPath();
		// Built straight from an intent carrying a Procedures and the recipe id, not from the
		// editor's list, so the picture comes from a path on the device.
		Intent step = new Intent().putExtra("procedures", new Procedures(-1, "装盘", pic, pic, 1)).putExtra("cookbookid", id);
		ModifyProceduresActivity p = Robolectric.buildActivity(ModifyProceduresActivity.class, step).setup().get();
		assertEquals("修改成功", toastAfter(() -> shadowOf(p).clickMenuItem(97)));
		JSONObject saved = call(h -> CookbookApi.getCookProcedureList(me, id, h)).getJSONArray("result").getJSONObject(0);
		assertEquals("装盘", saved.getString("details"));
		assertNotEquals("", saved.getString("imageDir"));
	}

	@Test
	public void saveInTheEditorPublishesACopyOnceACoverIsPicked() throws Exception {
		ModifyCookBookActivity e = editor();
		ListView steps = e.findViewById(R.id.cook_book_list_view_procedures);
		waitFor(() -> steps.getAdapter().getCount() == 2);
		// Without a new cover, saving is refused before anything else is checked.
		assertEquals("成品图不能为空", toastAfter(() -> e.findViewById(R.id.cook_book_save_button).performClick()));
		e.findViewById(R.id.add_cook_book_iv_complete_modify).performClick();
		assertEquals("修改成功", toastAfter(() -> choosePhoto(e, true)));
		e.findViewById(R.id.cook_book_procedures_btn_add).performClick();
		// A blank third step blocks the save; deleting it lets the save go through.
		assertEquals("请填写第3条步骤", toastAfter(() -> e.findViewById(R.id.cook_book_save_button).performClick()));
		row(steps, 2).findViewById(R.id.cook_book_procedures_iv_delete).performClick();
		// A successful save shows "上传成功" and finishes the editor.
		assertEquals("上传成功", toastAfter(() -> e.findViewById(R.id.cook_book_save_button).performClick()));
		assertEquals(true, e.isFinishing());
		// Both recipes now carry the same name: the copy at index 0 and the original at index 1.
		assertEquals("番茄炒蛋 番茄炒蛋", mine(0).getString("cookName") + " " + mine(1).getString("cookName"));
		int copy = mine(0).getInt("id");
		// The copy gets the two materials of the recipe it was made from.
		assertEquals(2, call(h -> CookbookApi.getCookMaterialList(copy, h)).getJSONArray("result").length());
	}
}
