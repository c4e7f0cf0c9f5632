/*
 * Shows the paged list of entries in one match and opens an entry's detail screen on tap. A pull
 * down runs RefreshTask with 0, which resets the shared page counter to 0, and a pull up runs it
 * with 1, which advances the counter. Either way loadProductions then requests 20 entries for that
 * page. responseHandler reads the same counter: page 0 replaces the list, later pages append to
 * it, and a failure steps the counter back.
 */
package com.bz.lingchu.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.adapter.ProductionListAdapter;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.bean.ProductionInfo;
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

/**
 * 比赛结果列表
 */
public class MatchResultActivity extends BaseActivity {
	private PullToRefreshListView listView;
	private int page = 0; // 分页信息
	private List<ProductionInfo> productions; // 作品列表
	private ProductionListAdapter adapter; // 作品列表适配器

	private int matchId; // 正在查看的活动的id
	private String matchStatus; // 活动的状态

	public void initViews() {
		// Both values come from the extras set by MatchDetailActivity; a non-numeric "matchId"
		// throws here.
		matchId = Integer.parseInt(getIntent().getStringExtra("matchId"));
		matchStatus = getIntent().getStringExtra("status");
		productions = new ArrayList<ProductionInfo>();

		setTitleText("比赛结果列表");
		// 获取下拉刷新列表
		listView = (PullToRefreshListView) findViewById(R.id.match_result_lv);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new RefreshTask().execute(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new RefreshTask().execute(1);
			}
		});

		/**
		 * 为ListView列表项的单击事件绑定事件监听器
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				intent.setClass(MatchResultActivity.this,
						CookBookDetailActivity.class);
				// Subtracting 1 skips the header row that the pull-to-refresh list places before
				// the data rows, so position 1 maps to productions.get(0).
				intent.putExtra("productionInfo", productions.get(position - 1));
				intent.putExtra("matchStatus", matchStatus);

				startActivity(intent);
			}
		});
	}

	// 解析json列表并添加为Production对象
	public void parseProductions(JSONArray result) throws JSONException {
		for (int i = 0; i < result.length(); i++) {
			JSONObject o = result.getJSONObject(i);
			ProductionInfo p = new ProductionInfo();
			p.setId(o.getInt("id"));
			p.setUserId(o.getInt("userId"));
			// score and stability come as strings and are parsed; a non-numeric value throws
			// NumberFormatException, which the JSONException catch does not handle.
			p.setScore(Float.parseFloat(o.getString("score")));
			p.setStability(Float.parseFloat(o.getString("stability")));
			p.setCommentTotal(o.getInt("commentTotal"));
			p.setCheckPoints(o.getInt("checkPoints"));
			p.setCookingTime(o.getInt("cookingTime"));
			p.setPrepareTime(o.getInt("prepareTime"));
			p.setMaterialPrice(o.getInt("materialPrice"));
			p.setCookName(o.getString("cookName"));
			p.setCookStyle(o.getString("cookStyle"));
			p.setCookingMethod(o.getString("cookingMethod"));
			p.setSellingPoints(o.getString("sellingPoints"));
			p.setTaste(o.getString("taste"));
			p.setUploadTime(o.getString("uploadTime"));
			p.setUserName(o.getString("userName"));
			p.setUserPortraitDir(o.getString("userPortraitDir"));
			// Only the first path of each image array is kept; an empty array gives "".
			p.setProductImageDir(o.getJSONArray("productImageDir").length() > 0 ? o
					.getJSONArray("productImageDir").get(0).toString()
					: "");
			p.setProductThumbDir(o.getJSONArray("productThumbDir").length() > 0 ? o
					.getJSONArray("productThumbDir").get(0).toString()
					: "");
			p.setIfCollected(o.getBoolean("ifCollected"));
			productions.add(p);
		}
	}

	// 加载数据（作品列表）
	public void loadProductions() {
		try {
			// 20 is the page size and page is zero-based, so page 2 asks for the 41st to 60th
			// entries.
			CookbookApi.getMatchCookList(
					AppContext.getInstance().getUser().getId(), matchId,
					20,
					page, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 设置列表适配器
	public void setupAdapter() {
		adapter = new ProductionListAdapter(MatchResultActivity.this,
				productions);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_match_result);

		initViews();
		loadProductions();
	}

	private final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		// 异步调用出错
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			// Ends the refresh indicator in both outcomes, since RefreshTask returns before the
			// reply arrives.
			listView.onRefreshComplete();
			UiUtil.showToastRes(MatchResultActivity.this,
					R.string.access_server_failed);
			// The failed page is asked for again by the next pull-up.
			if (page > 0)
				page--;
		}

		// 异步调用成功
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			listView.onRefreshComplete();
			String json = new String(responseBody);
			try {
				JSONObject o = new JSONObject(json);
				if (o.getString("status").equals("success")) {
					// A first page replaces the rows; later pages are appended to productions.
					if (page == 0)
						productions.clear();
					// An empty page shows a toast and leaves page as it is, so the next pull up
					// asks for the following page.
					if (o.getJSONArray("result").length() > 0) {
						parseProductions(o.getJSONArray("result"));
					} else {
						if (page > 0)
							UiUtil.showToastRes(MatchResultActivity.this, R.string.init_none_data);
						else
							UiUtil.showToastRes(MatchResultActivity.this, R.string.none_data);
					}
					// 判断列表是刷新还是初始的，如果是初始（或尚无适配器）则加载适配器，否则只是刷新
					if (page == 0 || adapter == null)
						setupAdapter();
					else
						adapter.notifyDataSetChanged();
				} else {
					// A server-side failure shows its message and leaves the list and page
					// unchanged.
					UiUtil.showToast(MatchResultActivity.this,
							o.getString("msg"));
				}
			} catch (JSONException e) {
				UiUtil.showToastRes(MatchResultActivity.this,
						R.string.abnormal_data_format);
			}
		}
	};

	/**
	 * The background work only sets page and starts the request; the HTTP call returns at once,
	 * and the reply is handled by responseHandler, not by onPostExecute.
	 */
	private class RefreshTask extends AsyncTask<Integer, Integer, String> {
		// 获取列表项目数据，0为下拉刷新，其余为加载下一页
		protected String refresh(Integer... params) {
			// A value of 0 resets to the first page (its reply replaces the current items, on the
			// main thread). Any other value moves on to the next page.
			if (params[0] == 0) {
				page = 0;
				loadProductions();
			} else {
				page++;
				loadProductions();
			}
			return "";
		}

		// 处理刷新结果
		protected void finishRefresh(String result) {
			// AsyncTask's own onPostExecute does nothing, so no UI updates happen here.
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Delegates so the page logic lives in refresh; the returned string is unused.
			return refresh(params);
		}

		@Override
		protected void onPostExecute(String result) {
			finishRefresh(result);
		}
	}
}
