/*
 * Serves a fixed list of prebuilt page views to a ViewPager. Each view is its own page key, is
 * added when instantiated, and is removed through the object the pager hands back.
 */
package com.bz.lingchu.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 主界面--页面适配器，继承父类PagerAdapter,实现instantiateItem、destroyItem和isViewFromObject,
 * instantiateItem中把view添加到当前容器，destroyItem中从当前容器移除view，isViewFromObject判断当前页是不是要显示的页
 */
public class MainPagerViewAdapter extends PagerAdapter {

    private ArrayList<View> pages; // 存放页面的容器

    public MainPagerViewAdapter(Context context, ArrayList<View> pages) {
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
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(pages.get(position), 0);
        return pages.get(position);
    }

    public int getItemPosition(Object object) {
        // The default keeps existing pages as unchanged, so notifyDataSetChanged does not rebuild
        // pages already in place.
        return super.getItemPosition(object);
    }
}
