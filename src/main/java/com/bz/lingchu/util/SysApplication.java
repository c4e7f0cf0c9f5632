/*
 * Application subclass that sets up the image loader and the shared display options at startup. It
 * tracks every live Activity through lifecycle callbacks, adding each one on create and removing
 * it on destroy, so that exit can finish them all.
 */
package com.bz.lingchu.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bz.lingchu.AppContext;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序类：启动时初始化图片加载器，并记录打开的Activity以便退出时统一关闭
 */
public class SysApplication extends Application {
	private static SysApplication instance;
	private List<Activity> activities = new ArrayList<Activity>();

	public static SysApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Runs before any screen exists, so every ImageLoader call finds the loader initialised
		// and AppContext.imageOptions set.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		AppContext.initImageOptions();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	// 关闭所有已打开的Activity
	public void exit() {
		// Iterates a copy, so an activity removed from the list during the loop cannot disturb it;
		// finish only schedules destruction.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}
}
