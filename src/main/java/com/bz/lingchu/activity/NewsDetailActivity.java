/*
 * Shows one Post passed in the launching Intent as a header (author, time, text, photo grid) above
 * a pull-to-refresh list of its comments, and lets the user like the post, comment on it or open
 * the author's profile. The post id is stored as text in postIdText, and loadComments and likePost
 * parse it back to an int for each request. Comments are fetched 20 per page through CookbookApi.
 * RefreshTask sets the shared page field before a request, and commentsHandler reads it when the
 * reply arrives, so page 0 rebuilds the list and later pages append to it. initViews must run
 * before loadComments, because the request and its handler use postIdText, comments and
 * pullListView.
 */
package com.bz.lingchu.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.adapter.CommentAdapter;
import com.bz.lingchu.adapter.PostPhotoGridAdapter;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.bean.Post;
import com.bz.lingchu.bean.MediaRecord;
import com.bz.lingchu.util.UiUtil;
import com.bz.lingchu.util.AppUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {
	private Post post;

	private View headerView;
	private TextView postIdText;
	private TextView columnIdText;
	private ImageView userVIconView;
	private ImageView userIconView;
	private TextView userNameText;
	private TextView timeText;
	private TextView contentText;
	private GridView imageGrid;

	private CommentAdapter commentAdapter;
	private List<MediaRecord> comments;
	private int page = 0;

	private TextView commentCountText;
	private TextView likeCountText;

	private LinearLayout commentLayout;
	private LinearLayout likeLayout;

	private PullToRefreshListView pullListView;

	/**
	 * On success this adds one to the displayed like count locally rather than reading a count
	 * from the reply; the text is parsed as an int, so "7" becomes "8". Any status other than
	 * "success" shows the server's msg.
	 */
	private final AsyncHttpResponseHandler likeHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			UiUtil.showToastRes(NewsDetailActivity.this,
					R.string.access_server_failed);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			try {
				JSONObject jObject = new JSONObject(result);
				if (jObject.getString("status").equals("success")) {// 成功
					likeCountText
							.setText(""
									+ (Integer.parseInt(likeCountText.getText()
											.toString()) + 1));
				} else {
					UiUtil.showToast(NewsDetailActivity.this,
							jObject.getString("msg"));
				}
			} catch (JSONException e) {
				UiUtil.showToastRes(NewsDetailActivity.this,
						R.string.abnormal_data_format);
			}
		}
	};

	/**
	 * An empty first page still builds the adapter so the list gets attached. An empty later page
	 * only shows a toast and leaves the loaded comments in place. A failed later page is asked for
	 * again by the next pull-up.
	 */
	private final AsyncHttpResponseHandler commentsHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			UiUtil.showToastRes(NewsDetailActivity.this,
					R.string.access_server_failed);
			pullListView.onRefreshComplete();
			// The check keeps page from going below 0, so a failed first load stays on page 0.
			if (page > 0)
				page--;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// The refresh indicator is stopped before parsing, so it also stops when the JSON is
			// malformed or reports an error.
			pullListView.onRefreshComplete();
			String result = new String(responseBody);
			try {
				JSONObject jObject = new JSONObject(result);
				if (jObject.getString("status").equals("success")) {// 成功
					// Page 0 replaces the loaded comments, here on the main thread.
					if (page == 0)
						comments.clear();
					// For a non-empty page, page 0 gets a fresh adapter over the refilled list,
					// while a later page only notifies the existing adapter, which already holds
					// this same comments list.
					if (jObject.getJSONArray("result").length() > 0) {
						parseComments(jObject.getJSONArray("result"));
						if (page == 0) {
							initCommentAdapter();
						} else {
							commentAdapter.notifyDataSetChanged();
						}
					} else {
						if (page == 0) {
							initCommentAdapter();
						} else {
							UiUtil.showToastRes(NewsDetailActivity.this,
									R.string.init_none_data);
						}
					}
				} else {
					UiUtil.showToast(NewsDetailActivity.this,
							jObject.getString("msg"));
				}
			} catch (JSONException e) {
				UiUtil.showToastRes(NewsDetailActivity.this,
						R.string.abnormal_data_format);
			}
		}

	};

	/**
	 * Reads page when it is called, so callers set page first. Any exception from parsing the id
	 * or sending the request is printed and not rethrown.
	 */
	public void loadComments() {
		try {
			CookbookApi.getPostCommentList(
					Integer.parseInt(postIdText.getText().toString()), page,
					20, commentsHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends to comments without clearing. Each JSON key goes into the MediaRecord field of the
	 * same name. A missing key throws part way through, leaving earlier items added.
	 */
	public void parseComments(JSONArray itemArray) throws JSONException {
		for (int i = 0; i < itemArray.length(); i++) {
			JSONObject jsonObj = itemArray.getJSONObject(i);
			MediaRecord item = new MediaRecord();
			item.setId(jsonObj.getInt("id"));
			item.setUserId(jsonObj.getInt("userId"));
			item.setUserName(jsonObj.getString("userName"));
			item.setUserPortraitDir(jsonObj.getString("userPortraitDir"));
			item.setCreateTime(jsonObj.getString("createTime"));
			item.setContent(jsonObj.getString("content"));
			item.setApprovalTotal(jsonObj.getInt("approvalTotal"));
			item.setDisapprovalTotal(jsonObj.getInt("disapprovalTotal"));
			item.setRoleId(jsonObj.getInt("roleId"));
			comments.add(item);
		}
	}

	/**
	 * Builds the header from the Post extra and wires all listeners. The header is added here,
	 * before initCommentAdapter first calls setAdapter; older Android ListView versions reject
	 * addHeaderView after an adapter is set.
	 */
	public void initViews() {
		headerView = LayoutInflater.from(this).inflate(
				R.layout.news_detail_head_view, null);
		setTitleText("厨话评论详情");

		// This is the only comments list: parseComments fills it, and every CommentAdapter is
		// built over it.
		comments = new ArrayList<MediaRecord>();
		pullListView = (PullToRefreshListView) findViewById(R.id.news_detail_list);
		pullListView.getRefreshableView().addHeaderView(
				headerView, null, true);
		pullListView.getRefreshableView()
				.setHeaderDividersEnabled(false);
		pullListView.getRefreshableView()
				.setFooterDividersEnabled(false);

		commentCountText = (TextView) findViewById(R.id.news_detail_tv_comment);
		likeCountText = (TextView) findViewById(R.id.news_detail_tv_like);
		commentLayout = (LinearLayout) findViewById(R.id.news_detail_layout_comment);
		likeLayout = (LinearLayout) findViewById(R.id.news_detail_layout_like);

		postIdText = (TextView) headerView
				.findViewById(R.id.news_detail_tv_post_id);
		columnIdText = (TextView) headerView
				.findViewById(R.id.news_detail_tv_column_id);
		userVIconView = (ImageView) headerView.findViewById(R.id.news_detail_icon_user_v);
		userIconView = (ImageView) headerView
				.findViewById(R.id.news_detail_icon_user);
		userNameText = (TextView) headerView
				.findViewById(R.id.news_detail_tv_user);
		timeText = (TextView) headerView.findViewById(R.id.news_detail_tv_time);
		contentText = (TextView) headerView
				.findViewById(R.id.news_detail_tv_content);
		imageGrid = (GridView) headerView.findViewById(R.id.news_detail_grid);

		// The post extra must be present; every header field and later click reads from it.
		post = (Post) getIntent().getSerializableExtra("post");

		postIdText.setText("" + post.getId());
		columnIdText.setText("" + post.getColumnId());
		userNameText.setText(post.getUserName());
		timeText.setText(post.getCreateTime());
		contentText.setText(post.getContent());
		commentCountText.setText("" + post.getCommentTotal());
		likeCountText.setText("" + post.getLikeTotal());

		ImageLoader imageLoader = ImageLoader.getInstance();
		// The options are initialised before AppContext.imageOptions is read on the next lines.
		AppContext.initImageOptions();
		// The Post holds a relative portrait path, which gets a fixed server prefix here.
		String portraitUrl = "http://www.backend.example:8080/webapp"
				+ post.getUserPortraitDir();
		imageLoader.displayImage(portraitUrl, userIconView,
				AppContext.imageOptions);
		userVIconView.setImageResource(AppUtil.getRoleIcon(post.getRoleId()));
		imageGrid.setAdapter(new PostPhotoGridAdapter(this,
				post.getImageDirs(), post.getThumbDirs()));
		// Tapping a photo opens PostDetailPhotoActivity with the whole imageDirs array and the
		// tapped index, which that screen shows first.
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(NewsDetailActivity.this,
						PostDetailPhotoActivity.class);
				intent.putExtra("imageDirs", post.getImageDirs());
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});

		userIconView.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		likeLayout.setOnClickListener(this);
		// Pull-down passes 0 to reload from the first page; pull-up passes 1 to fetch the next
		// page.
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new RefreshTask().execute(0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new RefreshTask().execute(1);
					}
				});
	}

	/**
	 * Called only from commentsHandler for page 0. It replaces the adapter, which returns the list
	 * to its top.
	 */
	public void initCommentAdapter() {
		commentAdapter = new CommentAdapter(NewsDetailActivity.this, comments);
		pullListView.getRefreshableView()
				.setAdapter(commentAdapter);
	}

	/**
	 * Sends the user id, or a device-based id from AppUtil, together with the post id; likeHandler
	 * handles the reply.
	 */
	public void likePost() {
		try {
			CookbookApi.likePost(AppUtil.getUserIdOrDevice(this),
					Integer.parseInt(postIdText.getText().toString()),
					likeHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode alone. The only request started for a result is the comment
		// screen, with request code 0.
		switch (resultCode) {
		case RESULT_OK:
			// A confirmed comment raises the shown count locally (3 becomes 4), and the list is
			// then reloaded from page 0 so the new comment appears.
			commentCountText.setText(""
					+ (Integer.parseInt(commentCountText.getText().toString()) + 1));
			new RefreshTask().execute(0);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.news_detail_layout_comment:
			// The post id is passed as a String extra, read back from the header text.
			intent.putExtra("postId", postIdText.getText().toString());
			intent.setClass(this, NewsCommentActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.news_detail_layout_like:
			likePost();
			break;
		case R.id.news_detail_icon_user:
			// The author's user id is passed as a String extra.
			intent.putExtra("userId", "" + post.getUserId());
			intent.setClass(NewsDetailActivity.this, UserDetailActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_news_detail);

		// initViews has to run before loadComments, because the request reads postIdText.
		initViews();

		loadComments();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * doInBackground only adjusts page and hands the request to an async HTTP handler, whose reply
	 * stops the refresh indicator.
	 */
	private class RefreshTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... param) {
			// 0 resets to the first page; any other value moves on one page. With pages 0 and 1
			// loaded, a pull-up requests page 2.
			if (param[0] == 0) {
				page = 0;
				loadComments();
			} else {
				page++;
				loadComments();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// finishRefresh only calls AsyncTask's own onPostExecute; the list's refresh state is
			// ended by commentsHandler.
			finishRefresh(result);
		}

		protected void finishRefresh(String result) {
			super.onPostExecute(result);
		}
	}
}
