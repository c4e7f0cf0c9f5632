/*
 * Shows a grid of ImageItem thumbnails that the user picks by tapping. getView tags each cell's
 * ImageView with its image path and asks BitmapCache to load the bitmap; imageCallback sets a
 * loaded bitmap only while the view's tag still holds that path. A tap toggles item.isSelected and
 * keeps selectedCount, selectedImages and the cell's look in step, reporting each new count to the
 * SelectionListener. Once the shared cap is reached, a tap on an unselected image only posts
 * message 0 to the handler.
 */
package com.bz.lingchu.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bz.lingchu.R;
import com.bz.lingchu.base.BitmapCache;
import com.bz.lingchu.base.ImageItem;
import com.bz.lingchu.base.ImageSelection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid of selectable images. Picks made here plus those already in ImageSelection.selectedPaths
 * are capped at 3 in total.
 */
public class ImageGridAdapter extends BaseAdapter {

	final String tag = getClass().getSimpleName();
	List<ImageItem> imageItems;
	BitmapCache bitmapCache;
	Activity activity;
	private SelectionListener selectionListener = null;
	/**
	 * Number of images picked through this adapter; the cap check adds
	 * ImageSelection.selectedPaths.size() to it.
	 */
	private int selectedCount = 0;
	/**
	 * Receives a message with what 0 each time a pick is refused at the cap.
	 */
	private Handler handler;

	public ImageGridAdapter(Activity activity, List<ImageItem> imageItems,
			Handler handler) {
		this.activity = activity;
		this.imageItems = imageItems;
		bitmapCache = new BitmapCache();
		this.handler = handler;
	}

	/**
	 * params[0] is compared with the view's tag, which getView sets to item.imagePath; when a cell
	 * has been rebound to another image before its load finishes, the two differ and the bitmap is
	 * dropped with a log line.
	 */
	BitmapCache.ImageCallback imageCallback = new BitmapCache.ImageCallback() {
		@Override
		public void onImageLoaded(ImageView view, Bitmap bitmap, Object... params) {
			if (view != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals((String) view.getTag())) {
					view.setImageBitmap(bitmap);
				} else {
					Log.e(tag, "callback, bmp not match");
				}
			} else {
				Log.e(tag, "callback, bmp null");
			}
		}
	};

	public void setSelectionListener(SelectionListener listener) {
		this.selectionListener = listener;
	}

	/**
	 * Used as a set: each picked path is both key and value, added on select and removed on
	 * deselect.
	 */
	public Map<String, String> selectedImages = new HashMap<String, String>();

	@Override
	public int getCount() {
		// A null list yields an empty grid rather than an exception.
		if (imageItems != null) {
			return imageItems.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageGridHolder holder;
		if (convertView == null) {
			holder = new ImageGridHolder();
			convertView = View.inflate(activity, R.layout.item_image_grid, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.image);
			holder.selectIcon = (ImageView) convertView.findViewById(R.id.isselected);
			holder.label = (TextView) convertView.findViewById(R.id.item_image_grid_text);
			convertView.setTag(holder);
		} else {
			holder = (ImageGridHolder) convertView.getTag();
		}
		final ImageItem item = imageItems.get(position);
		final ImageGridHolder holderRef = holder;
		// Set before displayBitmap so that imageCallback can tell whether this view still shows
		// this path.
		holder.imageView.setTag(item.imagePath);
		bitmapCache.displayBitmap(holder.imageView, item.thumbnailPath, item.imagePath,
				imageCallback);
		// The selection look is applied on every bind because a recycled cell keeps the icon and
		// background of its last item.
		if (item.isSelected) {
			holder.selectIcon.setImageResource(R.drawable.icon_data_select);
			holder.label.setBackgroundResource(R.drawable.bgd_relatly_line);
		} else {
			holder.selectIcon.setImageResource(-1);
			holder.label.setBackgroundColor(Color.TRANSPARENT);
		}
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
				final String path = imageItems.get(position).imagePath;
				// With 1 path already in ImageSelection and 1 picked here, 1 + 1 = 2 < 3, so the
				// tap toggles; one more pick makes the total 3, and from then on only deselecting
				// gets through.
				if (ImageSelection.selectedPaths.size() + selectedCount < 3) {
					item.isSelected = !item.isSelected;
					if (item.isSelected) {
						holderRef.selectIcon
								.setImageResource(R.drawable.icon_data_select);
						holderRef.label
								.setBackgroundResource(R.drawable.bgd_relatly_line);
						selectedCount++;
						if (selectionListener != null) {
							selectionListener.onSelectionChanged(selectedCount);
						}
						selectedImages.put(path, path);
					} else if (!item.isSelected) {
						holderRef.selectIcon.setImageResource(-1);
						holderRef.label.setBackgroundColor(Color.TRANSPARENT);
						selectedCount--;
						if (selectionListener != null) {
							selectionListener.onSelectionChanged(selectedCount);
						}
						selectedImages.remove(path);
					 }
				} else if (ImageSelection.selectedPaths.size() + selectedCount >= 3) {
					if (item.isSelected) {
						item.isSelected = !item.isSelected;
						holderRef.selectIcon.setImageResource(-1);
						holderRef.label.setBackgroundColor(Color.TRANSPARENT);
						selectedCount--;
						if (selectionListener != null) {
							selectionListener.onSelectionChanged(selectedCount);
						}
						selectedImages.remove(path);
					} else {
						Message.obtain(handler, 0).sendToTarget();
					}
				}
			}
		});
		return convertView;
	}

	class ImageGridHolder {
		private ImageView imageView;
		private ImageView selectIcon;
		private TextView label;
	}

	/**
	 * Told the new selectedCount after every select or deselect made by a tap.
	 */
	public interface SelectionListener {
		public void onSelectionChanged(int selectedCount);
	}

}
