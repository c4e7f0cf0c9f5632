/*
 * Shows a paged, pull-to-refresh list of matches and activities for the current user, and opens a
 * detail screen when a row is tapped. onCreate inflates the root view, wires the list in
 * initViews, then asks for page 0. Pull gestures start a MatchRefreshTask, which sets the shared
 * pageIndex and calls loadMatches. responseHandler then reads pageIndex to decide what to do: on
 * page 0 it replaces the rows and binds a new adapter, and on later pages it appends rows and
 * refreshes the adapter. A failed request rolls pageIndex back one step.
 */
package com.bz.lingchu.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.ActiveDetailActivity;
import com.bz.lingchu.activity.MatchDetailActivity;
import com.bz.lingchu.adapter.ActivityListAdapter;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.bean.RecipeMetrics;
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

public class MatchFragment extends Fragment {

	/**
	 * Inflated in onCreate before initViews runs, because initViews looks up every child view
	 * through it.
	 */
	private View rootView;

	// 0 - loading
	// 1 - none
	// 2 - main view
	private LinearLayout loadingLayout;
	/**
	 * Passed with the other two layouts to AppUtil.switchTabVisibility, whose last argument picks
	 * which of the three is shown.
	 */
	private LinearLayout noDataLayout;
	private LinearLayout mainLayout;

	/**
	 * Created once in initViews and filled by parseMatches. The same list object backs every
	 * adapter that bindAdapter creates.
	 */
	private List<RecipeMetrics> matches;
	private PullToRefreshListView matchListView;
	private ActivityListAdapter matchAdapter;

	/**
	 * Zero-based page number that the refresh task, loadMatches and responseHandler all share.
	 * Example: a pull-up from page 0 sets it to 1, and if that request fails, onFailure sets it
	 * back to 0.
	 */
	private int pageIndex = 0;

	public void initViews() {
		loadingLayout = (LinearLayout) rootView
				.findViewById(R.id.app_loading_data);
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.app_none_data);
		mainLayout = (LinearLayout) rootView.findViewById(R.id.app_main_view);

		matches = new ArrayList<RecipeMetrics>();
		matchListView = (PullToRefreshListView) rootView
				.findViewById(R.id.activity_lv);
		matchListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The list position counts one leading row ahead of the data, so position
						// 1 is matches.get(0). Rows typed "match" send id and status as String
						// extras. Every other type sends the id under "matchId" without converting
						// it to a string.
						if ("match".equals(matches.get(position - 1).getType())) {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									MatchDetailActivity.class);
							intent.putExtra("id",
									"" + matches.get(position - 1).getId());
							intent.putExtra("status",
									"" + matches.get(position - 1).getStatus());
							startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									ActiveDetailActivity.class);
							intent.putExtra("matchId", matches.get(position - 1).getId());
							startActivity(intent);
						}
					}
				});

		matchListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						new MatchRefreshTask().execute(new Integer[] { 0 });
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						new MatchRefreshTask().execute(new Integer[] { 1 });
					}
				});

	}

	/**
	 * Appends to the field this.matches, not to the parameter of the same name. The getInt and
	 * getString calls throw JSONException on a missing or mistyped key, which stops the loop and
	 * keeps the rows already added.
	 */
	public void parseMatches(JSONArray matches) throws JSONException {
		for (int i = 0; i < matches.length(); i++) {
			JSONObject object1 = matches.getJSONObject(i);
			RecipeMetrics object = new RecipeMetrics();
			object.setId(object1.getInt("id"));
			object.setStatus(object1.getInt("status"));
			object.setEntrantCount(object1.getInt("matchCookNums"));
			object.setTitle(object1.getString("title"));
			object.setIconPath(object1.getString("imageDir"));
			object.setThumbPath(object1.getString("thumbDir"));
			object.setCreateTime(object1.getString("createTime"));
			object.setType(object1.getString("type"));
			this.matches.add(object);
		}
	}

	/**
	 * Requests 20 rows for the current pageIndex under the logged-in user's id. Any exception is
	 * only printed, so responseHandler is never called and the loading state stays on screen.
	 */
	public void loadMatches() {
		try {
			CookbookApi.getMatchAndActivityList(AppContext.getInstance()
					.getUser().getId(), 20,
					pageIndex, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void bindAdapter(){
		// A new adapter is built on each page-0 success. Later pages only notify the adapter that
		// already exists.
		matchAdapter = new ActivityListAdapter(getActivity(), matches);
		matchListView.setAdapter(matchAdapter);
	}

	/**
	 * Load matches handler
	 */
	private final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Ends the pull animation first, whether the request failed or succeeded.
			matchListView.onRefreshComplete();
			// The failed page is asked for again by the next load-more.
			if (pageIndex > 0)
				pageIndex--;
			UiUtil.showToastRes(getActivity(), R.string.access_server_failed);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
            matchListView.onRefreshComplete();
			String response = new String(responseBody);
			try {
				JSONObject jsonObject = new JSONObject(response);
				String status = jsonObject.getString("status");
				if (status.equals("success")) {
					if (jsonObject.getJSONArray("result").length() > 0) {
						// Old rows are cleared only when page 0 brings data back. An empty page-0
						// response keeps the previous rows and shows the no-data layout.
						if (pageIndex == 0)
							matches.clear();
						parseMatches(jsonObject.getJSONArray("result"));

						if (pageIndex == 0) {
							// Init matches
							bindAdapter();

							// Show main layout
                            AppUtil.switchTabVisibility(loadingLayout, noDataLayout, mainLayout, 2);

						} else {
							// Refresh
							matchAdapter.notifyDataSetChanged();
						}

					} else {

						if (pageIndex == 0) {
                            AppUtil.switchTabVisibility(loadingLayout, noDataLayout, mainLayout, 1);
                        } else {
							// An empty later page shows a toast, and pageIndex keeps the
							// incremented value.
							UiUtil.showToastRes(getActivity(), R.string.init_none_data);
						}

					}
				} else {
					// A status other than "success" shows the server's "msg" text and leaves the
					// list unchanged.
					UiUtil.showToast(getActivity(),
							jsonObject.getString("msg"));
				}
			} catch (JSONException e) {
				UiUtil.showToastRes(getActivity(), R.string.abnormal_data_format);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is inflated without a parent here so that loading can begin before
		// onCreateView; onCreateView then returns this same view.
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_match, null);
		initViews();
        loadMatches();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			// rootView has already been set by onCreate, so this inflate branch only runs if
			// onCreate did not set it.
			if (rootView == null) {
				rootView = inflater.inflate(R.layout.fragment_match, container,
						false);
			}

		return rootView;
	}

    /**
     * Refresh match task
     */
    private class MatchRefreshTask extends AsyncTask<Integer, Integer, String> {
        /**
         * State 0 resets pageIndex to 0 and any other value advances it by one. The HTTP call is
         * asynchronous, so the task ends as soon as the request has been sent.
         */
        @Override
        protected String doInBackground(Integer... state) {
            // The page-0 response replaces the rows, on the main thread, in responseHandler.
            if (state[0] == 0) {
                // Refresh
                pageIndex = 0;
                loadMatches();
            } else {
                // Add more
                pageIndex++;
                loadMatches();
            }
            return "";
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
        }

    }

}
