/*
 * Previews the images chosen for a new post in a full-screen ViewPager, working on local copies of
 * ImageSelection's static bitmaps and paths. Delete removes the current page from bitmaps, paths
 * and pageViews together, so all three stay index-aligned with currentPage, and records the file's
 * base name. The confirm button writes the copies back to ImageSelection and deletes each recorded
 * name with ".JPEG" appended. Deleting the only remaining image instead clears ImageSelection and
 * the image cache at once and closes. The "ID" extra picks the first page shown.
 */
package com.bz.lingchu.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bz.lingchu.R;
import com.bz.lingchu.base.ImageSelection;
import com.bz.lingchu.util.ImageFileUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends Activity {
	RelativeLayout rootLayout;
	/**
	 * Starts at ImageSelection.loadedCount and drops by one for each deletion here; it is written
	 * back only on confirm.
	 */
	public int loadedCount;

	private ViewPager viewPager;
	private PhotoPagerAdapter pagerAdapter;
	private int currentPage; // currentPage表示的是当前的页面也是数组的下标
	private ArrayList<View> pageViews = null;
	
	public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	public List<String> paths = new ArrayList<String>();
	/**
	 * Base names, without folder or extension, of images removed in this session. The files are
	 * deleted only on confirm.
	 */
	public List<String> deletedNames = new ArrayList<String>();
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			currentPage = position;
		}
	};

	/**
	 * Creates pageViews on first use. Each page is a black-backed ImageView that fills the pager.
	 */
	private void addPageView(Bitmap bitmap) {
		if (pageViews == null) {
			pageViews = new ArrayList<View>();
		}

		ImageView image = new ImageView(this);
		image.setBackgroundColor(0xff000000);
		image.setImageBitmap(bitmap);
		image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		pageViews.add(image);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		rootLayout = (RelativeLayout)findViewById(R.id.photo_relativeLayout);
		rootLayout.setBackgroundColor(0x70000000);
		
		// Elements are copied into this activity's own lists, so removals here leave
		// ImageSelection unchanged until confirm.
		for (int i = 0; i < ImageSelection.bitmaps.size(); i++) {
			bitmaps.add(ImageSelection.bitmaps.get(i));
		}
		for (int i = 0; i < ImageSelection.selectedPaths.size(); i++) {
			paths.add(ImageSelection.selectedPaths.get(i));
		}
		loadedCount = ImageSelection.loadedCount;
		
		Button bt_back = (Button) findViewById(R.id.photo_bt_exit);
		bt_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		Button bt_del = (Button) findViewById(R.id.photo_bt_del);
		bt_del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With one page left, everything is cleared immediately, without waiting for
				// confirm.
				if (pageViews.size() == 1) {
					ImageSelection.bitmaps.clear();
					ImageSelection.selectedPaths.clear();
					ImageSelection.loadedCount = 0;
					ImageFileUtil.clearCache();
					finish();
				} else {
					// Takes the text between the last "/" and the last "."; for example
					// "dir/1234.JPEG" gives "1234".
					String deletedName = paths.get(currentPage).substring(paths.get(currentPage).lastIndexOf("/") + 1, paths.get(currentPage).lastIndexOf(".") );
					bitmaps.remove(currentPage);
					paths.remove(currentPage);
					deletedNames.add(deletedName);
					loadedCount--;
					// Removing all views, together with POSITION_NONE from getItemPosition, makes
					// the pager rebuild every page after the list shrinks.
					viewPager.removeAllViews();
					pageViews.remove(currentPage);
					// setPageViews recomputes count from the shortened list; without it, getCount
					// would still report the old size.
					pagerAdapter.setPageViews(pageViews);
					pagerAdapter.notifyDataSetChanged();
				}
			}
		});
		
		Button bt_enter = (Button) findViewById(R.id.photo_bt_enter);
		bt_enter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ImageSelection now refers to this activity's lists themselves, not to copies.
				ImageSelection.bitmaps = bitmaps;
				ImageSelection.selectedPaths = paths;
				ImageSelection.loadedCount = loadedCount;
				for (int i = 0; i < deletedNames.size(); ++i) {
					ImageFileUtil.deleteFile(deletedNames.get(i) + ".JPEG");
				}
				finish();
			}
		});

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(pageChangeListener);

		for (int i = 0; i < bitmaps.size(); i++) {
			addPageView(bitmaps.get(i));
		}

		pagerAdapter = new PhotoPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);

		// 我们用curid来获取对应的图片
		int curid = getIntent().getIntExtra("ID", 0);
		viewPager.setCurrentItem(curid); // 直接显示curid得地方
	}

	/**
	 * Serves prebuilt views as pages. count is cached from the list size, so setPageViews must
	 * follow any change to the list. position % count keeps the index inside the list.
	 */
	class PhotoPagerAdapter extends PagerAdapter {
		private ArrayList<View> pageViews;
		private int count = 0;

		public PhotoPagerAdapter(ArrayList<View> pageViews) {
			this.pageViews = pageViews;
			count = (pageViews == null) ? 0 : pageViews.size();
		}
		
		public void setPageViews(ArrayList<View> p) {
			pageViews = p;
			count = (pageViews == null) ? 0 : pageViews.size();
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(pageViews.get(position % count));
		}

		@Override
		public void finishUpdate(View view) {
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * Any exception from addView, such as the view already having a parent, is ignored, and
		 * the view is still returned as the page object. isViewFromObject then matches pages by
		 * identity.
		 */
		@Override
		public Object instantiateItem(View view, int position) {
			try {
				((ViewPager) view).addView(pageViews.get(position % count), 0);
			} catch (Exception e) {
			}

			return pageViews.get(position % count);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
}
