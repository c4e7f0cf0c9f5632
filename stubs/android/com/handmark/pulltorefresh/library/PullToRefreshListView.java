/*
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library): a ListView
 * with one header row of its own ("下拉刷新" / "正在刷新...", so the rows start at position 1).
 * A drag down at the top asks for a reload; a scroll that stops with the last row in view asks
 * for the next page.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
	// 在父类构造中赋值，故不设初值
	private TextView header;
	private boolean lastVisible;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 20, 0, 20);
		header.setText("下拉刷新");
		list.addHeaderView(header, null, false);
		list.setOnScrollListener(this);
		return list;
	}

	@Override
	protected boolean isReadyForPullStart() {
		View first = getRefreshableView().getChildAt(0);
		return first == null || getRefreshableView().getFirstVisiblePosition() == 0 && first.getTop() >= 0;
	}

	@Override
	protected void setRefreshing(boolean refreshing) {
		super.setRefreshing(refreshing);
		header.setText(refreshing ? "正在刷新..." : "下拉刷新");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		// The next page is asked for when a scroll stops with the last row in view, while the
		// library asks only when the list is pulled past its end.
		if (state == SCROLL_STATE_IDLE && lastVisible) refresh(false);
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		lastVisible = total > ((ListView) view).getHeaderViewsCount() && first + visible >= total;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}
}
