/*
 * Keeps the up to three chosen pictures in static lists shared across screens. Also decodes a path
 * into a bitmap no larger than 1000 pixels a side, for the publish screen.
 */
package com.bz.lingchu.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 共享的已选图片（最多3张）：相册和拍照加入路径，发布页面解码成bitmap，预览页面删除
 */
public class ImageSelection {
	/**
	 * 已解码的路径数，即bitmaps的长度
	 */
	public static int loadedCount = 0;
	public static List<String> selectedPaths = new ArrayList<String>();
	public static List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	// 读取图片文件，按比例缩小到边长不超过1000像素
	public static Bitmap decodeBitmap(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new FileInputStream(path);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		// Doubles the sample size until both sides fit. A 4000×3000 photo stops at 4, giving
		// 1000×750; a width of 1001 pixels already needs 2.
		int scale = 1;
		while (options.outWidth / scale > 1000 || options.outHeight / scale > 1000) {
			scale *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		in = new FileInputStream(path);
		// The bounds pass consumed the first stream, so a fresh one feeds this decode.
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}
}
