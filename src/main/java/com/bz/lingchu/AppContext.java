/*
 * Holds process-wide state behind a lazily created singleton: the signed-in user, which starts as
 * a guest whose id is -1, and one DisplayImageOptions shared by every image load, built once by
 * initImageOptions from SysApplication.onCreate.
 */
package com.bz.lingchu;

import android.graphics.Bitmap;

import com.bz.lingchu.bean.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全局状态：当前用户与图片加载设置。
 * Plain singleton, not a Context: ContextWrapper already has a hidden getUser().
 */
public class AppContext {
	private static AppContext instance;

	/**
	 * 服务器图片地址前缀，与以"/upload"开头的相对路径拼接
	 */
	public static final String IMAGE_URL = "http://www.recipes.example:8080/server";

	/**
	 * 所有displayImage共用的显示选项，由initImageOptions创建
	 */
	public static DisplayImageOptions imageOptions;

	/**
	 * 当前用户；未登录时id为-1
	 */
	private User user;

	private AppContext() {
		user = new User();
		user.setId(-1);
	}

	/**
	 * Synchronized so that two threads calling this for the first time at once still get a single
	 * instance.
	 */
	public static synchronized AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	// 创建图片显示选项
	public static void initImageOptions() {
		// Later calls keep the first options. RGB_565 stores 2 bytes a pixel instead of 4, so a
		// 200×200 image takes 80,000 bytes.
		if (imageOptions == null) {
			imageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.u15).showImageOnFail(R.drawable.u15)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
	}
}
