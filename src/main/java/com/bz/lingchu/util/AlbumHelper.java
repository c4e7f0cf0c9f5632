/*
 * Reads every picture from the device's media store and groups the pictures into folders for the
 * album screens. A first query maps image ids to thumbnail paths. A second query walks the images,
 * files each one under its bucket id in first-seen order, and attaches the thumbnail path when one
 * exists. The singleton keeps the list until a refresh is asked for.
 */
package com.bz.lingchu.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.bz.lingchu.base.ImageBucket;
import com.bz.lingchu.base.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从系统媒体库读取图片，按所在文件夹分组
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver resolver;
	private List<ImageBucket> buckets;

	public static AlbumHelper getInstance() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * Must run before getImagesBucketList, which queries through this resolver.
	 */
	public void init(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * @param refresh 为true时重新查询，否则返回上次的结果
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (buckets != null && !refresh) {
			// Returns the same list object, so changes made to its items, such as isSelected
			// flags, remain visible to later callers.
			return buckets;
		}
		// 缩略图：图片id -> 缩略图路径
		Map<String, String> thumbs = new HashMap<String, String>();
		Cursor cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA }, null, null, null);
		while (cursor != null && cursor.moveToNext()) {
			thumbs.put(cursor.getString(0), cursor.getString(1));
		}
		if (cursor != null) {
			cursor.close();
		}
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null, null);
		while (cursor != null && cursor.moveToNext()) {
			// Grouping by bucket id rather than by name keeps two folders with the same display
			// name apart.
			ImageBucket bucket = map.get(cursor.getString(2));
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = cursor.getString(3);
				map.put(cursor.getString(2), bucket);
			}
			ImageItem item = new ImageItem();
			item.imagePath = cursor.getString(1);
			// null when the image has no thumbnail row; BitmapCache then decodes the source file
			// instead.
			item.thumbnailPath = thumbs.get(cursor.getString(0));
			bucket.imageList.add(item);
		}
		if (cursor != null) {
			cursor.close();
		}
		buckets = new ArrayList<ImageBucket>(map.values());
		return buckets;
	}
}
