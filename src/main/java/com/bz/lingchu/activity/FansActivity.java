/*
 * Shows one user's fans or followed users as a paged pull-to-refresh list, chosen by the
 * "listType" and "userId" intent extras. onCreate fetches the first page directly, and later pulls
 * run LoadFansTask, which only sets the shared page counter and calls requestFans. Every reply
 * comes back through the single responseHandler. It reads that same page value to decide between
 * replacing the list and building the adapter (page 0) or appending and refreshing. Parsed items
 * go into the shared fans list, which both the adapter and the item-click handler read.
 */
package com.bz.lingchu.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bz.lingchu.R;
import com.bz.lingchu.adapter.FansAdapter;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.bean.TagItem;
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
 * 粉丝和关注列表
 */
public class FansActivity extends BaseActivity {

    private LinearLayout loadingView, emptyView, contentView;    // 加载中,空,主内容
    private PullToRefreshListView listView;                     // 下拉刷新listView
    private FansAdapter adapter;                                // 适配器
    private List<TagItem> fans;                                 // 关注或粉丝
    /**
     * Zero-based page index sent to the server: pull-down sets it to 0, pull-up increments it, a
     * failed request decrements it, and onSuccess reads it to tell a first page from a later one.
     */
    private int page = 0;                                       // 页码
    /**
     * Expected to be "fans" or "concerned"; any other value leaves the title unset and makes
     * requestFans send nothing.
     */
    private String listType = "";                               // 关注还是粉丝
    private int userId = 0;                                     // 用户id

    public void initViews() {
        loadingView = (LinearLayout) findViewById(R.id.app_loading_data);
        emptyView = (LinearLayout) findViewById(R.id.app_none_data);
        contentView = (LinearLayout) findViewById(R.id.app_main_view);
        // 列表类型
        listType = getIntent().getStringExtra("listType");
        if (listType.equals("fans")) {
            setTitleText("粉丝列表");
        } else if (listType.equals("concerned")) {
            setTitleText("关注列表");
        }
        // 用户id
        userId = Integer.parseInt(getIntent().getStringExtra("userId"));
        fans = new ArrayList<TagItem>();
        listView = (PullToRefreshListView) findViewById(R.id.fans_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position counts the list's header row, so position 1 maps to fans.get(0); the id
                // is passed as a string, the same form in which this activity reads its own
                // "userId" extra.
                intent.putExtra("userId", fans.get(position - 1).getId() + "");
                intent.setClass(FansActivity.this, UserDetailActivity.class);
                FansActivity.this.startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Argument 0 makes LoadFansTask reset to the first page, which onSuccess then
                // treats as a full reload.
                new LoadFansTask().execute(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Argument 1 advances to the next page, whose items onSuccess appends to the
                // existing list.
                new LoadFansTask().execute(1);
            }
        });
    }

    /**
     * 解析成bean对象
     */
    public void parseFans(JSONArray fanArr) throws JSONException {
        // Appends rather than replaces, because clearing for a reload happens in onSuccess. Each
        // element needs an int "userId" and the strings "userName" and "portraitDir"; a missing
        // key throws JSONException partway through, and the elements parsed before it stay in
        // fans.
        for (int i = 0; i < fanArr.length(); i++) {
            JSONObject fanObj = fanArr.getJSONObject(i);
            TagItem fan = new TagItem();
            fan.setId(fanObj.getInt("userId"));
            fan.setUserName(fanObj.getString("userName"));
            fan.setPortraitDir(fanObj.getString("portraitDir"));
            fans.add(fan);
        }
    }

    /**
     * 获取关注或粉丝列表
     */
    public void requestFans() {
        try {
            // Always asks for 20 items at the current page index; the reply is delivered to
            // responseHandler rather than returned here.
            if (listType.equals("concerned")) {
                CookbookApi.getUserConcernedList(userId, page, 20, responseHandler);
            } else if (listType.equals("fans")) {
                CookbookApi.getUserFansList(userId, page, 20, responseHandler);
            }
        } catch (Exception e) {
            // An exception while starting the request is only printed, so no callback follows for
            // that attempt.
            e.printStackTrace();
        }
    }

    /**
     * 绑定数据
     */
    public void bindAdapter() {
        // A new adapter is built on every successful first page, so each pull-down reload rebinds
        // the list to a fresh adapter over the same fans list.
        adapter = new FansAdapter(this, fans);
        listView.getRefreshableView().setAdapter(adapter);
    }

    /**
     * 网络请求回调处理
     */
    private final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiUtil.showToastRes(FansActivity.this, R.string.access_server_failed);
            listView.onRefreshComplete();
            // 下次加载更多时重新请求失败的那一页
            if (page > 0) {
                // Example: pull-up moves page from 1 to 2, that request fails, and page returns to
                // 1, so the next pull-up asks for 2 again; page 0 is never taken below zero.
                page--;
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            listView.onRefreshComplete();
            String requestResult = new String(responseBody);
            try {
                JSONObject resultObject = new JSONObject(requestResult);
                // 判断请求是否响应有误
                if (resultObject.getString("status").equals("success")) {
                    // 第一页替换列表(在主线程)
                    if (page == 0) {
                        fans.clear();
                    }
                    // For a non-empty result, page 0 creates the adapter and switches to the
                    // content view (index 2), while later pages show their appended items through
                    // notifyDataSetChanged.
                    if (resultObject.getJSONArray("result").length() > 0) {
                        // 解析json
                        parseFans(resultObject.getJSONArray("result"));
                        if (page == 0) {
                            // 首次加载成功
                            bindAdapter();
                            AppUtil.switchTabVisibility(loadingView, emptyView, contentView, 2);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty first page switches to the empty-state view (index 1); an empty
                        // later page only shows a toast, and page is not stepped back here as it
                        // is in onFailure.
                        if (page == 0) {
                            AppUtil.switchTabVisibility(loadingView, emptyView, contentView, 1);
                        } else {
                            UiUtil.showToastRes(FansActivity.this, R.string.init_none_data);
                        }
                    }
                } else {
                    // A status other than "success" shows the server's "msg" text and leaves the
                    // list unchanged.
                    UiUtil.showToast(FansActivity.this, resultObject.getString("msg"));
                }
            } catch (JSONException e) {
                // Also reached when parseFans throws, after some items may already have been added
                // to fans.
                UiUtil.showToastRes(FansActivity.this, R.string.abnormal_data_format);
            }
        }

    };

    /**
     * 加载异步任务,请求列表分页数据
     */
    private class LoadFansTask extends AsyncTask<Integer, Float, String> {

        /**
         * Runs on AsyncTask's worker thread but only adjusts page and starts the asynchronous HTTP
         * call, which returns at once; the empty string result carries no data.
         */
        protected String loadPage(Integer... params) {
            // 0为下拉刷新,1为上拉加载更多
            if (params[0] == 0) {
                page = 0;
                requestFans();
            } else {
                page++;
                requestFans();
            }
            return "";
        }

        protected void finishRefresh(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(Integer... params) {
            return loadPage(params);
        }

        @Override
        protected void onPostExecute(String result) {
            finishRefresh(result);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_fans);
        initViews();
        // The first page is requested directly, with page still at its initial 0, without going
        // through LoadFansTask.
        requestFans();
    }
}
