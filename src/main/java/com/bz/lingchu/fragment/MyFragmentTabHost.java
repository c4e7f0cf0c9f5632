/*
 * Keeps the current tab when the configured tag is chosen, by switching back to the last accepted
 * tab.
 */
package com.bz.lingchu.fragment;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

public class MyFragmentTabHost extends FragmentTabHost {

	private String lastTabTag;

	private String noTabChangedTag;

	public MyFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Can't set current tab when don't want to change
		if (tabId.equals(noTabChangedTag)) {
			// This re-selection calls onTabChanged again with lastTabTag, which takes the else
			// branch.
			setCurrentTabByTag(lastTabTag);
		} else {
			super.onTabChanged(tabId);
			lastTabTag = tabId;
		}
	}

	public void setNoTabChangedTag(String tag) {
		this.noTabChangedTag = tag;
	}
}
