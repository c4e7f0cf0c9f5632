package com.bz.lingchu.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bz.lingchu.R;
import com.bz.lingchu.adapter.CookBookCommentAdapter;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.bean.ProceduresComment;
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
 * Full, paged comment list for one cookbook, filtered by the label of the checked radio button.
 * Pages of 20 are appended to one shared list that backs the adapter.
 */
public class CookBookCommentDetailActivity extends BaseActivity {

    private PullToRefreshListView commentListView;
    private RadioGroup filterGroup;
    private List<ProceduresComment> comments;
    private CookBookCommentAdapter adapter;
    private TextView emptyText;
    private int page = 0;
    /**
     * Replaced in initViews by the checked button's label before the first request is made.
     */
    private String filterType = "一般";

    public void initViews() {
        setTitleText("所有评论");
        comments = new ArrayList<>();
        adapter = new CookBookCommentAdapter(this, comments);
        filterGroup = (RadioGroup) findViewById(R.id.procedures_comment_detail_btGroup);
        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching the filter restarts at page 0 and empties the list first, so rows from
                // the previous tag never mix with the new tag's pages.
                page = 0;
                comments.clear();
                adapter.notifyDataSetChanged();
                filterType = ((RadioButton) findViewById(filterGroup
                        .getCheckedRadioButtonId())).getText().toString();
                requestComments();
            }
        });
        // The layout must have a button checked; with none, getCheckedRadioButtonId returns -1,
        // findViewById returns null and the cast call throws.
        filterType = ((RadioButton) findViewById(filterGroup
                .getCheckedRadioButtonId())).getText().toString();
        commentListView = (PullToRefreshListView) findViewById(R.id.procedures_comment_detail_list_view);
        emptyText = (TextView) findViewById(R.id.procedures_detail_tv_title_more);

        commentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                new LoadCommentsTask().execute(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new LoadCommentsTask().execute(1);
            }
        });
    }

    private final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            commentListView.onRefreshComplete();
            UiUtil.showToastRes(CookBookCommentDetailActivity.this,
                    R.string.access_server_failed);
            // The failed page is asked for again by the next pull-up.
            if (page > 0)
                page--;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            commentListView.onRefreshComplete();
            String response = new String(responseBody);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A first page replaces the rows; rows are appended before the emptiness check. An
                // empty later page only shows a toast and leaves the list as it was. An empty first
                // page still refreshes, so the "no comments" title appears.
                if (jsonObject.getString("status").equals("success")) {
                    if (page == 0) {
                        comments.clear();
                    }
                    addComments(jsonObject.getJSONArray("result"));
                    if (jsonObject.getJSONArray("result").length() == 0) {
                        if (page != 0) {
                            UiUtil.showToastRes(CookBookCommentDetailActivity.this,
                                    R.string.init_none_data);
                        } else {
                            refreshList();
                        }
                    } else {
                        refreshList();
                    }
                } else {
                    UiUtil.showToast(CookBookCommentDetailActivity.this,
                            jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                UiUtil.showToastRes(CookBookCommentDetailActivity.this,
                        R.string.abnormal_data_format);
            }
        }
    };

    /**
     * Appends without clearing; responseHandler clears the list for a page-0 reply. A missing
     * key throws JSONException part way, and rows already added stay in the list.
     */
    public void addComments(JSONArray result) throws JSONException {
        for (int i = 0; i < result.length(); i++) {
            JSONObject commentJson = result.getJSONObject(i);
            ProceduresComment comment = new ProceduresComment();
            comment.setId(commentJson.getInt("id"));
            comment.setApprovalTotal(commentJson.getInt("approvalTotal"));
            comment.setDisapprovalTotal(commentJson.getInt("disapprovalTotal"));
            comment.setCreateTime(commentJson.getString("createTime"));
            comment.setContent(commentJson.getString("content"));
            comment.setImageDirs(UiUtil.toStringArray(commentJson
                    .getJSONArray("imageDirs")));
            comment.setThumbDirs(UiUtil.toStringArray(commentJson
                    .getJSONArray("thumbDirs")));
            comment.setUserId(commentJson.getInt("userId"));
            comment.setUserName(commentJson.getString("userName"));
            comment.setUserPortraitDir(commentJson.getString("userPortraitDir"));
            comment.setRoleId(commentJson.getInt("roleId"));
            comments.add(comment);
        }
    }

    public void requestComments() {
        try {
            // The "cookBookId" extra is a numeric string. A missing or non-numeric extra throws
            // here, is caught, and no request is sent. The reply reaches responseHandler, on the
            // main thread, only while its tag is still the chosen filter.
            final String tag = filterType;
            CookbookApi.getCookCommentsByTag(
                    Integer.parseInt(
                            getIntent().getStringExtra("cookBookId")), 20, page,
                    filterType, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            if (tag.equals(filterType)) {
                                responseHandler.onFailure(statusCode, headers, responseBody, error);
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            if (tag.equals(filterType)) {
                                responseHandler.onSuccess(statusCode, headers, responseBody);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
        // Set for a first page only; setting it again would scroll the list back to the top.
        if (page == 0) {
            commentListView.getRefreshableView().setAdapter(adapter);
        }
        // Empty list shows "暂无<tag>评论信息" in place of rows.
        if (comments.size() == 0) {
            emptyText.setText("暂无" + filterType + "评论信息");
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    // 0 reloads from the first page, 1 requests the next page
    private class LoadCommentsTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... params) {
            // The response is handled by responseHandler, not by this task's result; the returned
            // string is always empty. A page-0 reply replaces the rows there, on the main thread.
            if (params[0] == 0) {
                page = 0;
                requestComments();
            } else {
                // Pull-up moves to the next page index, counting from 0.
                page++;
                requestComments();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            finishRefresh(result);
        }

        protected void finishRefresh(String result) {
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_cook_book_comment_detail);
        // initViews must run first so filterType and the list views exist when the request is
        // built.
        initViews();
        requestComments();
    }
}
