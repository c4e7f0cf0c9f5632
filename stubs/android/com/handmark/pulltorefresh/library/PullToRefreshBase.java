/*
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library): the base of
 * the pull-to-refresh views, a frame holding the refreshable view. A drag down that starts while the
 * view is at its top asks for a reload (onPullDownToRefresh); the subclass asks for the next page
 * (onPullUpToRefresh). One request at a time, until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private OnRefreshListener2<T> listener;
	private boolean refreshing, pullStart;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	// 视图在顶部时才可下拉刷新
	protected abstract boolean isReadyForPullStart();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		setRefreshing(false);
	}

	protected void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	// down: 下拉重新加载；否则上拉加载下一页。刷新中不再请求
	protected void refresh(boolean down) {
		if (refreshing || listener == null) return;
		setRefreshing(true);
		if (down) listener.onPullDownToRefresh(this);
		else listener.onPullUpToRefresh(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = e.getY();
			pullStart = isReadyForPullStart();
		} else if (e.getActionMasked() == MotionEvent.ACTION_UP && pullStart
				&& e.getY() - downY > 48 * getResources().getDisplayMetrics().density) {
			refresh(true);
		}
		return super.dispatchTouchEvent(e);
	}
}
