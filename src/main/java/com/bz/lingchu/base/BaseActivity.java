/*
 * Gives screens a shared layout with a toolbar, whose own title view replaces the action bar title
 * and whose up arrow closes the screen. Subclasses call setContentLayout and setTitleText only
 * after super.onCreate, since both fields are looked up there.
 */
package com.bz.lingchu.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bz.lingchu.R;

/**
 * 带标题栏的Activity基类：子类用setContentLayout填充内容区，用setTitleText设置标题
 */
public class BaseActivity extends AppCompatActivity {
	private TextView titleText;
	private ViewGroup contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		setSupportActionBar((Toolbar) findViewById(R.id.base_toolbar));
		// The built-in title is hidden so that only toolbar_title shows text.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		titleText = (TextView) findViewById(R.id.toolbar_title);
		contentLayout = (ViewGroup) findViewById(R.id.base_content);
	}

	// 把界面布局加载到内容区
	public void setContentLayout(int layoutRes) {
		// attachToRoot true adds the inflated views straight into base_content.
		LayoutInflater.from(this).inflate(layoutRes, contentLayout, true);
	}

	// 设置标题栏文字
	public void setTitleText(String title) {
		titleText.setText(title);
	}

	// 点击返回箭头关闭当前页面
	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
