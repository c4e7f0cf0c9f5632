/*
 * Lets list adapters pass clicks inside a row up to their screen.
 */
package com.bz.lingchu.listener;

import android.view.View;

/**
 * 列表项中控件点击的回调：v为被点击的控件，details为该项的数据
 */
public interface OnItemActionListener {
	public void onItemAction(View v, Object details, int position);
}
