/*
 * Shows a paged, pull-to-refresh list of one user's cookbook entries, where the user id comes from
 * the launching intent. onResume and the two pull listeners set the shared page counter and then
 * call loadProductions, which sends an asynchronous request for 20 entries of that page.
 * responseHandler parses the JSON reply into the shared productions list. For page 0 it binds a
 * fresh adapter; for later pages it notifies the existing one. Tapping a row opens a detail screen
 * with an edit action when the listed user is the logged-in one, and CookBookDetailActivity
 * otherwise.
 */
package com.bz.lingchu.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.adapter.ProductionAdapter;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.bean.ProductionInfo;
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

public class MyCookBookActivity extends BaseActivity {
	/**
	 * Stays 0 when the launching intent carries no "userId" extra.
	 */
	private int userId = 0;

	private LinearLayout loadingLayout, noDataLayout, mainLayout;

	private PullToRefreshListView listView;
	/**
	 * A first-page reply clears this list and later pages append to it. The adapter wraps this
	 * same list, so notifyDataSetChanged shows appended rows without rebinding.
	 */
	private List<ProductionInfo> productions;
	private ProductionAdapter adapter;
	/**
	 * Zero-based page index sent with each request. onResume and pull-down reset it to 0, pull-up
	 * increments it, and a failed request decrements it.
	 */
	private int page = 0;

	public void initViews() {
		userId = getIntent().getIntExtra("userId", 0);

		loadingLayout = (LinearLayout) findViewById(R.id.app_loading_data);
		noDataLayout = (LinearLayout) findViewById(R.id.app_none_data);
		mainLayout = (LinearLayout) findViewById(R.id.app_main_view);

		listView = (PullToRefreshListView) findViewById(R.id.my_cook_book_list_view);
		productions = new ArrayList<ProductionInfo>();

		setTitleText("我的菜谱列表");

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Chooses the detail screen by comparing the logged-in user's id with the user
				// whose list is shown.
				if (AppContext.getInstance().getUser().getId() == userId) {
					// 如果自己登录
					intent.setClass(MyCookBookActivity.this,
							MyCookBookDetailActivity.class);
				} else {
					// 成员菜谱查看
					intent.setClass(MyCookBookActivity.this,
							CookBookDetailActivity.class);
				}
				// Click positions here run one ahead of the list index. For example, position 1
				// reads productions.get(0).
				intent.putExtra("productionInfo",
						productions.get(position - 1));
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				new RefreshTask().execute(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// 上拉加载
				new RefreshTask().execute(1);
			}
		});
	}

	// 获得作品信息
	public void parseProductions(JSONArray array) throws JSONException {
		// Only a page-0 reply replaces the rows. Any other page is appended after the existing
		// ones.
		if (page == 0) {
			if (productions.size() > 0) {
				productions.clear();
			}
		}

		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.getJSONObject(i);

			ProductionInfo production = new ProductionInfo();
			production.setId(jsonObject.getInt("id"));
			production.setUserId(jsonObject.getInt("userId"));
			// score and stability arrive as strings and are parsed to floats. The other numeric
			// fields are read directly as ints.
			production.setScore(Float.parseFloat(jsonObject.getString("score")));
			production.setStability(Float.parseFloat(jsonObject
					.getString("stability")));
			production.setCommentTotal(jsonObject.getInt("commentTotal"));
			production.setCollectedTotal(jsonObject.getInt("collectedTotal"));
			production.setCheckPoints(jsonObject.getInt("checkPoints"));
			production.setCookingTime(jsonObject.getInt("cookingTime"));
			production.setPrepareTime(jsonObject.getInt("prepareTime"));
			production.setMaterialPrice(jsonObject.getInt("materialPrice"));

			production.setCookName(jsonObject.getString("cookName"));
			production.setCookStyle(jsonObject.getString("cookStyle"));
			production.setCookingMethod(jsonObject.getString("cookingMethod"));
			production
					.setSellingPoints(jsonObject.getString("sellingPoints"));
			production.setTaste(jsonObject.getString("taste"));
			production.setUploadTime(jsonObject.getString("uploadTime"));
			production.setUserName(jsonObject.getString("userName"));
			production.setUserPortraitDir(jsonObject
					.getString("userPortraitDir"));

			// Only the first entry of each image array is kept. An empty array stores "" instead.
			production
					.setProductImageDir(jsonObject
							.getJSONArray("productImageDir").length() > 0 ? jsonObject
							.getJSONArray("productImageDir").get(0).toString()
							: "");
			production
					.setProductThumbDir(jsonObject
							.getJSONArray("productThumbDir").length() > 0 ? jsonObject
							.getJSONArray("productThumbDir").get(0).toString()
							: "");
			production.setIfCollected(jsonObject.getBoolean("ifCollected"));

			productions.add(production);
		}
	}

	public void loadProductions() {
		try {
			// Sends both the logged-in user's id and the listed user's id, with a page size of 20
			// and the current page.
			CookbookApi.getCookbookListOfUser(AppContext.getInstance().getUser().getId(),
					userId, 20, page, responseHandler);
		} catch (Exception e) {
			// Errors raised while building the request are only printed, and the list is left as
			// it was.
			e.printStackTrace();
		}
	}

	// 绑定适配器
	public void bindAdapter() {
		// A new adapter is created on every page-0 load, but it always wraps the same productions
		// list.
		adapter = new ProductionAdapter(this, productions);
		listView.getRefreshableView().setAdapter(adapter);
	}

	private final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// Stops the pull indicator first, so it ends whether or not the retry bookkeeping
			// below runs.
			listView.onRefreshComplete();
			UiUtil.showToastRes(MyCookBookActivity.this,
					R.string.access_server_failed);
			// The failed page is asked for again by the next pull-up.
			if (page > 0)
				page--;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			listView.onRefreshComplete();
			// Decodes the body with the platform default charset.
			String response = new String(responseBody);
			try {
				JSONObject object = new JSONObject(response);
				Log.i("返回", response);
				// The reply must carry status "success". Otherwise the server's "msg" text is
				// shown as a toast.
				if (object.getString("status").equals("success")) {
					if (object.getJSONArray("result").length() > 0) {
						parseProductions(object.getJSONArray("result"));

						// Page 0 needs a bound adapter and the layout switch, passing 2. Later
						// pages only notify, because the adapter already wraps the list.
						if (page == 0) {
							bindAdapter();
							AppUtil.switchTabVisibility(loadingLayout,
									noDataLayout, mainLayout, 2);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						// An empty first page passes 1 to switchTabVisibility. An empty later page
						// shows a toast, and page keeps its incremented value.
						if (page == 0) {
							AppUtil.switchTabVisibility(loadingLayout,
									noDataLayout, mainLayout, 1);
						} else {
							UiUtil.showToastRes(MyCookBookActivity.this,
									R.string.init_none_data);
						}
					}
				} else {
					UiUtil.showToast(MyCookBookActivity.this,
							object.getString("msg"));
				}
			} catch (JSONException e) {
				UiUtil.showToastRes(MyCookBookActivity.this,
						R.string.abnormal_data_format);
			}
		}
	};

	/**
	 * 刷新异步任务
	 * 
	 */
	private class RefreshTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected String doInBackground(Integer... params) {
			// loadProductions only starts an asynchronous request, so this returns before the
			// response arrives; responseHandler ends the pull animation.
			if (params[0] == 0) {
				// 下拉刷新 (the page-0 reply replaces the rows, on the main thread, in parseProductions)
				page = 0;
				loadProductions();
			} else {
				// 上拉加载
				page++;
				loadProductions();
			}
			// The returned string is only passed through onPostExecute and has no other effect.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			onRefreshFinished(result);
		}

		protected void onRefreshFinished(String result) {
			// Forwards to AsyncTask's default onPostExecute, which adds no further work.
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_my_cook_book);

		// Must run before onResume's first load, so that listView, productions and userId are set.
		initViews();
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, including the first, and reloads from the first
		// page, whose rows replace the list.
		page = 0;
		loadProductions();
		super.onResume();
	}

}
