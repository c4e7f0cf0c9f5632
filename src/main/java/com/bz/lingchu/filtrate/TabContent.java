package com.bz.lingchu.filtrate;

/**
 * tab content interface
 * 
 */
public interface TabContent {
	/**
	 * Called by ExpandTabView just before its popup shows this view.
	 */
	void onShow();

	/**
	 * Called by ExpandTabView after its popup is dismissed or switched away.
	 */
	void onHide();
}
