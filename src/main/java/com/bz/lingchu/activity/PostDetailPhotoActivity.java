/*
 * Shows a post's remote photos full-screen in a ViewPager. It reads the "imageDirs" and "position"
 * extras that NewsDetailActivity sets, builds one ImageView per path, starts an ImageLoader load
 * into each, and opens at the given index. The adapter serves these prebuilt views, and the list
 * does not change after creation.
 */
package com.bz.lingchu.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PostDetailPhotoActivity extends Activity {
	private ViewPager viewPager;
	private PostPhotoPagerAdapter pagerAdapter;
	private int currentPage; // currentPage表示的是当前的页面也是数组的下标
	private ArrayList<View> pageViews = null;
	
	String[] imageDirs;
	private int startPosition;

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

	private void initPages() {
		// The position defaults to 0. imageDirs must be present, since the loop reads its length.
		startPosition = getIntent().getIntExtra("position", 0);
		imageDirs = getIntent().getStringArrayExtra("imageDirs");
		viewPager = (ViewPager) findViewById(R.id.post_detail_photo_view_pager);
		viewPager.setOnPageChangeListener(pageChangeListener);
		
		pageViews = new ArrayList<View>();
		for (int i = 0; i < imageDirs.length; i++) {
			// Image options are initialised before each read of AppContext.imageOptions.
			AppContext.initImageOptions();
			// Each relative image path gets the same fixed server prefix used for portraits.
			String imageUrl = "http://www.backend.example:8080/webapp"
					+ imageDirs[i];
			ImageView image = new ImageView(this);
			image.setBackgroundColor(Color.BLACK);
			image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(imageUrl, image,
					AppContext.imageOptions);
			pageViews.add(image);
		}

		pagerAdapter = new PostPhotoPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		// The start item is set after the adapter, so that the index falls within the page count.
		viewPager.setCurrentItem(startPosition);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_detail_photo);
		initPages();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Same scheme as PhotoActivity's adapter: count is fixed at construction, and POSITION_NONE
	 * makes the pager rebuild its pages on any data change.
	 */
	class PostPhotoPagerAdapter extends PagerAdapter {
		private ArrayList<View> pageViews;
		private int count = 0;

		public PostPhotoPagerAdapter(ArrayList<View> pageViews) {
			this.pageViews = pageViews;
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
		 * Errors from addView are ignored, and the prebuilt view is returned as the page key,
		 * which isViewFromObject compares by identity.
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
