/*
 * Shows posts from a chosen column in a paged, pull-to-refresh list, with a strip of up to three
 * column tabs plus an "all" tab. onCreate inflates the view, registers a broadcast receiver, wires
 * the views, and then requests the column list and the first page of posts at the same time. Each
 * column click resets paging and reloads. Pull gestures run NewsRefreshTask, which moves the
 * shared pageIndex, and postsHandler uses pageIndex to either rebuild or extend the list. A
 * broadcast carrying a post's index raises that post's comment count. The menu item opens the post
 * editor, or a login dialog when no user is logged in.
 */
package com.bz.lingchu.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.activity.AddNewsActivity;
import com.bz.lingchu.activity.NewsDetailActivity;
import com.bz.lingchu.adapter.NewsListAdapter2;
import com.bz.lingchu.bean.Column;
import com.bz.lingchu.bean.Post;
import com.bz.lingchu.util.AppUtil;
import com.bz.lingchu.util.UiUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment implements View.OnClickListener, UiUtil.ResultCallback{

	/**
	 * Inflated in onCreate and returned as-is by onCreateView.
	 */
	private View rootView;

	// 厨话内容
	private List<Post> posts;
	/**
	 * Created once around the posts list. Clears and appends to posts only appear after
	 * notifyDataSetChanged or after the adapter is set again.
	 */
	private NewsListAdapter2 postAdapter;

	// ListView
	private PullToRefreshListView listView;
	
	/**
	 * Looked up in the hosting activity, not in rootView, so the activity's layout must already
	 * contain the toolbar when onCreate runs.
	 */
	private TextView toolbarTitle;
	
	// 厨话栏目
	private List<Column> columns;
	private LinearLayout allLayout;
	private LinearLayout column1Layout;
	private LinearLayout column2Layout;
	private LinearLayout column3Layout;
	
	// 栏目图标、名称和id
	private ImageView column1Icon;
	private TextView column1Name;
	/**
	 * Holds column 1's id as text. showColumns writes it, and onClick parses it back into
	 * selectedColumnId.
	 */
	private TextView column1IdText;
	
	private ImageView column2Icon;
	private TextView column2Name;
	private TextView column2IdText;
	
	private ImageView column3Icon;
	private TextView column3Name;
	private TextView column3IdText;
	
	// 栏目loading data
	private LinearLayout columnLoadingLayout;
	private LinearLayout columnNoDataLayout;
	private LinearLayout columnMainLayout;
	
	// loading data
	private LinearLayout loadingLayout;
	private LinearLayout noDataLayout;
	private LinearLayout mainLayout;
	
	/**
	 * Column id sent with each post request. The "all" tab sets it back to 0.
	 */
	private int selectedColumnId = 0;
	/**
	 * Shared by onClick, NewsRefreshTask and postsHandler. Page 0 means the response replaces the
	 * list.
	 */
	private int pageIndex = 0;

	public void initViews() {
		columnLoadingLayout = (LinearLayout) rootView.findViewById(R.id.app_loading_data_column);
		columnNoDataLayout = (LinearLayout) rootView.findViewById(R.id.app_none_data_column);
		columnMainLayout = (LinearLayout) rootView.findViewById(R.id.app_main_view_column);
		
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.app_loading_data);
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.app_none_data);
		mainLayout = (LinearLayout) rootView.findViewById(R.id.app_main_view);
		
		posts = new ArrayList<Post>();
		columns = new ArrayList<Column>();
		
		// The adapter receives this fragment as its UiUtil.ResultCallback.
		postAdapter = new NewsListAdapter2(getActivity(), posts, this);
		
		toolbarTitle = (TextView) getActivity().findViewById(R.id.toolbar_title);
		toolbarTitle.setText("厨话");
		
		allLayout = (LinearLayout) rootView.findViewById(R.id.news_fragment_layout_all);
		column1Layout = (LinearLayout) rootView.findViewById(R.id.news_fragment_layout_column1);
		column2Layout = (LinearLayout) rootView.findViewById(R.id.news_fragment_layout_column2);
		column3Layout = (LinearLayout) rootView.findViewById(R.id.news_fragment_layout_column3);
		
		allLayout.setOnClickListener(this);
		column1Layout.setOnClickListener(this);
		column2Layout.setOnClickListener(this);
		column3Layout.setOnClickListener(this);
		
		column1Icon = (ImageView) rootView.findViewById(R.id.news_fragment_iv_column1);
		column1Name = (TextView) rootView.findViewById(R.id.news_fragment_tv_column1);
		column1IdText = (TextView) rootView.findViewById(R.id.news_fragment_tv_column1_id);
		
		column2Icon = (ImageView) rootView.findViewById(R.id.news_fragment_iv_column2);
		column2Name = (TextView) rootView.findViewById(R.id.news_fragment_tv_column2);
		column2IdText = (TextView) rootView.findViewById(R.id.news_fragment_tv_column2_id);
		
		column3Icon = (ImageView) rootView.findViewById(R.id.news_fragment_iv_column3);
		column3Name = (TextView) rootView.findViewById(R.id.news_fragment_tv_column3);
		column3IdText = (TextView) rootView.findViewById(R.id.news_fragment_tv_column3_id);
		
		listView = (PullToRefreshListView) rootView.findViewById(R.id.news_list_view);
		listView.getRefreshableView().setHeaderDividersEnabled(false);
		listView.getRefreshableView().setFooterDividersEnabled(false);
		
		// The listener is set on the inner ListView, whose positions include a leading row before
		// the posts.
		listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), NewsDetailActivity.class);
				// Position 1 is posts.get(0). Post is Serializable, so it goes in as a Serializable
				// extra.
				intent.putExtra("post", posts.get(position-1));
				getActivity().startActivity(intent);
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new NewsRefreshTask().execute(new Integer[]{0});
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new NewsRefreshTask().execute(new Integer[]{1});
			}
		});
	}

    /**
     * The pageIndex parameter hides the field of the same name; callers pass the field. Each
     * request asks for 20 posts in selectedColumnId. A JSONException is only printed, so
     * postsHandler is never called.
     */
    public void loadPosts(int pageIndex) {
        try {
            CookbookApi.getColumnPostList(selectedColumnId, pageIndex, 20,
                    postsHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
	@Override
	public void onResult(String result) {
		// Any result string leads to AppUtil.startLoginAndFinish. This is the callback given to
		// the login dialog and to the adapter.
		AppUtil.startLoginAndFinish(getActivity());
	}
	
	public void parseColumns(JSONArray jsonArray) throws JSONException {
		// Builds a new list instead of appending, so loading the columns again replaces them
		// rather than duplicating them. The new ArrayList is also what the menu passes to
		// AddNewsActivity.
		columns = new ArrayList<Column>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			Column column = new Column();
			column.setId(object.getInt("id"));
			column.setColumnName(object.getString("columnName"));
			column.setIconDir(object.getString("iconDir"));
			columns.add(column);
		}
	}
	
	public void loadColumns() {		
		// The result arrives in columnsHandler, separately from the post requests.
		CookbookApi.getColumnList(columnsHandler);
	}

	/**
	 * Show login dialog
     */
    public void showLoginDialog(String action) {
        // The dialog reports back to onResult through this fragment, using "login" as its tag.
        UiUtil.showConfirmDialog(getActivity(), "需要登录", "需要登录才能发布厨话，是否马上登录？",
                "确认", "取消", "login", this);
    }
	
	/**
     * Parse posts
     */
    public void parsePosts(JSONArray posts) throws JSONException {
        // Appends to the field this.posts, which the parameter hides. Every key listed is
        // required, and a missing one throws JSONException after the earlier posts have been
        // added.
        for (int i = 0; i < posts.length(); i++) {
            JSONObject object = posts.getJSONObject(i);
            Post post = new Post();
            post.setId(object.getInt("id"));
            post.setCreateTime(object.getString("createTime"));
            post.setContent(object.getString("content"));
            post.setColumnName(object.getString("columnName"));
            post.setCommentTotal(object.getInt("commentTotal"));
            post.setLikeTotal(object.getInt("likeTotal"));
            // imageDirs and thumbDirs must be JSON arrays. UiUtil.toStringArray turns each one
            // into a string array for the post.
            post.setImageDirs(UiUtil.toStringArray(object
                    .getJSONArray("imageDirs")));
            post.setThumbDirs(UiUtil.toStringArray(object
                    .getJSONArray("thumbDirs")));
            post.setUserId(object.getInt("userId"));
            post.setUserName(object.getString("userName"));
            post.setUserPortraitDir(object.getString("userPortraitDir"));

            post.setColumnId(object.getInt("columnId"));
            post.setRoleId(object.getInt("roleId"));
            this.posts.add(post);
        }
    }
    
    /**
     * 显示栏目
     */
	public void showColumns() {
		// Shows up to three columns; the layouts of columns the server did not send are hidden.
		// Any columns beyond the third are not shown.
		
		// column1
		column1Name.setText(columns.get(0).getColumnName());
		column1IdText.setText(columns.get(0).getId() + "");
		// The icon URL is a fixed server prefix plus the column's iconDir. columns.get(0) needs at
		// least one column, and columnsHandler only calls showColumns for a non-empty result.
		ImageLoader.getInstance().displayImage("http://www.cookserver.example:8080/CookService" + columns.get(0).getIconDir(),
				column1Icon, AppContext.getInstance().imageOptions);
				
		// Visibility is set before the early returns, so unused layouts are hidden in every case.
		// Example: with two columns, column 2 shows, column 3 is gone, and the method returns at
		// the second size check.
		column2Layout.setVisibility(columns.size() > 1 ? View.VISIBLE : View.GONE);
		column3Layout.setVisibility(columns.size() > 2 ? View.VISIBLE : View.GONE);
		if (columns.size() < 2)
			return;

		// column2
		column2Name.setText(columns.get(1).getColumnName());
		column2IdText.setText(columns.get(1).getId() + "");
		ImageLoader.getInstance().displayImage("http://www.cookserver.example:8080/CookService" + columns.get(1).getIconDir(),
				column2Icon, AppContext.getInstance().imageOptions);
		
		if (columns.size() < 3)
			return;

		// column3
		column3Name.setText(columns.get(2).getColumnName());
		column3IdText.setText(columns.get(2).getId() + "");
		ImageLoader.getInstance().displayImage("http://www.cookserver.example:8080/CookService" + columns.get(2).getIconDir(),
				column3Icon, AppContext.getInstance().imageOptions);
		
	}
	
    /**
     * Bind adapter
     */
    public void bindPostAdapter() {
        // The same adapter instance is set again on each page-0 success, which makes the list
        // redraw from the current posts.
        listView.getRefreshableView().setAdapter(postAdapter);
    }
    
    /**
     * 点击栏目布局
     */
	@Override
	public void onClick(View v) {
		// Every column branch follows the same steps. It highlights the chosen layout in grey
		// (227) and the others in white, sets the page to 0, picks the column id, clears posts,
		// sends the request, and shows the loading layout (state 0) until postsHandler replaces
		// it.
		switch (v.getId()) {
		case R.id.news_fragment_layout_all:
			// Change background
			allLayout.setBackgroundColor(Color.rgb(227, 227, 227));
			column1Layout.setBackgroundColor(Color.rgb(255, 255,255));
			column2Layout.setBackgroundColor(Color.rgb(255, 255,255));
			column3Layout.setBackgroundColor(Color.rgb(255, 255,255));

			pageIndex = 0;
			selectedColumnId = 0;
			posts.clear();
			loadPosts(pageIndex);

			AppUtil.switchTabVisibility(loadingLayout, noDataLayout, mainLayout, 0);
			break;
		
		case R.id.news_fragment_layout_column1:
			// Change background
			allLayout.setBackgroundColor(Color.rgb(255, 255,255));
			column1Layout.setBackgroundColor(Color.rgb(227, 227, 227));
			column2Layout.setBackgroundColor(Color.rgb(255, 255,255));
			column3Layout.setBackgroundColor(Color.rgb(255, 255,255));

			pageIndex = 0;
			// Uses the id that showColumns stored as text in the hidden TextView.
			selectedColumnId = Integer.parseInt(column1IdText.getText().toString());
			posts.clear();
			loadPosts(pageIndex);
			
			AppUtil.switchTabVisibility(loadingLayout, noDataLayout, mainLayout, 0);
			break;

		case R.id.news_fragment_layout_column2:
			// Change background
			allLayout.setBackgroundColor(Color.rgb(255, 255,255));
			column1Layout.setBackgroundColor(Color.rgb(255, 255,255));
			column2Layout.setBackgroundColor(Color.rgb(227, 227, 227));
			column3Layout.setBackgroundColor(Color.rgb(255, 255,255));

			pageIndex = 0;
			selectedColumnId = Integer.parseInt(column2IdText.getText().toString());
			posts.clear();
			loadPosts(pageIndex);
			
			AppUtil.switchTabVisibility(loadingLayout, noDataLayout, mainLayout, 0);
			break;
		
		case R.id.news_fragment_layout_column3:
			// Change background
			allLayout.setBackgroundColor(Color.rgb(255, 255,255));
			column1Layout.setBackgroundColor(Color.rgb(255, 255,255));
			column2Layout.setBackgroundColor(Color.rgb(255, 255,255));
			column3Layout.setBackgroundColor(Color.rgb(227, 227, 227));

			pageIndex = 0;
			selectedColumnId = Integer.parseInt(column3IdText.getText().toString());
			posts.clear();
			loadPosts(pageIndex);
			
			AppUtil.switchTabVisibility(loadingLayout, noDataLayout, mainLayout, 0);
			break;

		default:
			break;
		}
	}

	/**
     * Load posts handler
     */
    private final AsyncHttpResponseHandler postsHandler = new AsyncHttpResponseHandler() {
        // A failure leaves posts unchanged, apart from any clearing done before the request.
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        	UiUtil.showToastRes(getActivity(), R.string.access_server_failed);
        	listView.onRefreshComplete();
        	// The failed page is asked for again by the next load-more.
        	if (pageIndex > 0)
        		pageIndex--;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            listView.onRefreshComplete();
            String response = new String(responseBody);
            try {
                JSONObject jsonObject = new JSONObject(response);
                String msg = jsonObject.getString("status");

                if (msg.equals("success")) {
                    // A first page replaces the rows, here on the main thread.
                    if (pageIndex == 0)
                        posts.clear();
                    if (jsonObject.getJSONArray("result").length() > 0) {
                        parsePosts(jsonObject.getJSONArray("result"));
                        if (pageIndex == 0) {
                            // 加载posts
                            bindPostAdapter();

                            // Show main layout
                            AppUtil.switchTabVisibility(loadingLayout, noDataLayout, mainLayout, 2);
                        } else {
                            // Refresh
                            postAdapter.notifyDataSetChanged();
                        }

                    } else {
                    	if (pageIndex == 0) {
                        	AppUtil.switchTabVisibility(loadingLayout, noDataLayout, mainLayout, 1);
                        } else {
							UiUtil.showToastRes(getActivity(), R.string.init_none_data);
						}
                    	// Redraws the list after the clear above, even when no rows were added.
                    	postAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A status other than "success" shows the server's "msg" text. The pull
                    // animation has already ended above.
                    UiUtil.showToast(getActivity(),
                            jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
            	UiUtil.showToastRes(getActivity(), R.string.abnormal_data_format);
            }
        }
    };
    
    
	/**
	 * load columns handler
	 */
	private final AsyncHttpResponseHandler columnsHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// The column area keeps whatever layout it was showing before the request.
			UiUtil.showToastRes(getActivity(), R.string.access_server_failed);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String response = new String(responseBody);
			try {
				JSONObject jsonObject = new JSONObject(response);
				String msg = jsonObject.getString("status");
				if (msg.equals("success")) {
					if (jsonObject.getJSONArray("result").length() > 0) {
						// parseColumns must run first, because showColumns reads the columns field
						// it replaces.
						parseColumns(jsonObject.getJSONArray("result"));
						showColumns();
						AppUtil.switchTabVisibility(columnLoadingLayout, columnNoDataLayout, columnMainLayout, 2);
					} else {
						AppUtil.switchTabVisibility(columnLoadingLayout, columnNoDataLayout, columnMainLayout, 1);
					}
				} else {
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
		// Inflated with no parent so that initViews can run here, before onCreateView.
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_news, null);
		
		 // Register comment broadcast
		 IntentFilter intentFilter = new IntentFilter("news.broadcast.action");
	     // Registered on the activity and removed in onDestroy. Each onCreate must be matched by
	     // one onDestroy, or unregisterReceiver is called for a receiver that is not registered.
	     getActivity().registerReceiver(commentReceiver, intentFilter);
	        
	     setHasOptionsMenu(true);
	     
	     initViews();
	     // The column list and page 0 of the posts for selectedColumnId 0 are requested at the
	     // same time. Their handlers are independent, so they can finish in either order.
	     loadColumns();
	     loadPosts(pageIndex);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		setHasOptionsMenu(true);
		super.onCreateOptionsMenu(menu, inflater);
		// Item id 97 is the value that onOptionsItemSelected checks for.
		MenuItem addNews = menu.add(Menu.NONE, 97, Menu.NONE, "发布厨话");
		addNews.setIcon(R.drawable.upload).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return rootView;
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(commentReceiver);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            case 97:
                // User clicks the add news menu item
                int userId = AppContext.getInstance().getUser().getId();
                // A user id of -1 is treated as no logged-in user.
                if (userId == -1) {
                    // Login
                    showLoginDialog("addNews");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), AddNewsActivity.class);
                    // The cast holds because parseColumns always stores an ArrayList. Before
                    // columns load, the list sent is the empty one from initViews.
                    intent.putExtra("columnList", (Serializable) columns);
                    getActivity().startActivity(intent);
                }
                break;
		}
		// The superclass result is returned even after item 97 has been handled here.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
     * Refresh posts task
     */
    private class NewsRefreshTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... state) {
            // State 0 reloads page 0, whose response rebuilds the list from scratch (on the main
            // thread, in postsHandler); any other state loads the next page.
            if (state[0] == 0) {
                // Refresh
                pageIndex = 0;
                loadPosts(pageIndex);
            } else {
                // Add more
                pageIndex++;
                loadPosts(pageIndex);
            }
            return "";
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
        }

    }
    
    // 评论广播
    BroadcastReceiver commentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra is an index into posts, not a list position. When it is missing, it
			// defaults to 0, which is the first post.
			int position = intent.getIntExtra("item", 0);
			// Indexes outside the current posts are ignored, for example after a reload has
			// shortened the list.
			if (position < 0 || position >= posts.size()) {
				return;
			}
			posts.get(position).setCommentTotal(posts.get(position).getCommentTotal() + 1);
			postAdapter.notifyDataSetChanged();
		}
	};
    
}
