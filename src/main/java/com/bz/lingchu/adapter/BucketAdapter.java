/*
 * Lists the photo album's folders, each row showing a cover, the folder name and its picture
 * count. Covers come from BitmapCache. Each row's ImageView is tagged with its cover's source path
 * before loading, and the callback draws the bitmap only if the tag still matches, since a
 * recycled row may by then show another folder.
 */
package com.bz.lingchu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bz.lingchu.R;
import com.bz.lingchu.activity.PhotoAlbumActivity;
import com.bz.lingchu.base.BitmapCache;
import com.bz.lingchu.base.ImageBucket;
import com.bz.lingchu.base.ImageItem;

import java.util.List;

/** 相册文件夹列表的适配器：显示封面、文件夹名和图片数 */
public class BucketAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ImageBucket> buckets;
	/**
	 * One cache per adapter, so covers decoded once are reused while the list scrolls.
	 */
	private BitmapCache bitmapCache = new BitmapCache();

	// 封面只在该控件仍对应同一张图片时显示，读取失败时显示默认图
	private BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void onImageLoaded(ImageView view, Bitmap bitmap, Object... params) {
			// params[0] is the source path that BitmapCache passes back. On a cache hit this runs
			// before displayBitmap returns.
			if (params[0].equals(view.getTag())) {
				view.setImageBitmap(bitmap != null ? bitmap : PhotoAlbumActivity.placeholderBitmap);
			}
		}
	};

	public BucketAdapter(Context context, List<ImageBucket> buckets) {
		inflater = LayoutInflater.from(context);
		this.buckets = buckets;
	}

	@Override
	public int getCount() {
		return buckets.size();
	}

	@Override
	public Object getItem(int position) {
		return buckets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_image_bucket, parent, false);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.bucket_iv_cover);
			holder.name = (TextView) convertView.findViewById(R.id.bucket_tv_name);
			holder.count = (TextView) convertView.findViewById(R.id.bucket_tv_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageBucket bucket = buckets.get(position);
		holder.name.setText(bucket.bucketName);
		// Concatenating with "" turns the count into text, so setText takes it as a string rather
		// than as a resource id.
		holder.count.setText("" + bucket.imageList.size());
		// 文件夹至少有一张图片，第一张作封面
		ImageItem item = bucket.imageList.get(0);
		holder.cover.setTag(item.imagePath);
		bitmapCache.displayBitmap(holder.cover, item.thumbnailPath, item.imagePath, callback);
		return convertView;
	}

	class ViewHolder {
		ImageView cover;
		TextView name;
		TextView count;
	}
}
