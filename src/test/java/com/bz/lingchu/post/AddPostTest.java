/*
 * Walks the post composer end to end: a guest prompt, login, then AddNewsActivity built from the
 * intent the menu click queued. It checks the validation toasts, adds photos through the camera
 * and album popups, previews and deletes one, and denies and then grants the camera permission. It
 * ends with a failed and a successful upload, and the post's two photos shown in its column.
 * tapPhoto and backToPhotos share the screen controller and the photos grid; each tap ends by
 * pausing and stopping the screen, and the count passed to backToPhotos tracks
 * ImageSelection.selectedPaths.
 */
package com.bz.lingchu.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.bz.lingchu.AppTest;
import com.bz.lingchu.Media;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.AddNewsActivity;
import com.bz.lingchu.activity.PhotoActivity;
import com.bz.lingchu.base.ImageSelection;
import com.bz.lingchu.util.ImageFileUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;

/** Publish a post in a column with photos from the camera and the album, previewed and deleted. */
public class AddPostTest extends AppTest {

	private ActivityController<AddNewsActivity> screen;
	private GridView photos;

	/** Taps the grid's cell at position and, from the popup it opens, the button id (or none). */
	private void tapPhoto(int position, int button) {
		photos.performItemClick(photos.getAdapter().getView(position, null, photos), position, 0);
		// A button of 0 means the tap leads straight to a screen, here the preview, without
		// pressing a popup button.
		if (button != 0) {
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			popup.getContentView().findViewById(button).performClick();
		}
		// The composer is paused and stopped, as when another activity starts over it.
		screen.pause().stop();
	}

	/** Whether the test's JVM holds the file open. */
	private static boolean isOpen(File f) throws IOException {
		// Compares canonical paths of the process's descriptors under /proc/self/fd, so a
		// descriptor's link matches the file's own path. This needs a Linux /proc.
		for (File fd : new File("/proc/self/fd").listFiles())
			if (fd.getCanonicalPath().equals(f.getCanonicalPath()))
				return true;
		return false;
	}

	@Test
	public void aPostWithPhotosFromCameraAndAlbumShowsInItsColumn() throws Exception {
		// mkdirs does nothing when the directory already exists.
		new File(ImageFileUtil.cacheDir).mkdirs(); // the device's /sdcard/lingchu/ (here under a sandbox dir that may be gone)
		PullToRefreshListView list = PostListTest.openNewsTab();
		// As a guest, menu item 97 shows a login dialog instead of the composer.
		shadowOf(PostListTest.main).clickMenuItem(97);
		assertEquals("需要登录才能发布厨话，是否马上登录？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		loginAs("13800000005", "123456");
		shadowOf(PostListTest.main).clickMenuItem(97);
		// The composer is built from the intent that the second menu click queued.
		screen = Robolectric.buildActivity(AddNewsActivity.class, nextIntent()).setup();
		AddNewsActivity add = screen.get();
		photos = add.findViewById(R.id.noScrollgridview);
		add.findViewById(R.id.news_save_button).performClick();
		assertEquals("请输入您现在想说的", latestToast());
		// nanoTime makes the text unique, so the post can be found again in its column.
		String text = "周末做了红烧肉 " + System.nanoTime();
		shadowOf(add).setCurrentFocus(add.findViewById(R.id.news_ev_content)); // typed there
		type(add, R.id.news_ev_content, text);
		add.findViewById(R.id.news_save_button).performClick();
		// Text alone is refused; a column must be chosen too.
		assertEquals("请选择要发布的话题", latestToast());

		// a camera that saved no photo adds none, then a camera photo
		tapPhoto(0, R.id.item_popupwindows_camera);
		// The first camera result comes back with no photo saved, so selectedPaths stays empty.
		backToPhotos(screen, shadowOf(add).getNextStartedActivityForResult().intent, photos, 0);
		waitFor(ImageSelection.selectedPaths::isEmpty);
		tapPhoto(0, R.id.item_popupwindows_camera);
		backToPhotos(screen, cameraShot(add), photos, 1);

		// album: one folder, the cap of three stops the third pick
		Media.album(3);
		tapPhoto(1, R.id.item_popupwindows_Photo);
		Media.pickTwo();
		// Two album picks plus the camera photo give 3.
		backToPhotos(screen, null, photos, 3);
		// the album's sampled decode of a picture leaves it closed
		File picked = new File(ImageSelection.selectedPaths.get(1));
		// Decoding with a sample target of 200 must leave no descriptor open on the file.
		ImageFileUtil.decodeSampledBitmap(picked, 200);
		assertFalse(isOpen(picked));

		// preview the second (an album photo) and delete it; the camera photo stays
		tapPhoto(1, 0);
		PhotoActivity preview = next(PhotoActivity.class);
		preview.findViewById(R.id.photo_bt_del).performClick();
		preview.findViewById(R.id.photo_bt_enter).performClick();
		// After deleting one photo and confirming, 2 remain.
		backToPhotos(screen, null, photos, 2);

		// the camera permission, granted now, keeps the cached copies of the photos picked
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		tapPhoto(2, R.id.item_popupwindows_camera);
		confirmLatestDialog();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// Request code 15 with a granted result is fed to the activity directly; a count that
		// stays at 2 shows that the picked photos are kept.
		add.onRequestPermissionsResult(15, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_GRANTED });
		backToPhotos(screen, null, photos, 2);

		// the column, then an upload that finds a cached photo missing, then one that goes
		RadioGroup columns = add.findViewById(R.id.add_news_column_btGroup);
		// Checks the second column, which is the one the post is later looked for in.
		columns.check(columns.getChildAt(1).getId());
		String first = ImageSelection.selectedPaths.get(1);
		// The cached copy is named after the picked file's name, without directory or extension,
		// plus .JPEG: for /a/b/pic.jpg it is pic.JPEG in cacheDir.
		File cached = new File(ImageFileUtil.cacheDir, first.substring(first.lastIndexOf('/') + 1, first.lastIndexOf('.')) + ".JPEG");
		cached.delete();
		add.findViewById(R.id.news_save_button).performClick();
		// With the cached copy gone, the save stops with this toast; picture(cached) puts a
		// picture back at that path so the next save goes through.
		assertEquals("未找到上传的文件", latestToast());
		picture(cached);
		add.findViewById(R.id.news_save_button).performClick();
		waitFor(add::isFinishing);
		assertEquals("发布成功", latestToast());

		PostListTest.main.findViewById(R.id.news_fragment_layout_column2).performClick();
		// Column 2 matches the second radio button checked above.
		waitFor(() -> PostListTest.contents(list).contains(text));
		ListView lv = list.getRefreshableView();
		GridView shown = PostListTest.row(lv, text).findViewById(R.id.news_item_grid);
		// Two photos remain after the delete, and the row's grid shows both.
		assertEquals(2, shown.getAdapter().getCount());
	}
}
