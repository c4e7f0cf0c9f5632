/*
 * Builds the home screen as a fragment tab host with five bottom tabs, each made from the fragment
 * class, icon and title at the same index of three parallel arrays. onCreate sets the layout,
 * starts an update check through SoftUpdater, sets the first title and then builds the tabs.
 * TabChangeListener then keeps the title bar in step with the selected tab. Back presses use a
 * static flag and a delayed Handler message, so the process exits only on a second press within
 * 1.5 seconds. Results from started activities are relayed as broadcasts chosen by a "tab" extra.
 */
package com.bz.lingchu.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bz.lingchu.R;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.update.SoftUpdater;
import com.bz.lingchu.fragment.CookBookFragment;
import com.bz.lingchu.fragment.MainFragment;
import com.bz.lingchu.fragment.MatchFragment;
import com.bz.lingchu.fragment.MyFragmentTabHost;
import com.bz.lingchu.fragment.NewsFragment;
import com.bz.lingchu.fragment.UserFragment;
import com.bz.lingchu.util.UiUtil;

/**
 * 首页
 */
public class MainActivity extends BaseActivity
{
	/**
	 * 当前标签
	 */
	String currentTitle = "主页";
	public static MyFragmentTabHost tabHost;
	private LayoutInflater inflater;

	/**
	 * 权限列表
	 */
	private String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * 底部标签
	 */
	private Class<?> tabFragments[] = { MainFragment.class, MatchFragment.class, CookBookFragment.class, NewsFragment.class, UserFragment.class };

	/**
	 * 底部标签图标
	 */
	private int tabIcons[] = { R.drawable.main_tab_main, R.drawable.main_tab_activity, R.drawable.main_tab_production, R.drawable.main_tab_news, R.drawable.main_tab_user };

	/**
	 * 底部标签标题
	 */
	private String tabTitles[] = { "推荐", "活动", "新菜", "厨话", "我的" };

	/**
	 * Gets only the message that handleBackPress posts with a 1500 ms delay; clearing exitPending
	 * when it arrives means the next back press warns again instead of exiting.
	 */
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			exitPending = false;
		}
	};

	/**
	 * 设置底部标签
	 */
	private void setupTabs()
	{
		getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		inflater = LayoutInflater.from(this);
		tabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		// tabFragments, tabIcons and tabTitles are read by the same index, so they must keep equal
		// lengths and matching order; the title also becomes the tab id that TabChangeListener
		// switches on.
		for (int i = 0, length = tabFragments.length; i < length; i++)
		{
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitles[i]).setIndicator(createTabView(i));
			tabHost.addTab(tabSpec, tabFragments[i], null);
			tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.app_tab_top);
			tabHost.getTabWidget().setDividerDrawable(null);
		}
		tabHost.setOnTabChangedListener(new TabChangeListener());
	}

	/**
	 * 创建标签View
	 */
	private View createTabView(int position)
	{
		View view = inflater.inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(tabIcons[position]);

		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(tabTitles[position]);

		return view;
	}

	private static boolean exitPending = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			handleBackPress();
		} else
		{
			return super.onKeyDown(keyCode, event);
		}

		return false;
	}

	private void handleBackPress()
	{
		// First press sets the flag, shows a toast and schedules the clearing message 1500 ms
		// ahead; a second press before that message arrives ends the whole process with
		// System.exit(0) rather than finishing only this activity.
		if (!exitPending)
		{
			exitPending = true;
			UiUtil.showToast(this, "再按一次退出程序");
			handler.sendEmptyMessageDelayed(0, 1500);
		} else
		{
			System.exit(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK is handled, and the "tab" extra (default 0) picks the broadcast: 0 and 3
		// forward the "item" extra on two different list actions, 4 asks for user info to be
		// reloaded, and any other value sends nothing.
		switch (resultCode)
		{
		case RESULT_OK:
			if (data.getIntExtra("tab", 0) == 0)
			{
				// 修改推荐列表
				Intent intent = new Intent("main.news.broadcast.action");
				intent.putExtra("item", data.getIntExtra("item", 0));
				sendBroadcast(intent);
			} else if (data.getIntExtra("tab", 0) == 3)
			{
				// 修改厨话列表
				Intent intent = new Intent("news.broadcast.action");
				intent.putExtra("item", data.getIntExtra("item", 0));
				sendBroadcast(intent);
			} else if (data.getIntExtra("tab", 0) == 4)
			{
				// 重新获取user信息
				Intent intent = new Intent("user.info.broadcast.action");
				sendBroadcast(intent);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_main);
		new SoftUpdater(this).checkUpdate();
		setTitleText("推荐");
		setupTabs();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Acts only on request code 15 with a non-empty result on API 23 or later; grantResults[0]
		// is read as the answer for the single permission in the permissions field, and a grant
		// reruns the update check.
		if (requestCode == 15 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0)
		{
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				Toast.makeText(this, "权限获取成功", Toast.LENGTH_SHORT).show();
				new SoftUpdater(this).checkUpdate();
			} else
			{
				if (!shouldShowRequestPermissionRationale(MainActivity.this.permissions[0]))
				{
				}
			}
		}
	}

	/**
	 * Tab切换监听器
	 */
	class TabChangeListener implements TabHost.OnTabChangeListener
	{
		@Override
		public void onTabChanged(String tabId)
		{
			if (currentTitle != tabId)
			{

			}

			// tabId is the tab title set in setupTabs; each tab shows its own title except 我的,
			// which shows 个人中心, and an unknown id leaves the title unchanged.
			switch (tabId)
			{
			case "推荐":
				setTitleText("推荐");
				break;
			case "活动":
				setTitleText("活动");
				break;
			case "新菜":
				setTitleText("新菜");
				break;
			case "厨话":
				setTitleText("厨话");
				break;
			case "我的":
				setTitleText("个人中心");
				break;
			}

			currentTitle = tabId;
		}
	}
}
