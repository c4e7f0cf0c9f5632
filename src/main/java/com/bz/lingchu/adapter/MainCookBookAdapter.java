/*
 * Serves a fixed list of prebuilt page views to a ViewPager. The same View instances are added and
 * removed, so each page's key object is its own view.
 */
package com.bz.lingchu.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 主界面—菜菜谱适配器，继承父类PagerAdapter,实现两个方法instantiateItem和destroyItem,
 * instantiateItem中把view添加到当前容器，destroyItem中从当前容器移除view
 */
public class MainCookBookAdapter extends PagerAdapter {

	private ArrayList<View> pages; // 存放页面的容器

	public MainCookBookAdapter(ArrayList<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pages.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		((ViewPager) container).addView(pages.get(position));
		return pages.get(position);
	}

	public int getItemPosition(Object object) {
		// POSITION_NONE marks every page as changed on notifyDataSetChanged, so all pages are
		// removed and rebuilt from the list.
		return POSITION_NONE;
	}

}
