/*
 * Shows the current user's points history, twenty records per page, and switches between a loading
 * view, an empty view and a content view through AppUtil.switchTabVisibility. onCreate fetches
 * page 0 with loadData, and pull-down and pull-up run ScoreLoadTask, which sets the shared page
 * counter and calls loadData. scoreHandler parses each reply into scoreRecords, builds a new
 * adapter for page 0 and notifies it for later pages. Each record becomes a TextLines with the
 * change note as first line, time as second and score change as third.
 */
package com.bz.lingchu.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.adapter.ScoreDetailAdapter;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.bean.TextLines;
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

/**
 * 积分明细
 */
public class ScoreDetailActivity extends BaseActivity {

    /**
     * switchTabVisibility receives these three views with 2 once page 0 has rows and 1 when page 0
     * has none.
     */
    private LinearLayout loadingView;

    private LinearLayout emptyView;

    private LinearLayout contentView;

    private PullToRefreshListView listView;

    private ScoreDetailAdapter scoreAdapter;

    private List<TextLines> scoreRecords;

    /**
     * Zero-based page index sent with a page size of 20. Pull-down resets it to 0 and pull-up
     * raises it; onFailure lowers it again when it is above zero.
     */
    private int page = 0;

    /**
     * 初始化view
     */
    public void initViews() {
        setTitleText("积分历史记录");
        loadingView = (LinearLayout) findViewById(R.id.app_loading_data);
        emptyView = (LinearLayout) findViewById(R.id.app_none_data);
        contentView = (LinearLayout) findViewById(R.id.app_main_view);

        scoreRecords = new ArrayList<TextLines>();
        listView = (PullToRefreshListView) findViewById(R.id.score_detail_list_view);
        // onPullDownToRefresh passes 0 to reload from the first page. onPullUpToRefresh passes 1 to fetch the next page.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                new ScoreLoadTask().execute(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new ScoreLoadTask().execute(1);
            }
        });
    }

    /**
     * 积分异步任务
     */
    private class ScoreLoadTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... params) {
            // The reply arrives in scoreHandler, which stops the pull indicator; the empty string
            // returned here carries no data.
            return fetchPage(params);
        }

        /**
         * Runs on the AsyncTask worker thread. 0 resets page (its reply replaces scoreRecords, on
         * the main thread, in scoreHandler). Any other value increments page before loading.
         */
        protected String fetchPage(Integer... params) {
            if (params[0] == 0) {
                page = 0;
                loadData();
            } else {
                page++;
                loadData();
            }
            return "";
        }

        /**
         * finishRefresh only calls AsyncTask's default onPostExecute, which does nothing.
         */
        protected void onPostExecute(String result) {
            finishRefresh(result);
        }

        protected void finishRefresh(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * 解析积分明细
     */
    public void parseRecords(JSONArray resultArray) throws JSONException {
        // Appends in reply order. A missing key throws JSONException and stops the loop, keeping
        // the rows parsed before it; scoreHandler catches the exception.
        for (int i = 0; i < resultArray.length(); i++) {
            JSONObject resultObj = resultArray.getJSONObject(i);
            TextLines scoreRecord = new TextLines();
            scoreRecord.setSecondLine(resultObj.getString("changeTime"));
            scoreRecord.setFirstLine(resultObj.getString("changeNotes"));
            // getString also turns a numeric changeScore into its text form, so the third line
            // shows the value as sent.
            scoreRecord.setThirdLine(resultObj.getString("changeScore"));
            scoreRecords.add(scoreRecord);
        }
    }

    /**
     * 加载数据
     */
    public void loadData() {
        try {
            // Needs a current user. If getUser() returns null, the exception is caught and
            // printed, and no request is sent.
            CookbookApi.getUserPointsLog(
                    AppContext.getInstance().getUser().getId(),
                    20,
                    page,
                    scoreHandler
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private final AsyncHttpResponseHandler scoreHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            listView.onRefreshComplete();
            UiUtil.showToastRes(ScoreDetailActivity.this, R.string.access_server_failed);
            // The failed page is asked for again by the next pull-up.
            if (page > 0)
                page--;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The indicator is stopped before parsing, so it ends even when the reply is
            // malformed.
            listView.onRefreshComplete();
            String response = new String(responseBody);
            try {
                JSONObject jsonRes = new JSONObject(response);
                if (jsonRes.getString("status").equals("success")) {
                    // The first page's reply replaces the records shown so far.
                    if (page == 0)
                        scoreRecords.clear();
                    // An empty result on page 0 leaves scoreRecords cleared and shows the empty
                    // view.
                    if (jsonRes.getJSONArray("result").length() > 0) {
                        parseRecords(jsonRes.getJSONArray("result"));
                        if (page == 0) {
                            bindAdapter();
                            AppUtil.switchTabVisibility(loadingView, emptyView, contentView, 2);
                        } else {
                            // Later pages append to the same scoreRecords list held by the adapter
                            // built for page 0, so a notify is enough to show them.
                            scoreAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (page == 0) {
                            AppUtil.switchTabVisibility(loadingView, emptyView, contentView, 1);
                        } else {
                            // An empty later page keeps page raised. For example, if page 2 is
                            // empty, page stays 2 and the next pull-up requests page 3.
                            UiUtil.showToastRes(ScoreDetailActivity.this, R.string.init_none_data);
                        }
                    }
                } else {
                    // msg must be present; otherwise the JSONException ends in the
                    // abnormal_data_format toast.
                    UiUtil.showToast(ScoreDetailActivity.this, jsonRes.getString("msg"));
                }
            } catch (JSONException ex) {
                UiUtil.showToastRes(ScoreDetailActivity.this, R.string.abnormal_data_format);
            }
        }
    };

    /**
     * 绑定适配器
     */
    public void bindAdapter() {
        scoreAdapter = new ScoreDetailAdapter(this, scoreRecords);
        listView.getRefreshableView().setAdapter(scoreAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentLayout must come before initViews, which finds its views in this layout.
        setContentLayout(R.layout.activity_score_detail);
        initViews();
        // The first load runs directly with page still 0, so its reply goes down the page-0 path
        // that binds the adapter.
        loadData();
    }
}
