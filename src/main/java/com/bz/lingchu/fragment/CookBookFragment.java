/*
 * Shows a paged list of cookbook productions that the user can filter by cuisine, craft and taste,
 * sort, pull to reload or extend, and open for detail. onCreate builds the views and filter tabs,
 * wires listeners and sends the first request. Each filter choice stores the chosen name, resets
 * pageIndex to 0, empties the list and calls requestList again. requestList turns the stored names
 * into key/value filter maps and sends them with pageIndex through CookbookApi. The single
 * responseHandler parses the reply into the shared productList, then binds a new adapter for page
 * 0 or appends for later pages.
 */
package com.bz.lingchu.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.AddCookBookActivity;
import com.bz.lingchu.activity.CookBookDetailActivity;
import com.bz.lingchu.activity.SearchCookActivity;
import com.bz.lingchu.adapter.ProductionAdapter;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.bean.ProductionInfo;
import com.bz.lingchu.filtrate.ChooseAreaView;
import com.bz.lingchu.filtrate.ExpandTabView;
import com.bz.lingchu.util.AppUtil;
import com.bz.lingchu.util.UiUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CookBookFragment extends Fragment implements View.OnClickListener, UiUtil.ResultCallback {
	private PullToRefreshListView listView;
	private ProductionAdapter adapter;
	/**
	 * Zero-based page sent with each request of 20 items; it is reset on a filter change and on
	 * pull-down, raised on pull-up, and lowered again when a later page fails or comes back empty.
	 */
	private int pageIndex = 0;

	private LinearLayout loadingLayout;
	private LinearLayout noDataLayout;
	private LinearLayout mainLayout;

	private View rootView;
	private List<ProductionInfo> productList;

	private ExpandTabView expandTabView;
	private ChooseAreaView cuisineFilter;
	private ChooseAreaView craftFilter;
	private ChooseAreaView tasteFilter;
	private ChooseAreaView orderFilter;

	/**
	 * Filled by initTabs in the order cuisine, craft, taste, order, which must match filterKeys,
	 * since a tab's position here picks its key in onFilterSelected.
	 */
	private ArrayList<View> filterTabViews = new ArrayList<View>();
	private String[] filterKeys = new String[] { "cookStyle", "cookingMethod",
			"taste", "orderField" };

	/**
	 * Only the names reach the server: each listener passes the name, so the parallel value arrays
	 * go to ChooseAreaView but are never sent. The last name in each list equals that field's
	 * initial value, which requestList treats as no filter.
	 */
	private String[] cuisineNames = new String[] { "湘菜", "川菜", "粤菜", "京菜",
			"闽菜", "其他", "全部菜系" };
	private String[] cuisineValues = new String[] { "1", "2", "3", "4", "5", "6",
			"7" };
	private String cuisineValue = "全部菜系";

	private String[] craftNames = new String[] { "蒸", "炒", "焖", "炖", "卤", "其他",
			"全部工艺" };
	private String[] craftValues = new String[] { "1", "2", "3", "4", "5", "6",
			"7" };
	private String craftValue = "全部工艺";

	private String[] tasteNames = new String[] { "香辣", "咸香", "酱香", "葱香",
			"蒜香", "其他", "全部口味" };
	private String[] tasteValues = new String[] { "1", "2", "3", "4", "5", "6",
			"7" };
	private String tasteValue = "全部口味";

	private String[] orderNames = new String[] { "总评分", "制作时间", "原材料成本",
			"发布时间" };
	/**
	 * Parallel to orderNames, so the second name maps to cookingTime and the last name maps to an
	 * empty field.
	 */
	private String[] orderFields = new String[] { "score", "cookingTime",
			"materialPrize", "" };
	private String[] orderIndexes = new String[] { "1", "2", "3", "4" };
	/**
	 * Holds the chosen order name, not the server field; it stays empty until a sort is picked, so
	 * at first no orderField is sent.
	 */
	private String orderField = "";

	// 获取当前编辑的是哪个filter
	private int indexOfTab(View v) {
		// Compares by identity against the tab list and returns -1 for a view that is not a tab.
		for (int i = 0; i < filterTabViews.size(); i++) {
			if (filterTabViews.get(i) == v) {
				return i;
			}
		}
		return -1;
	}

	// 选择过滤类别之后触发事件
	private void onFilterSelected(View v, String filterText) {
		// A new filter starts again from the first page, so its reply replaces the rows rather
		// than appending.
		pageIndex = 0;
		expandTabView.collapse();

		int tabIndex = indexOfTab(v);
		// The tab title is rewritten only when it differs from the chosen name.
		if (tabIndex >= 0
				&& !expandTabView.getTabText(tabIndex).equals(filterText)) {
			expandTabView.setTabText(filterText, tabIndex);
		}

		// The key at the tab's position decides which stored name changes; for example, the taste
		// tab at index 2 sets tasteValue.
		if (filterKeys[tabIndex].equals("cookStyle")) {
			cuisineValue = filterText;
		}

		if (filterKeys[tabIndex].equals("cookingMethod")) {
			craftValue = filterText;
		}

		if (filterKeys[tabIndex].equals("taste")) {
			tasteValue = filterText;
		}

		if (filterKeys[tabIndex].equals("orderField")) {
			orderField = filterText;
		}

		// Clearing and notifying first empties the list on screen while the new request is
		// pending.
		productList.clear();
		adapter.notifyDataSetChanged();

		requestList();
	}

	// 初始化过滤拦
	private void initTabs() {
		// The add order fixes each tab's index, which filterKeys relies on.
		filterTabViews.add(cuisineFilter);
		filterTabViews.add(craftFilter);
		filterTabViews.add(tasteFilter);
		filterTabViews.add(orderFilter);

		ArrayList<String> filterTabTitles = new ArrayList<String>();
		filterTabTitles.add("菜系");
		filterTabTitles.add("工艺");
		filterTabTitles.add("口味");
		filterTabTitles.add("排序");

		expandTabView.setTabs(filterTabTitles, filterTabViews);
	}

	private void setFilterListeners() {
		// Each listener forwards its own view so indexOfTab can find the tab; the value argument
		// is ignored.
		cuisineFilter.setOnSelectListener(new ChooseAreaView.OnAreaSelectListener() {
			@Override
			public void onSelect(String value, String name) {
				onFilterSelected(cuisineFilter, name);
			}
		});
		craftFilter.setOnSelectListener(new ChooseAreaView.OnAreaSelectListener() {
			@Override
			public void onSelect(String value, String name) {
				onFilterSelected(craftFilter, name);
			}
		});
		tasteFilter.setOnSelectListener(new ChooseAreaView.OnAreaSelectListener() {
			@Override
			public void onSelect(String value, String name) {
				onFilterSelected(tasteFilter, name);
			}
		});
		orderFilter.setOnSelectListener(new ChooseAreaView.OnAreaSelectListener() {
			@Override
			public void onSelect(String value, String name) {
				onFilterSelected(orderFilter, name);
			}
		});
	}

	public void initViews() {
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.app_loading_data); // 读取中
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.app_none_data); // 无数据
		mainLayout = (LinearLayout) rootView.findViewById(R.id.app_main_view); // 主要内容

		// The one list shared by the adapter, item clicks and parseProductions; it is only cleared
		// and refilled, never reassigned.
		productList = new ArrayList<ProductionInfo>();
		// This adapter is not attached to listView; bindAdapter attaches a fresh one when the
		// first page arrives.
		adapter = new ProductionAdapter(getActivity(), productList);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.production_list_view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View itemView, int listPosition, long itemId) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), CookBookDetailActivity.class);
				// Click positions run one ahead of productList, so row 1 opens productList index
				// 0.
				intent.putExtra("productionInfo", productList.get(listPosition - 1));
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down passes 0 and pull-up passes 1; RefreshTask turns these into a page
				// reset or a page advance.
				new RefreshTask().execute(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new RefreshTask().execute(1);
			}
		});

		expandTabView = (ExpandTabView) rootView.findViewById(R.id.expandtab_view);
		// The filters must exist before initTabs and setFilterListeners run, since both use them.
		cuisineFilter = new ChooseAreaView(getActivity(), cuisineNames, cuisineValues, 0);
		craftFilter = new ChooseAreaView(getActivity(), craftNames, craftValues, 1);
		tasteFilter = new ChooseAreaView(getActivity(), tasteNames, tasteValues, 2);
		orderFilter = new ChooseAreaView(getActivity(), orderNames, orderIndexes, 3);
	}

	public void requestList() {
		try {
			List<HashMap<String, String>> filters = new ArrayList<HashMap<String, String>>();
			List<String> filterKeys = new ArrayList<String>();

			// A field still at its last, catch-all name adds nothing, so with no choices made both
			// lists are empty. Keys are added in the same order as the maps, which keeps the two
			// lists parallel.
			if (!cuisineValue.equals("全部菜系")) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("cookStyle", cuisineValue);
				filterKeys.add("cookStyle");
				filters.add(map);
			}

			if (!craftValue.equals("全部工艺")) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("cookingMethod", craftValue);
				filterKeys.add("cookingMethod");
				filters.add(map);
			}

			if (!tasteValue.equals("全部口味")) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("taste", tasteValue);
				filterKeys.add("taste");
				filters.add(map);
			}

			if (!orderField.equals("")) {
				HashMap<String, String> map = new HashMap<String, String>();
				// The stored display name is turned into the server field here; picking the last
				// order name sends an empty value.
				map.put("orderField", orderFieldFor(orderField));
				filterKeys.add("orderField");
				filters.add(map);
			}

			// Asks for 20 items at pageIndex, and the reply arrives in responseHandler. An id of
			// -1 is what onOptionsItemSelected treats as no logged-in user.
			CookbookApi.getCookbookList(AppContext.getInstance().getUser().getId(), 20, pageIndex, filters, filterKeys, responseHandler);
		} catch (Exception e) {
			// Any exception while building or sending the request is only printed.
			e.printStackTrace();
		}
	}

	public void bindAdapter() {
		// Each first page sets a fresh adapter over the same productList.
		adapter = new ProductionAdapter(getActivity(), productList);
		listView.setAdapter(adapter);
	}

	public void showLoginDialog(String uploadCode) {
		// This fragment is passed as the ResultCallback, so its onResult runs the login step.
		UiUtil.showConfirmDialog(getActivity(), "需要登录", "需要登录才能发布新菜，是否马上登录？", "确认", "取消", "login", this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Inflating here with no parent lets initViews find the child views and the first request
		// start before onCreateView, which then returns this same view.
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_cook_book, null);

		initViews();
		initTabs();
		setFilterListeners();
		requestList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_cook_book, container, false);
		}
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		setHasOptionsMenu(true);
		super.onCreateOptionsMenu(menu, inflater);
		// Item ids 97 (upload) and 190 (search) are matched in onOptionsItemSelected.
		menu.add(0, 97, 0, "上传菜谱").setIcon(R.drawable.upload).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(1, 190, 1, "上传菜谱").setIcon(R.drawable.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case 97:
			// With no logged-in user, the login prompt is shown instead of the upload screen.
			if (AppContext.getInstance().getUser().getId() == -1) {
				showLoginDialog("addCookBook");
			} else {
				intent.setClass(getActivity(), AddCookBookActivity.class);
				getActivity().startActivity(intent);
			}
			break;
		case 190:
			intent.setClass(getActivity(), SearchCookActivity.class);
			getActivity().startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		Log.i("刷新", "yes");
		super.onResume();
	}

	@Override
	public void onResult(String data) {
		// Reached through the login confirmation dialog opened by showLoginDialog.
		AppUtil.startLoginAndFinish(getActivity());
	}

	public void parseProductions(JSONArray productions) throws JSONException {
		// A reply for page 0 replaces the rows, while later pages append.
		if (pageIndex == 0 && productList.size() > 0) {
			productList.clear();
		}

		for (int i = 0; i < productions.length(); i++) {
			JSONObject item = productions.getJSONObject(i);
			ProductionInfo info = new ProductionInfo();
			info.setId(item.getInt("id"));
			info.setUserId(item.getInt("userId"));
			// score and stability arrive as strings. A non-numeric one throws
			// NumberFormatException, which onSuccess reports as a format error.
			info.setScore(Float.parseFloat(item.getString("score")));
			info.setStability(Float.parseFloat(item.getString("stability")));
			info.setCommentTotal(item.getInt("commentTotal"));
			info.setCollectedTotal(item.getInt("collectedTotal"));
			info.setCheckPoints(item.getInt("checkPoints"));
			info.setCookingTime(item.getInt("cookingTime"));
			info.setPrepareTime(item.getInt("prepareTime"));
			info.setMaterialPrice(item.getInt("materialPrice"));
			info.setCookName(item.getString("cookName"));
			info.setCookStyle(item.getString("cookStyle"));
			info.setCookingMethod(item.getString("cookingMethod"));
			info.setSellingPoints(item.getString("sellingPoints"));
			info.setTaste(item.getString("taste"));
			info.setUploadTime(item.getString("uploadTime"));
			info.setUserName(item.getString("userName"));
			info.setUserPortraitDir(item.getString("userPortraitDir"));
			// Only the first image path is kept, or an empty string when the array is empty.
			info.setProductImageDir(item.getJSONArray("productImageDir").length() > 0 ? item.getJSONArray("productImageDir").get(0).toString() : "");
			info.setProductThumbDir(item.getJSONArray("productThumbDir").length() > 0 ? item.getJSONArray("productThumbDir").get(0).toString() : "");
			info.setIfCollected(item.getBoolean("ifCollected"));
			productList.add(info);
		}
	}

	public String orderFieldFor(String name) {
		// Linear search over the parallel arrays; a name that is not found yields an empty field.
		for (int i = 0; i < orderNames.length; i++) {
			if (orderNames[i].equals(name)) {
				return orderFields[i];
			}
		}
		return "";
	}

	/**
	 * A single handler serves every request, so it reads the current pageIndex when the response
	 * arrives. A pull ends here, once the request is answered.
	 */
	private final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
			// Stops the pull indicator whether or not the request came from a pull.
			listView.onRefreshComplete();
			// A failed next page is asked for again on the next pull-up.
			if (pageIndex > 0) {
				pageIndex--;
			}
			UiUtil.showToastRes(getActivity(), R.string.access_server_failed);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] content) {
			listView.onRefreshComplete();
			String data = new String(content);
			try {

				JSONObject jsonObject = new JSONObject(data);
				// A non-success status shows the server's msg and leaves the list unchanged.
				if (jsonObject.getString("status").equals("success")) {
					if (jsonObject.getJSONArray("result").length() > 0) {
						parseProductions(jsonObject.getJSONArray("result"));

						// Page 0 binds the adapter and switches to the main content (state 2),
						// while later pages only notify the existing adapter.
						if (pageIndex == 0) {
							bindAdapter();
							AppUtil.switchTabVisibility(loadingLayout,
									noDataLayout, mainLayout, 2);
						} else {
							adapter.notifyDataSetChanged();
						}

					} else {
						// An empty first page switches to the no-data view (state 1). An empty
						// later page keeps the shown items, toasts, and is asked for again on the
						// next pull-up.
						if (pageIndex == 0) {
							AppUtil.switchTabVisibility(loadingLayout,
									noDataLayout, mainLayout, 1);
						} else {
							pageIndex--;
							UiUtil.showToastRes(getActivity(),
									R.string.init_none_data);
						}
					}
				} else {
					UiUtil.showToast(getActivity(), jsonObject.getString("msg"));
				}
			} catch (JSONException | NumberFormatException e) {
				UiUtil.showToastRes(getActivity(),
						R.string.abnormal_data_format);
			}
		}
	};

	private class RefreshTask extends AsyncTask<Integer, Void, String> {

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(Integer... params) {
			// Argument 0 restarts from the first page (its reply replaces the rows, on the main thread,
			// in parseProductions). Any other value advances to the next page.
			if (params[0] == 0) {
				pageIndex = 0;
				requestList();
			} else {
				pageIndex++;
				requestList();
			}
			// The empty string only reaches onLoadFinished, which does nothing with it.
			return "";
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String result) {
			onLoadFinished(result);

			super.onPostExecute(result);
		}

		/**
		 * 读取完毕
		 * @param result
		 */
		protected void onLoadFinished(String result) {
			// 停止刷新 happens in responseHandler, once the request started here is answered.
		}

	}

	@Override
	public void onClick(View v) {
		// The switch has no cases, so a click does nothing here.
		switch (v.getId()) {
		}
	}

}
