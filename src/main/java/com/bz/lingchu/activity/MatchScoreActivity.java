/*
 * Lists the entries of one match with pull-to-refresh paging and shows the match's review counts
 * in a header. initViews parses matchId from a string extra, requests the counts for titleView and
 * wires the refresh and click listeners. listHandler fills cookBooks and comments as parallel
 * lists and uses page to decide whether a reply replaces the rows or is appended to them. It also
 * decides which of the loading, empty or content layouts is shown. Tapping a row opens
 * MatchCookBookActivity with the entry's id and, when one exists, its comment.
 */
package com.bz.lingchu.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.adapter.MatchScoreAdapter;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.bean.MatchCookBookComment;
import com.bz.lingchu.bean.MatchCookBookInfo;
import com.bz.lingchu.util.AppUtil;
import com.bz.lingchu.util.UiUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchScoreActivity extends BaseActivity{
	
	private LinearLayout loadingLayout; // 加载数据
	private LinearLayout emptyLayout; // 无数据
	private LinearLayout contentLayout; // 主内容视图
	private PullToRefreshListView listView;
	/**
	 * Parallel to comments: index i of both lists refers to the same entry.
	 */
	private List<MatchCookBookInfo> cookBooks;
	/**
	 * Holds null at an index whose entry has no comment, so the indexes keep matching cookBooks.
	 */
	private List<MatchCookBookComment> comments;
	private MatchScoreAdapter adapter;
	private int matchId;
	private TextView titleView;
	/**
	 * Zero-based page index sent with each list request: reset to 0 on pull-down, increased on
	 * pull-up and decreased again when a request fails.
	 */
	private int page = 0;
	
	private void loadScoreTitle() {
		try {
			// The reply is handled by titleHandler, which writes only to titleView.
			CookbookApi.getMatchReviewAmount(AppContext.getInstance().getUser().getId(), matchId, titleHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void initViews() {
		loadingLayout = (LinearLayout) findViewById(R.id.app_loading_data);
		emptyLayout = (LinearLayout) findViewById(R.id.app_none_data);
		contentLayout = (LinearLayout) findViewById(R.id.app_main_view);
		titleView = (TextView) findViewById(R.id.match_score_title_tv);
		// The extra is a String; a missing or non-numeric value makes Integer.parseInt throw a
		// NumberFormatException here.
		matchId = Integer.parseInt(getIntent().getStringExtra("matchId"));
		loadScoreTitle();
		cookBooks = new ArrayList<MatchCookBookInfo>();
		comments = new ArrayList<MatchCookBookComment>();
		setTitleText("参赛作品列表");
		listView = (PullToRefreshListView) findViewById(R.id.match_score_lv);
		
		// 设置异步刷新数据的监听器
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) { // 下拉刷新
				// The argument selects the branch in RefreshTask: 0 reloads from the first page, 1
				// asks for the next one.
				new RefreshTask().execute(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) { // 上拉加载更多
				new RefreshTask().execute(1);
			}
			
		});
		
		// 设置菜谱项的单击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) { // 显示菜谱评分
				Intent scoreIntent = new Intent();
				scoreIntent.setClass(MatchScoreActivity.this, MatchCookBookActivity.class);
				scoreIntent.putExtra("status", "4");
				scoreIntent.putExtra("matchId", "" + matchId);
				// The list reports positions one higher than the data index, so position 1 maps to
				// cookBooks index 0.
				scoreIntent.putExtra("cookId", "" + cookBooks.get(position - 1).getId());
				// A null entry means there is no comment, and the extra is then left out.
				if(comments.get(position - 1) != null) {
					scoreIntent.putExtra("matchCookBookComment", comments.get(position - 1));
				}
				startActivity(scoreIntent);
			}
		});
	}
	
	// 解析菜谱
	public void parseCookBooks(JSONArray data) throws JSONException {
		// Each element adds exactly one item to cookBooks and one to comments, which keeps the two
		// lists aligned.
		for(int i=0; i<data.length(); i++) {
			JSONObject jo = data.getJSONObject(i);
			MatchCookBookInfo info = new MatchCookBookInfo();
			
			info.setId(jo.getInt("id"));
			info.setUserId(jo.getInt("userId"));
			info.setScore(Float.parseFloat(jo.getString("score")));
			info.setStability(Float.parseFloat(jo.getString("stability")));
			info.setCommentTotal(jo.getInt("commentTotal"));
			info.setCookingTime(jo.getInt("cookingTime"));
			info.setPrepareTime(jo.getInt("prepareTime"));
			info.setMaterialPrice(jo.getInt("materialPrice"));
			info.setCookName(jo.getString("cookName"));
			info.setCookStyle(jo.getString("cookStyle"));
			info.setCookingMethod(jo.getString("cookingMethod"));
			info.setSellingPoints(jo.getString("sellingPoints"));
			info.setTaste(jo.getString("taste"));
			info.setUploadTime(jo.getString("uploadTime"));
			info.setUserName(jo.getString("userName"));
			info.setUserPortraitDir(jo.getString("userPortraitDir"));
			// Keeps only the first image and the first thumbnail; an empty array gives "".
			info.setProductImageDir(jo.getJSONArray("productImageDir").length() > 0 ? jo.getJSONArray("productImageDir").get(0).toString() : "");
			info.setProductThumbDir(jo.getJSONArray("productThumbDir").length() > 0 ? jo.getJSONArray("productThumbDir").get(0).toString() : "");
			// comment.status tells whether the entry carries a comment, and so whether the branch
			// below stores one or null.
			info.setIsScore(jo.getJSONObject("comment").getBoolean("status"));
			
			if(jo.getJSONObject("comment").getBoolean("status")) {
				MatchCookBookComment comment = new MatchCookBookComment();
				comment.setScore(jo.getJSONObject("comment").getInt("score"));
				comment.setStability(jo.getJSONObject("comment").getInt("stability"));
				comment.setContent(jo.getJSONObject("comment").getString("content"));
				comments.add(comment);
			} else {
				comments.add(null);
			}
			cookBooks.add(info);
		}
	}
	
	// 获取菜谱信息
	private final AsyncHttpResponseHandler listHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(int httpCode, Header[] httpHeaders, byte[] httpEntity, Throwable throwable) {
			// Stops the pull indicator whether the request succeeded or failed.
			listView.onRefreshComplete(); // 停止刷新
			// The failed page is asked for again by the next pull-up.
			if(page > 0)
				page--;
			UiUtil.showToastRes(MatchScoreActivity.this, R.string.access_server_failed);
		}

		@Override
		public void onSuccess(int httpCode, Header[] httpHeaders, byte[] httpEntity) {
			listView.onRefreshComplete(); // 停止刷新
			String content = new String(httpEntity);
			try {
				JSONObject jo = new JSONObject(content);
				if(jo.getString("status").equals("success")) {
					// An empty result on the first page shows the empty layout (mode 1); on a
					// later page it only shows a toast.
					if(jo.getJSONArray("result").length() > 0) {
						// A first page replaces the rows of both lists.
						if(page == 0) {
							cookBooks.clear();
							comments.clear();
						}
						parseCookBooks(jo.getJSONArray("result"));
						if(page == 0) {
							// The first page gets a new adapter and the content layout (mode 2).
							// Later pages only notify the existing adapter, which already holds
							// the same cookBooks list.
							bindAdapter();
							AppUtil.switchTabVisibility(loadingLayout, emptyLayout, contentLayout, 2);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						if(page == 0) {
							AppUtil.switchTabVisibility(loadingLayout, emptyLayout, contentLayout, 1);
						} else {
							UiUtil.showToastRes(MatchScoreActivity.this, R.string.init_none_data);
						}
					}
				} else {
					UiUtil.showToast(MatchScoreActivity.this, jo.getString("msg"));
				}
			} catch (JSONException e) {
				UiUtil.showToastRes(MatchScoreActivity.this, R.string.abnormal_data_format);
			}
		}

	};
	
	// 获取作品评审数量
	private final AsyncHttpResponseHandler titleHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(int httpCode, Header[] httpHeaders, byte[] httpEntity, Throwable throwable) {
			UiUtil.showToastRes(MatchScoreActivity.this, R.string.access_server_failed);
		}

		@Override
		public void onSuccess(int httpCode, Header[] httpHeaders, byte[] httpEntity) {
			String content = new String(httpEntity);
			try {
				JSONObject jo = new JSONObject(content);
				if(jo.getString("status").equals("success")) {
					// Fills the format string with the "pass" count, a spacer of three spaces and
					// the "passing" count.
					titleView.setText(String.format(MatchScoreActivity.this.getResources().getString(R.string.match_score_title), 
							jo.getInt("pass"), "   ", jo.getInt("passing")));
				} else {
					titleView.setText(jo.getString("msg"));
				}
			} catch (JSONException e) {
				UiUtil.showToastRes(MatchScoreActivity.this, R.string.abnormal_data_format);
			}
		}

	};
	
	public void loadCookBooks() {
		try {
			// Requests 20 entries for the current page; the reply is handled by listHandler.
			CookbookApi.getMatchCookList(AppContext.getInstance().getUser().getId(), matchId, 20, page, listHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 显示适配器
	public void bindAdapter() {
		adapter = new MatchScoreAdapter(MatchScoreActivity.this, cookBooks);
		listView.setAdapter(adapter);
	}
	
	// 异步执行的类
	private class RefreshTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			// Pull-down resets to page 0, and its response replaces both lists (on the main thread)
			// and rebinds the adapter. Pull-up fetches the next page of 20, and its rows are appended.
			if (params[0].intValue() == 0) { // 下拉刷新，重新从服务器端获得数据
				// 从网络获取最新数据源
				page = 0;
				loadCookBooks();
			} else { // 上拉加载，将本地数据源的内容递增
				page++;
				loadCookBooks();
			}
			// The request only starts here; its result reaches listHandler, so the task itself
			// returns nothing useful.
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up its views.
		setContentLayout(R.layout.activity_match_score); // 加载界面布局
		initViews();
		
		// 加载菜谱数据
		loadCookBooks();
	}
}
