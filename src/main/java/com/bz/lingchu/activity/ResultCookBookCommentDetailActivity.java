/*
 * Lists the comments for one cookbook, given by the "cookBookId" string extra, twenty per page,
 * fetched through CookbookApi.getCookCommentsByTag with the fixed tag "一般". onCreate loads the
 * first page directly, and later pulls run CommentLoadTask, which sets the shared page counter and
 * calls loadComments. commentHandler parses each reply into the comments list and either builds or
 * notifies the adapter. It reads page to choose between replacing and appending, and lowers it
 * again when a fetch fails or comes back empty.
 */
package com.bz.lingchu.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.bz.lingchu.R;
import com.bz.lingchu.adapter.ResultCookBookCommentAdapter;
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
 * 所有菜品评论(结果页)
 */
public class ResultCookBookCommentDetailActivity extends BaseActivity {

    /**
     * Zero-based index of the page last asked for, sent with a page size of 20.
     */
    private int page = 0;

    private PullToRefreshListView commentListView;

    private ResultCookBookCommentAdapter commentAdapter;

    /**
     * Created in initViews and handed to every adapter made by bindAdapter, so rows added by
     * parseComments appear after notifyDataSetChanged without a new adapter.
     */
    private List<ProceduresComment> comments;

    /**
     * 初始化view
     */
    public void initViews() {
        setTitleText("所有评论");
        comments = new ArrayList<ProceduresComment>();
        commentListView = (PullToRefreshListView) findViewById(R.id.procedures_comment_detail_list_view);
        // onPullDownToRefresh passes 0, which restarts from page 0, whose reply replaces the list. onPullUpToRefresh passes 1,
        // which advances one page.
        commentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<android.widget.ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                new CommentLoadTask().execute(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new CommentLoadTask().execute(1);
            }
        });
    }

    /**
     * 菜谱评论异步任务
     */
    private class CommentLoadTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... params) {
            // The reply is handled by commentHandler, which also stops the pull indicator; the
            // empty string returned here carries no data.
            return fetchPage(params);
        }

        /**
         * Runs on the AsyncTask worker thread. 0 resets page before loading (the page-0 reply
         * replaces comments, on the main thread). Any other value increments page first.
         */
        protected String fetchPage(Integer... params) {
            if (params[0] == 0) {
                page = 0;
                loadComments();
            } else {
                page++;
                loadComments();
            }
            return "";
        }

        /**
         * finishRefresh only calls AsyncTask's default onPostExecute, which does nothing, so the
         * task has no UI work after its background step.
         */
        protected void onPostExecute(String result) {
            finishRefresh(result);
        }

        protected void finishRefresh(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * 解析评论
     */
    public void parseComments(JSONArray resultArray) throws JSONException {
        // Appends in reply order. A missing key or wrong type throws JSONException and stops the
        // loop; the rows parsed before it stay in the list, and commentHandler catches the
        // exception.
        for (int i = 0; i < resultArray.length(); i++) {
            JSONObject resultObj = resultArray.getJSONObject(i);
            ProceduresComment cookbookComment = new ProceduresComment();
            cookbookComment.setId(resultObj.getInt("id"));
            cookbookComment.setApprovalTotal(resultObj.getInt("approvalTotal"));
            cookbookComment.setDisapprovalTotal(resultObj.getInt("disapprovalTotal"));
            cookbookComment.setCreateTime(resultObj.getString("createTime"));
            cookbookComment.setContent(resultObj.getString("content"));

            // imageDirs and thumbDirs must be JSON arrays; UiUtil.toStringArray turns them into
            // String arrays.
            cookbookComment.setImageDirs(UiUtil.toStringArray(resultObj.getJSONArray("imageDirs")));
            cookbookComment.setThumbDirs(UiUtil.toStringArray(resultObj.getJSONArray("thumbDirs")));
            cookbookComment.setUserId(resultObj.getInt("userId"));
            cookbookComment.setUserName(resultObj.getString("userName"));
            cookbookComment.setUserPortraitDir(resultObj.getString("userPortraitDir"));
            comments.add(cookbookComment);
        }
    }

    /**
     * 加载评论
     */
    public void loadComments() {
        try {
            // parseInt throws NumberFormatException when the extra is missing or not a number. The
            // catch below prints it, no request is sent, and commentHandler is not called.
            CookbookApi.getCookCommentsByTag(
                    Integer.parseInt(getIntent().getStringExtra("cookBookId")),
                    20,
                    page,
                    "一般",
                    commentHandler
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private final AsyncHttpResponseHandler commentHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
            commentListView.onRefreshComplete();
            UiUtil.showToastRes(ResultCookBookCommentDetailActivity.this, R.string.access_server_failed);
            // The failed page is asked for again by the next pull-up.
            if (page > 0)
                page--;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            // The pull indicator is stopped first, for every reply, including ones that later fail
            // to parse.
            commentListView.onRefreshComplete();
            String response = new String(bytes);
            try {
                JSONObject jsonRes = new JSONObject(response);
                if (jsonRes.getString("status").equals("success")) {
                    // An empty result leaves the current rows untouched, even on page 0.
                    if (jsonRes.getJSONArray("result").length() > 0) {
                        if (page == 0) {
                            comments.clear();
                        }
                        parseComments(jsonRes.getJSONArray("result"));
                        // The first page replaces the rows and builds a new adapter over the same
                        // list. Later pages only notify it, or build it while no page with rows
                        // has built it yet.
                        if (page == 0 || commentAdapter == null) {
                            bindAdapter();
                        } else {
                            commentAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Undoes the increment, so the next pull-up asks for the same page again.
                        // If a pull-down finds no comments, page becomes -1 and the next pull-up
                        // brings it back to 0.
                        page--;
                    }
                } else {
                    // A non-success status keeps page raised, so the next pull-up moves on to the
                    // page after it.
                    UiUtil.showToast(ResultCookBookCommentDetailActivity.this, jsonRes.getString("msg"));
                }
            } catch (JSONException ex) {
                UiUtil.showToastRes(ResultCookBookCommentDetailActivity.this, R.string.abnormal_data_format);
            }
        }
    };

    /**
     * 绑定适配器
     */
    public void bindAdapter() {
        // A new adapter over the shared list is set on the inner ListView returned by
        // getRefreshableView.
        commentAdapter = new ResultCookBookCommentAdapter(this, comments);
        commentListView.getRefreshableView().setAdapter(commentAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_result_cook_book_comment_detail);
        initViews();
        // The first page is loaded directly rather than through a task; page is still 0 from its
        // initializer.
        loadComments();
    }
}
