/*
 * Loads album thumbnails off the UI thread and keeps them in soft references keyed by source path.
 * displayBitmap answers from the cache at once when it can. Otherwise it clears the view, decodes
 * on a pool of two threads shared by all instances, and posts the result to the main looper, where
 * it is cached and handed to the callback.
 */
package com.bz.lingchu.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bz.lingchu.util.ImageFileUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程加载相册缩略图并缓存，加载完成后在UI线程回调
 */
public class BitmapCache {
	/**
	 * Read in displayBitmap and written only in posted runnables, so it stays on the main thread
	 * as long as displayBitmap is called there.
	 */
	private final Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);

	/**
	 * 有缩略图时用缩略图，否则缩小原图。回调的params[0]为sourcePath
	 */
	public void displayBitmap(final ImageView iv, final String thumbPath, final String sourcePath,
			final ImageCallback callback) {
		SoftReference<Bitmap> ref = cache.get(sourcePath);
		if (ref != null && ref.get() != null) {
			callback.onImageLoaded(iv, ref.get(), sourcePath);
			return;
		}
		iv.setImageBitmap(null);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = thumbPath != null && new File(thumbPath).exists()
						? BitmapFactory.decodeFile(thumbPath) : ImageFileUtil.decodeSampledBitmap(new File(sourcePath), 200);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A failed decode is not cached, so the next request tries again; the
						// callback still gets null.
						if (bitmap != null) {
							cache.put(sourcePath, new SoftReference<Bitmap>(bitmap));
						}
						callback.onImageLoaded(iv, bitmap, sourcePath);
					}
				});
			}
		});
	}

	public interface ImageCallback {
		public void onImageLoaded(ImageView view, Bitmap bitmap, Object... params);
	}
}
