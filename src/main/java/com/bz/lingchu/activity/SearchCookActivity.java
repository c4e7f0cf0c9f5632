/*
 * Searches dishes by a keyword typed in a toolbar search box and lists the results ten per page in
 * a pull-to-refresh list; tapping a row opens CookBookDetailActivity with that row's
 * ProductionInfo. Nothing is loaded at start. A search-key press with non-empty text stores
 * keyword, calls resetSearch to fetch page 0 and hides the keyboard when a view has focus.
 * Pull-down and pull-up run ProductionLoadTask to reload or advance with the same keyword, and
 * searchHandler parses each reply into productions. For page 0 it builds a new adapter and shows
 * the content view; for later pages it notifies the adapter, and an empty page shows the empty
 * view or a toast. The back key and the toolbar up button both finish the activity.
 */
package com.bz.lingchu.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bz.lingchu.R;
import com.bz.lingchu.adapter.ProductionAdapter;
import com.bz.lingchu.api.CookbookApi;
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

/**
 * 菜谱搜索
 */
public class SearchCookActivity extends AppCompatActivity {

    /**
     * Zero-based page index sent with a page size of 10; shared by resetSearch, ProductionLoadTask
     * and searchHandler.
     */
    private int page = 0;

    /**
     * Stays null until the first valid search, so a pull before any search passes null as the
     * keyword to searchMenu.
     */
    private String keyword = null;

    /**
     * Hidden in initViews because nothing loads until a search. switchTabVisibility later gets 2
     * when page 0 has rows and 1 when it has none.
     */
    private LinearLayout loadingView;

    private LinearLayout emptyView;

    private LinearLayout contentView;

    private EditText searchInput;

    private PullToRefreshListView listView;

    private ProductionAdapter productionAdapter;

    /**
     * Holds the rows for the current keyword. Each adapter built in bindAdapter wraps this same
     * list, and item clicks read it by position.
     */
    private List<ProductionInfo> productions;

    /**
     * 重置搜索
     */
    private void resetSearch() {
        // Resets the page before loading, so the page-0 reply replaces the old keyword's results
        // and rebinds the adapter instead of appending to them.
        page = 0;
        loadData();
    }

    /**
     * 初始化view
     */
    public void initViews() {
        // Must run before the getSupportActionBar calls, which turn on the up arrow that
        // onOptionsItemSelected handles as android.R.id.home.
        setSupportActionBar((Toolbar) findViewById(R.id.search_toolbar));

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadingView = (LinearLayout) findViewById(R.id.app_loading_data);
        loadingView.setVisibility(View.GONE);
        emptyView = (LinearLayout) findViewById(R.id.app_none_data);
        contentView = (LinearLayout) findViewById(R.id.app_main_view);

        searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyValue = textView.getText().toString();
                    // Only exactly empty text is refused; text made of spaces is searched as
                    // typed, without trimming.
                    if(keyValue == null || "".equals(keyValue)) {
                        UiUtil.showToast(SearchCookActivity.this, "菜谱名称不能为空");
                    } else {
                        // keyword is replaced before resetSearch, so the page-0 request already
                        // uses the new text.
                        keyword = textView.getText().toString();
                        resetSearch();

                        //隐藏键盘
                        View view = getCurrentFocus();
                        if (null != view) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                    // Any search action counts as handled, including a refused empty one, so the
                    // editor's default action does not also run.
                    handled = true;
                }
                return handled;
            }
        });

        productions = new ArrayList<ProductionInfo>();
        // Created here but not attached to the list; listView only gets an adapter from
        // bindAdapter after a page 0 with rows.
        productionAdapter = new ProductionAdapter(this, productions);
        listView = (PullToRefreshListView) findViewById(R.id.production_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent cookIntent = new Intent();
                cookIntent.setClass(SearchCookActivity.this, CookBookDetailActivity.class);
                // The refreshable list counts a header row at position 0, hence the -1. ProductionInfo
                // must be Serializable to travel in the intent.
                cookIntent.putExtra("productionInfo", productions.get(position - 1));
                startActivity(cookIntent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                new ProductionLoadTask().execute(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new ProductionLoadTask().execute(1);
            }
        });
    }

    /**
     * 加载数据异步任务
     */
    private class ProductionLoadTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... params) {
            // The reply is handled in searchHandler, which stops the pull indicator; the empty
            // string returned here carries no data.
            return fetchPage(params);
        }

        /**
         * Runs on the AsyncTask worker thread. 0 resets page (its reply replaces productions, on the
         * main thread, in searchHandler). Any other value increments page before searching with the
         * current keyword.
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
     * 解析菜谱数据
     */
    public void parseProductions(JSONArray resultArray) throws JSONException {
        // Appends to productions. score and stability arrive as strings and go through
        // Float.parseFloat, which throws NumberFormatException rather than JSONException on a
        // non-numeric value; searchHandler catches both.
        for (int i = 0; i < resultArray.length(); i++) {
            JSONObject cook = resultArray.getJSONObject(i);
            ProductionInfo productionInfo = new ProductionInfo();
            productionInfo.setId(cook.getInt("id"));
            productionInfo.setUserId(cook.getInt("userId"));
            productionInfo.setScore(Float.parseFloat(cook.getString("score")));
            productionInfo.setStability(Float.parseFloat(cook.getString("stability")));
            productionInfo.setCommentTotal(cook.getInt("commentTotal"));
            productionInfo.setCollectedTotal(cook.getInt("collectedTotal"));
            productionInfo.setCheckPoints(cook.getInt("checkPoints"));
            productionInfo.setCookingTime(cook.getInt("cookingTime"));
            productionInfo.setPrepareTime(cook.getInt("prepareTime"));
            productionInfo.setMaterialPrice(cook.getInt("materialPrice"));
            productionInfo.setCookName(cook.getString("cookName"));
            productionInfo.setCookStyle(cook.getString("cookStyle"));
            productionInfo.setCookingMethod(cook.getString("cookingMethod"));
            productionInfo.setSellingPoints(cook.getString("sellingPoints"));
            productionInfo.setTaste(cook.getString("taste"));
            productionInfo.setUploadTime(cook.getString("uploadTime"));
            productionInfo.setUserName(cook.getString("userName"));
            productionInfo.setUserPortraitDir(cook.getString("userPortraitDir"));
            // Only the first entry of productImageDir is kept, and an empty array gives "". For
            // example, ["a","b"] gives "a". The thumbnail below is picked the same way.
            String imageDir = cook.getJSONArray("productImageDir").length() > 0 ? cook.getJSONArray("productImageDir").get(0).toString() : "";
            productionInfo.setProductImageDir(imageDir);
            String thumbDir = cook.getJSONArray("productThumbDir").length() > 0 ? cook.getJSONArray("productThumbDir").get(0).toString() : "";
            productionInfo.setProductThumbDir(thumbDir);
            // org.json's getBoolean accepts a JSON boolean or the strings "true" and "false";
            // anything else throws JSONException.
            productionInfo.setIfCollected(cook.getBoolean("ifCollected"));
            productions.add(productionInfo);
        }
    }

    /**
     * 加载数据
     */
    public void loadData() {
        try {
            // Sends the stored keyword, page size 10 and the current page, with searchHandler
            // receiving the reply.
            CookbookApi.searchMenu(
                    keyword,
                    10,
                    page,
                    searchHandler
            );
        } catch (Exception ex) {
            // If starting the request throws, the exception is only printed and searchHandler is
            // never called.
            ex.printStackTrace();
        }
    }

    private final AsyncHttpResponseHandler searchHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            listView.onRefreshComplete();
            UiUtil.showToastRes(SearchCookActivity.this, R.string.access_server_failed);
            // The failed page is asked for again by the next pull-up.
            if (page > 0)
                page--;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The indicator is stopped first, so it ends even when parsing fails below.
            listView.onRefreshComplete();
            String response = new String(responseBody);
            try {
                JSONObject jsonRes = new JSONObject(response);
                if (jsonRes.getString("status").equals("success")) {
                    // Cleared before the emptiness check, so a new keyword with no results drops
                    // the previous keyword's rows and shows the empty view.
                    if (page == 0) {
                        productions.clear();
                    }
                    if (jsonRes.getJSONArray("result").length() > 0) {
                        parseProductions(jsonRes.getJSONArray("result"));
                        if (page == 0) {
                            bindAdapter();
                            AppUtil.switchTabVisibility(loadingView, emptyView, contentView, 2);
                        } else {
                            productionAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty later page keeps page raised; the next pull-up asks for the
                        // page after the empty one.
                        if (page == 0) {
                            AppUtil.switchTabVisibility(loadingView, emptyView, contentView, 1);
                        } else {
                            UiUtil.showToastRes(SearchCookActivity.this, R.string.init_none_data);
                        }
                    }
                } else {
                    UiUtil.showToast(SearchCookActivity.this, jsonRes.getString("msg"));
                }
            } catch (JSONException | NumberFormatException ex) {
                UiUtil.showToastRes(SearchCookActivity.this, R.string.abnormal_data_format);
            }
        }
    };

    /**
     * 绑定菜谱列表
     */
    public void bindAdapter() {
        // The adapter is set on the PullToRefreshListView itself, and it wraps the same
        // productions list the item-click listener reads.
        productionAdapter = new ProductionAdapter(this, productions);
        listView.setAdapter(productionAdapter);
    }

    /**
     * 返回键直接关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and returns true, so the default back handling does
        // not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 后退按钮的监听器
     *
     * @param item 所点击的item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Handles the up arrow enabled in initViews; the call still falls through to the
                // superclass and returns its result.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses plain setContentView because this activity extends AppCompatActivity; initViews
        // needs the layout in place to find its views.
        setContentView(R.layout.activity_search_cook);
        initViews();
    }
}
