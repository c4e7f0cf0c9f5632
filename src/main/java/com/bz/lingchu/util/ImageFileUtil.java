/*
 * Manages an image folder named lingchu under external storage. It decodes image files downsampled
 * to limit memory, saves bitmaps as JPEG, and deletes single files or the folder's contents.
 * decodeSampledBitmap reads each file twice: first only for its size, to pick a power-of-two
 * sample size, and then for the pixels. saveBitmap calls fileExists and createDir with an empty
 * name, which makes both refer to cacheDir itself.
 */
package com.bz.lingchu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileUtil {
	/**
	 * The path ends with a slash, so file names are appended directly to it.
	 */
	public static String cacheDir = Environment.getExternalStorageDirectory() + "/lingchu/";

	// 从本地缓存或者sd中获取图片
	public static Bitmap decodeSampledBitmap(File iconFile) {
		return decodeSampledBitmap(iconFile, 70);
	}

	// 按比例缩小，两边都不小于size像素
	public static Bitmap decodeSampledBitmap(File iconFile, int size) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixel
			// memory is allocated.
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(iconFile);
			BitmapFactory.decodeStream(in, null, o);
			in.close();
			int scale = 1;
			// Doubles the sample size while half the size still covers size x size. For example, with
			// 70, 500x300 gives scale 2, then 4 (125x75), then stops because 62 is below 70.
			while (o.outWidth / scale / 2 >= size && o.outHeight / scale / 2 >= size) {
				scale *= 2;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			in = new FileInputStream(iconFile);
			bitmap = BitmapFactory.decodeStream(in, null, o2);
			in.close();
		} catch (IOException e) {
		}
		// Returns null when the file cannot be opened or read, because the IOException is
		// swallowed. It is also null when BitmapFactory cannot decode the data.
		return bitmap;
	}

	// 创建文件夹
	public static File createDir(String dirName) throws IOException {
		File dir = new File(cacheDir + dirName);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			System.out.println("createSDDir:" + dir.getAbsolutePath());
			// mkdir creates only the last folder, so a nested dirName needs its parent to exist
			// already. The File is returned whether or not it was created.
			System.out.println("createSDDir:" + dir.mkdir());
		}
		return dir;
	}

	// 清缓存
	public static void clearCache() {
		File dir = new File(cacheDir);
		if (dir == null || !dir.exists() || !dir.isDirectory())
			return;
		if (dir.listFiles() != null) {
			if (dir.length() == 0) {
				return;
			} else {
				// Files are deleted and subfolders are removed recursively, but cacheDir itself is
				// kept in this branch.
				for (File file : dir.listFiles()) {
					if (file.isFile())
						file.delete(); // 删除所有文件
					else if (file.isDirectory())
						deleteDir(file); // 递规的方式删除文件夹
				}
			}
		} else {
			dir.delete();// 删除目录本身
		}
	}

	// 递归删除文件夹及其内容
	private static void deleteDir(File dir) {
		// Children are deleted first because File.delete removes a folder only when it is empty.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File child : files) {
				if (child.isDirectory())
					deleteDir(child);
				else
					child.delete();
			}
		}
		dir.delete();
	}

	// 文件存储
	public static void saveBitmap(Bitmap bitmap, String name) {
		Log.e("", "保存图片");
		try {
			if (!fileExists("")) {
				createDir("");
			}
			// Any existing file with the same name is deleted first, and the bitmap is then
			// written at JPEG quality 90.
			File file = new File(cacheDir, name + ".JPEG");
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();

			Log.e("", "已经保存");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static boolean fileExists(String fileName) {
		File dir = new File(cacheDir + fileName);
		return dir.exists();
	}

	// 删除文件
	public static void deleteFile(String fileName) {
		// fileName is appended to cacheDir. Only a regular file is deleted, and a folder is left
		// in place.
		File dir = new File(cacheDir + fileName);
		if (dir.isFile())
			dir.delete();
	}
}
