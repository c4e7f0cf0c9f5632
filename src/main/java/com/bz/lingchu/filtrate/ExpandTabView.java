/*
 * Lays out a horizontal row of toggle buttons, one per tab, and shows the selected tab's content
 * in one shared popup anchored below the bar. setTabs wraps each content view in a RelativeLayout,
 * adds its toggle and a divider, and binds click handlers. A toggle click unchecks the previous
 * toggle, reads selectedIndex from the toggle's tag and calls toggleContent, which opens, closes
 * or switches the popup. Content implementing TabContent gets onShow and onHide around those
 * moves. collapse closes everything, whether called from outside or when a tab's backdrop is
 * tapped.
 */
package com.bz.lingchu.filtrate;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bz.lingchu.R;

import java.util.ArrayList;

/**
 * tab bar that shows each tab's content in a popup window
 * 
 */
public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {

	private Context context;

	/**
	 * Created lazily on the first toggle click, sized to the whole screen and reused for every tab
	 * by swapping its content view.
	 */
	private PopupWindow popupWindow;

	private int screenWidth;

	private int screenHeight;

	private ArrayList<String> titles = new ArrayList<String>();

	/**
	 * Index into contentViews and toggleButtons of the tab last clicked; it stays set after the
	 * popup closes.
	 */
	private int selectedIndex;

	private final int initialTag = 0;

	private ArrayList<RelativeLayout> contentViews = new ArrayList<RelativeLayout>();

	/**
	 * The toggle last clicked; toggleContent reads its checked state, so the click handler sets it
	 * before calling toggleContent.
	 */
	private ToggleButton checkedToggle;

	private ArrayList<ToggleButton> toggleButtons = new ArrayList<ToggleButton>();

	private OnTabButtonClickListener onButtonClickListener;

	public ExpandTabView(Context context) {
		super(context);
		initDisplay(context);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDisplay(context);
	}

	private void initDisplay(Context context) {
		this.context = context;
		// The constructor context must be an Activity, since any other context makes this cast
		// throw.
		screenWidth = ((Activity) this.context).getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = ((Activity) this.context).getWindowManager().getDefaultDisplay().getHeight();
		this.setOrientation(HORIZONTAL);
	}

	private void toggleContent() {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(contentViews.get(selectedIndex), screenWidth, screenHeight);
			popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(true);
		}

		if (checkedToggle.isChecked()) {
			if (!popupWindow.isShowing()) {
				showContent(selectedIndex);
			} else {
				// Switching tabs while open: the shown tab hides first, then this listener makes
				// onDismiss reopen the popup with the new tab. onDismiss clears it, so plain
				// dismissals don't reopen.
				hideContent();
				popupWindow.setOnDismissListener(this);
				popupWindow.dismiss();
			}
		} else {
			// Unchecking the open tab's toggle closes the popup and notifies the content that was
			// shown.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				hideContent();
			}
		}
	}

	private void showContent(int index) {
		View contentView = contentViews.get(selectedIndex).getChildAt(0);
		if (contentView instanceof TabContent) {
			((TabContent) contentView).onShow();
		}

		if (popupWindow.getContentView() != contentViews.get(index)) {
			popupWindow.setContentView(contentViews.get(index));
		}
		popupWindow.showAsDropDown(this, 0, 0);
	}

	private void hideContent() {
		// The tab the popup shows, which on a switch is no longer selectedIndex.
		View contentView = ((RelativeLayout) popupWindow.getContentView()).getChildAt(0);
		if (contentView instanceof TabContent) {
			((TabContent) contentView).onHide();
		}
	}

	public String getTabText(int index) {
		// Indices at or beyond the tab count, and tabs whose text is null, yield an empty string.
		if (index < toggleButtons.size() && toggleButtons.get(index).getText() != null) {
			return toggleButtons.get(index).getText().toString();
		}
		return "";
	}

	public void setTitle(String valueText) {
	}

	public void setTabText(String text, int index) {
		// Indices at or beyond the tab count are ignored.
		if (index < toggleButtons.size()) {
			toggleButtons.get(index).setText(text);
		}
	}

	public void setTabs(ArrayList<String> tabTitles, ArrayList<View> tabShowViews) {
		if (context != null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// tabTitles needs at least as many entries as tabShowViews, because each tab reads its
			// title by position.
			titles = tabTitles;
			for (int i = 0; i < tabShowViews.size(); i++) {
				RelativeLayout r = new RelativeLayout(context);
				// Each content view gets 70% of the screen height, e.g. 1344 of 1920 pixels; taps
				// on the wrapper area below it reach the wrapper's click listener and collapse the
				// popup.
				int viewHeight = (int) (screenHeight*0.7);
				RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, viewHeight);
				rl.leftMargin = 10;
				rl.rightMargin = 10;
				r.addView(tabShowViews.get(i), rl);
				contentViews.add(r);
				r.setTag(initialTag);
				ToggleButton toggle = (ToggleButton) inflater.inflate(R.layout.toggle_button, this, false);
				addView(toggle);
				
				TextView tv = new TextView(context);
				tv.setBackgroundResource(R.drawable.choosebar_line);
				// Dividers go only between the toggles of this call, not after the last one.
				if (i < tabShowViews.size() - 1) {
					addView(tv, new LayoutParams(2, LayoutParams.MATCH_PARENT));
				}

				toggleButtons.add(toggle);
				// The index among all tabs, also those of earlier calls, is stored here and read
				// back by the click handler.
				toggle.setTag(toggleButtons.size() - 1);
				toggle.setText(titles.get(i));

				r.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						collapse();
					}
				});
				r.setBackgroundColor(context.getResources().getColor(R.color.popup_main_background));

				toggle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ToggleButton v1 = (ToggleButton) v;
						if (checkedToggle != null && checkedToggle != v1) {
							checkedToggle.setChecked(false);
						}
						checkedToggle = v1;
						selectedIndex = (Integer) checkedToggle.getTag();
						toggleContent();

						// The tab listener is told only when the click checked the toggle, not
						// when it closed the tab.
						if (onButtonClickListener != null && v1.isChecked()) {
							onButtonClickListener.onTabSelected(selectedIndex);
						}

					}
				});

			}
		}
	}

	/**
	 * Returns true only if an open popup was dismissed; the toggle is unchecked as well, so the
	 * next click on it opens the tab again.
	 */
	public boolean collapse() {
		boolean isCollapse = false;
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			hideContent();
			if (checkedToggle != null) {
				checkedToggle.setChecked(false);
			}
			isCollapse = true;
		}
		return isCollapse;
	}

	public interface OnTabButtonClickListener {
		void onTabSelected(int index);
	}

	@Override
	public void onDismiss() {
		// showContent notifies the newly selected tab's content, swaps it into the popup and shows
		// the popup again below the bar.
		showContent(selectedIndex);
		popupWindow.setOnDismissListener(null);
	}

	public void setOnButtonClickListener(OnTabButtonClickListener listener) {
		this.onButtonClickListener = listener;
	}
}
