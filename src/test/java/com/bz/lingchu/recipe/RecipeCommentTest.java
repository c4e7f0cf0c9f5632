/*
 * Covers the comment form reached from a recipe's detail, votes on comments, and a comment's
 * photos full screen. openForm logs in, opens the detail on a comment tag, clicks the comment
 * button and builds CookBookCommentActivity from the started intent. It stores the controller, the
 * activity and the photo grid in fields, so it must run before add, camera, tapPhoto, save, type
 * or send. Photos are added through the grid's last tile and a popup, with the form paused and
 * stopped as if covered, and brought back by backToPhotos. send fills ratings and text, saves,
 * passes the result to the detail and waits for the new row.
 */
package com.bz.lingchu.recipe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.bz.lingchu.Media;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.CookBookCommentActivity;
import com.bz.lingchu.activity.CookBookDetailActivity;
import com.bz.lingchu.activity.PhotoActivity;
import com.bz.lingchu.activity.PostDetailPhotoActivity;
import com.bz.lingchu.util.ImageFileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Commenting on a recipe with photos, approving comments, a comment's photos full screen. */
public class RecipeCommentTest extends RecipeJobs {

	/**
	 * Set by openForm; drives the form's lifecycle while photos are picked.
	 */
	private ActivityController<CookBookCommentActivity> form;
	private CookBookCommentActivity comment;
	private GridView photos;

	/** On the detail, checks comment tag tab and waits for that tag's comments. */
	private static void tab(CookBookDetailActivity d, int tab) {
		// Tag 0 is what the detail shows on open, so only other tags click a radio button; the
		// wait is for a new adapter object, not new rows.
		ListView list = d.findViewById(R.id.procedures_detail_list_view_comment);
		waitFor(() -> list.getAdapter() != null);
		Adapter shown = list.getAdapter();
		if (tab > 0) {
			((RadioGroup) d.findViewById(R.id.procedures_detail_btGroup)).getChildAt(tab).performClick();
			waitFor(() -> list.getAdapter() != shown);
		}
	}

	/** Opens the comment form from the recipe's detail on tag tab, logged in as 赵评委. */
	private CookBookDetailActivity openForm(String recipe, int tab) {
		loginAs("13800000004", "123456");
		CookBookDetailActivity d = detail(recipe);
		tab(d, tab);
		d.findViewById(R.id.procedures_detail_btn_comment).performClick();
		Intent[] started = new Intent[1];
		// A one-element array holds the intent because a lambda can only assign into an
		// effectively final holder.
		waitFor(() -> (started[0] = nextIntent()) != null);
		// Built from the detail's intent, so the form receives whatever extras the detail passed.
		form = Robolectric.buildActivity(CookBookCommentActivity.class, started[0]).setup();
		comment = form.get();
		photos = comment.findViewById(R.id.noScrollgridview);
		new File(ImageFileUtil.cacheDir).mkdirs();
		return d;
	}

	private void tapPhoto(int i) {
		// The tapped view comes from getView, with id 0.
		photos.performItemClick(photos.getAdapter().getView(i, null, photos), i, 0);
	}

	/** Taps the add tile and picks 拍照 or 从相册选择 in the popup. */
	private void add(int button) {
		// The add tile is always the last grid item, at getCount() - 1.
		tapPhoto(photos.getAdapter().getCount() - 1);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		// Pausing and stopping matches the form being covered by the camera or album screen.
		form.pause().stop();
	}

	/** A shot with the camera, to the file the form asked for. */
	private Intent camera() throws Exception {
		add(R.id.item_popupwindows_camera);
		return cameraShot(comment);
	}

	private String save() {
		comment.findViewById(R.id.procedures_comment_btn_save).performClick();
		// Returns the toast left by the click, which says why the form was refused, if it was.
		return latestToast();
	}

	private void type(int tab) {
		((RadioGroup) comment.findViewById(R.id.procedures_comment_btGroup)).getChildAt(tab).performClick();
	}

	/** Fills the form and sends it; the detail is told to reload and shows the tag's comments. */
	private ListView send(CookBookDetailActivity d, String text) {
		((RatingBar) comment.findViewById(R.id.procedures_comment_rb_score)).setRating(4);
		((RatingBar) comment.findViewById(R.id.procedures_comment_rb_stability)).setRating(5);
		// Ratings of 4 and 5 plus the text fill every field type 0 needs.
		type(comment, R.id.procedures_comment_ev_content, text);
		save();
		// Saving finishes the form only on success.
		waitFor(() -> comment.isFinishing());
		assertEquals("点评成功", latestToast());
		// The detail gets the form's result code and data as from a finished child, which is what
		// makes it reload.
		shadowOf(d).receiveResult(comment.getIntent(), shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
		ListView list = d.findViewById(R.id.procedures_detail_list_view_comment);
		row(list, text);
		return list;
	}

	@Test
	public void commentWithRatingsTypeAndPhotosFromCameraAndAlbum() throws Exception {
		// Media.album must hold three images before the album pick below.
		assertEquals(3, Media.album(3).images.size());

		CookBookDetailActivity d = openForm("白切鸡", 1);
		assertEquals("总评分、稳定度、评论内容不能为空", save());
		// Type 1 also needs pictures, so the refusal then adds 图片.
		type(1);
		assertEquals("总评分、稳定度、评论内容、图片不能为空", save());
		// a shot the camera did not save is left out, and the photos after it still show
		add(R.id.item_popupwindows_camera);
		// The camera request's own intent comes back without a saved shot, so the grid still holds
		// 0 photos.
		backToPhotos(form, shadowOf(comment).getNextStartedActivityForResult().intent, photos, 0);
		// A real shot adds the first photo.
		backToPhotos(form, camera(), photos, 1);
		add(R.id.item_popupwindows_Photo);
		// Two album picks make three photos, the most the grid takes.
		Media.pickTwo();
		backToPhotos(form, null, photos, 3);
		// three photos: the add tile is hidden
		assertEquals(View.GONE, photos.getAdapter().getView(3, null, photos).findViewById(R.id.item_grida_image).getVisibility());
		// Photo 0 opens its preview; deleting it there leaves two pages.
		tapPhoto(0);
		form.pause().stop();
		PhotoActivity preview = next(PhotoActivity.class);
		preview.findViewById(R.id.photo_bt_del).performClick();
		assertEquals(2, ((ViewPager) preview.findViewById(R.id.viewpager)).getAdapter().getCount());
		preview.findViewById(R.id.photo_bt_enter).performClick();
		// Leaving the preview with enter returns to a grid of two photos.
		backToPhotos(form, null, photos, 2);
		ListView list = send(d, "皮爽肉滑，照着做成功了");
		// The sent comment shows both remaining photos under its row.
		assertEquals(2, photos(list, "皮爽肉滑，照着做成功了"));
	}

	@Test
	public void aPlainCommentSendsNoPhotosPickedForAnotherType() throws Exception {
		CookBookDetailActivity d = openForm("白切鸡", 0);
		// A camera photo is added while type 2 is checked; switching to type 0 must leave it out
		// of what is sent, as the 0 below shows.
		type(2);
		backToPhotos(form, camera(), photos, 1);
		type(0);
		ListView list = send(d, "简单好做");
		assertEquals(0, photos(list, "简单好做"));
	}

	/** The row of the comment with that text, once the list shows it. */
	private static View row(ListView list, String text) {
		// Finds the row index among all content texts, then builds that row afresh from the
		// adapter.
		waitFor(() -> texts(list, R.id.procedures_detail_comment_tv_content).contains(text));
		return list.getAdapter().getView(texts(list, R.id.procedures_detail_comment_tv_content).indexOf(text), null, list);
	}

	private static int photos(ListView list, String text) {
		return ((GridView) row(list, text).findViewById(R.id.procedures_detail_comment_grid)).getAdapter().getCount();
	}

	private static int count(View row, int id) {
		// Counts are shown as text and parsed; non-numeric text fails here.
		return Integer.parseInt(text(row, id));
	}

	@Test
	public void approveAndDisapproveCommentsOnceEach() throws Exception {
		loginAs("13800000005", "123456");
		CookBookDetailActivity d = detail("剁椒鱼头");
		ListView list = d.findViewById(R.id.procedures_detail_list_view_comment);
		View row = row(list, "鱼头很嫩，剁椒香！");
		int yes = count(row, R.id.procedures_detail_comment_tv_approvalTotal);
		// The first vote, on the count text, raises approvals by one; the second, on the icon, is
		// refused with a toast and the count stays.
		row.findViewById(R.id.procedures_detail_comment_tv_approvalTotal).performClick();
		waitFor(() -> count(row, R.id.procedures_detail_comment_tv_approvalTotal) == yes + 1);
		row.findViewById(R.id.procedures_detail_comment_iv_approvalTotal).performClick();
		waitFor(() -> "您已经评价过这条点评".equals(latestToast()));
		assertEquals(yes + 1, count(row, R.id.procedures_detail_comment_tv_approvalTotal));
		// On tag 1 another comment can still be disapproved once, raising its own count by one.
		tab(d, 1);
		View other = row(list, "照着做了一次，成功");
		int no = count(other, R.id.procedures_detail_comment_tv_disapprovalTotal);
		other.findViewById(R.id.procedures_detail_comment_iv_disapprovalTotal).performClick();
		waitFor(() -> count(other, R.id.procedures_detail_comment_tv_disapprovalTotal) == no + 1);
	}

	@Test
	public void aCommentsPhotosOpenFullScreen() {
		CookBookDetailActivity d = detail("红烧肉");
		tab(d, 2);
		ListView list = d.findViewById(R.id.procedures_detail_list_view_comment);
		GridView grid = row(list, "已加入店里菜单").findViewById(R.id.procedures_detail_comment_grid);
		// Tapping grid item 1 must open the full-screen pager on page 1 of 2.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		PostDetailPhotoActivity photo = next(PostDetailPhotoActivity.class);
		ViewPager pager = photo.findViewById(R.id.post_detail_photo_view_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// the page shows the photo from the backend, no longer the placeholder
		ImageView page = (ImageView) pager.getAdapter().instantiateItem(pager, 1);
		waitFor(() -> page.getDrawable() != null && shadowOf(page.getDrawable()).getCreatedFromResId() != R.drawable.u15);
	}
}
