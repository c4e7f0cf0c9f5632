/*
 * Shows the signed-in user's collected cookbooks as a pull-to-refresh list, fetched from
 * CookbookApi 20 at a time by page number. onCreate builds the views and requests page 0 directly.
 * Pull-down resets pageIndex to 0 and pull-up advances it, each through RefreshTask, which calls
 * requestData. Every reply lands in responseHandler, which parses the rows into the shared
 * productions list and switches between the loading, empty and content layouts. pageIndex is
 * shared by the task and the handler, and the handler steps it back when a later page fails or
 * comes back empty.
 */
package com.bz.lingchu.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class CollectCookBookActivity extends BaseActivity {
	
	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private LinearLayout contentLayout;
	private PullToRefreshListView listView;//收藏列表
	/**
	 * The adapter built in showList wraps this same list, so rows added or cleared later appear
	 * once notifyDataSetChanged is called.
	 */
	private List<ProductionInfo> productions;
	
	private ProductionAdapter adapter;
	/**
	 * Zero-based page number sent with each request; 0 also tells responseHandler to clear the
	 * list and build the adapter.
	 */
	private int pageIndex = 0;
	
	public void initViews() {
		loadingLayout = (LinearLayout)findViewById(R.id.app_loading_data);
		emptyLayout = (LinearLayout)findViewById(R.id.app_none_data);
		contentLayout = (LinearLayout)findViewById(R.id.app_main_view);
		listView = (PullToRefreshListView) findViewById(R.id.my_cook_book_list_view);
		productions = new ArrayList<>();
		setTitleText("我的收藏的菜谱");
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            	Intent intent = new Intent();
            	intent.setClass(CollectCookBookActivity.this, CookBookDetailActivity.class);
            	// The click handler treats list positions as one higher than productions indexes,
            	// so position 1 opens productions.get(0); that ProductionInfo goes to
            	// CookBookDetailActivity under the productionInfo extra.
            	intent.putExtra("productionInfo", productions.get(position-1));
            	startActivity(intent);
            }
        });
		
		//listview上拉下拉功能监听
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override //下拉刷新
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Argument 0 tells RefreshTask to start again from the first page.
				new RefreshTask().execute(0);
			}
			
			@Override //上拉更多
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Argument 1 tells RefreshTask to ask for the page after the current one.
				new RefreshTask().execute(1);
			}
		});
	}
	
	//刷新
	private class RefreshTask extends AsyncTask<Integer,Void,String>{

		@Override
		protected String doInBackground(Integer... params) {
			//0刷新 1更多 
			if(params[0] == 0){
				pageIndex = 0;
				// The page-0 reply empties the list (on the main thread, in responseHandler), so
				// the new rows are not appended to the old ones.
				requestData();
			}else{
				// responseHandler undoes this increment if the new page fails or has no rows, so
				// the next pull-up asks for the same page again.
				pageIndex++;
				requestData();
			}
			
			return "";
		}
		
		@Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
		
	}
	
	//解析json数据
	public void parseList(JSONArray jsonArray) throws JSONException{
		// Appends one ProductionInfo per array element without clearing the list; score and
		// stability arrive as strings and are parsed to float, and any missing key throws
		// JSONException to the caller.
		for(int i=0;i<jsonArray.length();i++){
			JSONObject obj = jsonArray.getJSONObject(i);
			
			ProductionInfo production = new ProductionInfo();
			production.setId(obj.getInt("id"));
			production.setUserId(obj.getInt("userId"));
			production.setScore(Float.parseFloat(obj.getString("score")));
			production.setStability(Float.parseFloat(obj.getString("stability")));
			production.setCommentTotal(obj.getInt("commentTotal"));
			production.setCollectedTotal(obj.getInt("collectedTotal"));
			production.setCheckPoints(obj.getInt("checkPoints"));
			production.setCookingTime(obj.getInt("cookingTime"));
			production.setPrepareTime(obj.getInt("prepareTime"));
			production.setMaterialPrice(obj.getInt("materialPrice"));
			production.setCookName(obj.getString("cookName"));
			production.setCookStyle(obj.getString("cookStyle"));
			production.setCookingMethod(obj.getString("cookingMethod"));
			production.setSellingPoints(obj.getString("sellingPoints"));
			production.setTaste(obj.getString("taste"));
			production.setUploadTime(obj.getString("uploadTime"));
			production.setUserName(obj.getString("userName"));
			production.setUserPortraitDir(obj.getString("userPortraitDir"));
			// Only the first entry of each image array is kept; an empty array gives an empty
			// string.
			production.setProductImageDir(obj.getJSONArray("productImageDir").length()>0?obj.getJSONArray("productImageDir").get(0).toString():"");
			production.setProductThumbDir(obj.getJSONArray("productThumbDir").length()>0?obj.getJSONArray("productThumbDir").get(0).toString():"");
			production.setIfCollected(obj.getBoolean("ifCollected"));
			
			productions.add(production);
		}
	}
	//加载数据
	private final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
	    @Override
	    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
	        // The pull indicator is stopped first, whether or not the reply is usable.
	        listView.onRefreshComplete();
	        UiUtil.showToastRes(CollectCookBookActivity.this, R.string.access_server_failed);
	        if(pageIndex > 0){//上拉失败：下次仍取这一页
	        	pageIndex--;
	        }
	    }

	    @Override
	    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
	    	listView.onRefreshComplete();
	    	String json = new String(response);
	    	try {
				JSONObject jsonObject = new JSONObject(json); //最外层的数据(status,msg,result)
				if(jsonObject.getString("status").equals("success")){ //请求是否成功
					if(pageIndex == 0){//刷新：新的第一页替换旧的列表
						productions.clear();
					}
					if(jsonObject.getJSONArray("result").length()>0){//有数据
						parseList(jsonObject.getJSONArray("result"));//解析json数据
						if(pageIndex == 0){//首次进入
							showList();//展示解析后的数据
							// The adapter is only created on page 0, so a later page can only call
							// notifyDataSetChanged after a successful page 0 has run showList.
							AppUtil.switchTabVisibility(loadingLayout, emptyLayout, contentLayout, 2);
						}else{//上拉加载更多
							adapter.notifyDataSetChanged();
						}
					}else{//没有数据
						if(pageIndex == 0){//首次进入(没收藏商品)
							AppUtil.switchTabVisibility(loadingLayout, emptyLayout, contentLayout, 1);
						}else{//上拉加载(没有更多商品)
							pageIndex--;//下次仍取这一页
							UiUtil.showToastRes(CollectCookBookActivity.this, R.string.init_none_data);
						}
						
					}
				}else{
					// A status other than success shows the server's msg; pageIndex is left as it
					// is.
					UiUtil.showToast(CollectCookBookActivity.this, jsonObject.getString("msg"));
				}
			} catch (JSONException e) {
				// Rows parsed before the failing element stay in productions.
				UiUtil.showToastRes(CollectCookBookActivity.this, R.string.abnormal_data_format);
			}
	    }
	};
	
	public void requestData(){
		try {
			// Asks for up to 20 collected cookbooks for the current user at the current pageIndex;
			// an exception while starting the request is only printed.
			CookbookApi.getUserCollection(AppContext.getInstance().getUser().getId(), 20, pageIndex, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//展示收藏列表
	public void showList() {
		adapter = new ProductionAdapter(this, productions);
		listView.getRefreshableView().setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentLayout(R.layout.activity_my_cook_book);
		initViews();
		// The first load runs straight away with pageIndex 0, without going through RefreshTask.
		requestData();
	}

}
