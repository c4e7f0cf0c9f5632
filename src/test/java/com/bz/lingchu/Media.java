package com.bz.lingchu;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.bz.lingchu.activity.ImageGridActivity;
import com.bz.lingchu.activity.PhotoAlbumActivity;
import com.bz.lingchu.util.AlbumHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The device's media store, as AlbumHelper queries it: the image rows inserted into it. */
public class Media extends ContentProvider {
	/**
	 * Rows in insertion order; query gives the row at index i the id i+1, and insert returns a uri
	 * ending in the new size, so the two agree.
	 */
	public final List<ContentValues> images = new ArrayList<>();

	/** A media store of n pictures in one folder, as AlbumHelper reads it now (it keeps the first list it reads). */
	public static Media album(int n) throws Exception {
		// Registering under MediaStore.AUTHORITY routes the app's content resolver calls for media
		// uris to this instance.
		Media media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
		for (int i = 0; i < n; i++) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, AppTest.picture(new File(dir, "pic" + i + ".jpg")).getPath());
			// Every row shares the same bucket id and display name, so all n pictures fall into a
			// single folder.
			v.put(MediaStore.Images.Media.BUCKET_ID, "7");
			v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "相机");
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
		AlbumHelper.getInstance().init(RuntimeEnvironment.getApplication());
		// Reads the list right after the inserts; since AlbumHelper keeps the first list it reads,
		// reading earlier would leave it without these pictures.
		AlbumHelper.getInstance().getImagesBucketList(true);
		return media;
	}

	/** In the album the app opened: its first folder, three pictures tapped there (the cap of three stops the third), then 完成. */
	public static void pickTwo() {
		GridView buckets = AppTest.next(PhotoAlbumActivity.class).findViewById(R.id.gridview);
		// Taps the first folder, which is the only one album(n) creates.
		buckets.performItemClick(buckets.getAdapter().getView(0, null, buckets), 0, 0);
		ImageGridActivity pick = AppTest.next(ImageGridActivity.class);
		GridView grid = pick.findViewById(R.id.gridview);
		for (int i = 0; i < 3; i++)
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.image).performClick();
		AppTest.waitFor(() -> "最多选择3张图片".equals(AppTest.latestToast()));
		// Three taps, yet the button counts two and the cap toast has shown.
		assertEquals("完成(2)", AppTest.text(pick, R.id.bt));
		pick.findViewById(R.id.bt).performClick();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(columns);
		// The uri test sits in the loop condition, so any other uri yields an empty cursor that
		// still has the requested columns.
		for (int i = 0; uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && i < images.size(); i++) {
			Object[] row = new Object[columns.length];
			for (int k = 0; k < columns.length; k++)
				row[k] = k == 0 ? (Object) (i + 1) : images.get(i).get(columns[k]);
			c.addRow(row);
		}
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		images.add(values);
		// The third insert, for example, returns the given uri with "/3" appended.
		return Uri.withAppendedPath(uri, "" + images.size());
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String where, String[] args) {
		// Rows are never removed or changed, so delete and update report 0 rows affected.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] args) {
		return 0;
	}
}
