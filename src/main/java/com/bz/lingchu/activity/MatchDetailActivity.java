/*
 * Shows one match's details and a single action button whose role depends on the match status.
 * onCreate runs initViews, which reads the "status" extra, then loadMatch, which asks the server
 * for the match named by the "id" extra. On success, responseHandler hands the "result" object to
 * bindMatch, which stores the id, the user's entry id and the entry count, then calls
 * setupActionButton, which depends on those fields. Returning from a screen started with request
 * code 0 runs loadMatch again. A logged-out user's tap opens a confirm dialog whose result comes
 * back through onResult.
 */
package com.bz.lingchu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.util.AppUtil;
import com.bz.lingchu.util.UiUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个活动详细信息
 */

public class MatchDetailActivity extends BaseActivity implements
		UiUtil.ResultCallback {
	// 用于显示加载数据中、无数据和主体View布局
	private LinearLayout loadingLayout, noDataLayout, mainLayout;

	private String status; // 活动状态
	private String matchId;
	private String cookId; // 我在本次活动中的作品id
	private String participantCount; // 参与人数

	private ImageView coverImage; // 活动封面大图
	private TextView startTimeText, scoreTimeText, resultTimeText, introText; // 活动的一些文字信息
	private Button actionButton; // 主要操作按钮

	public void initViews() {
		// 加载数据中、无数据和主体View布局
		loadingLayout = (LinearLayout) findViewById(R.id.app_loading_data);
		noDataLayout = (LinearLayout) findViewById(R.id.app_none_data);
		mainLayout = (LinearLayout) findViewById(R.id.app_main_view);

		status = getIntent().getStringExtra("status");

		coverImage = (ImageView) findViewById(R.id.match_detail_iv_cook_book);
		startTimeText = (TextView) findViewById(R.id.match_detail_tv_start_time);
		scoreTimeText = (TextView) findViewById(R.id.match_detail_tv_score_time);
		resultTimeText = (TextView) findViewById(R.id.match_detail_tv_result_time);
		introText = (TextView) findViewById(R.id.activity_detail_tv_introduction);
		actionButton = (Button) findViewById(R.id.activity_detail_btn);
	}

	/**
	 * 当对话框的操作执行后，回调本方法
	 * 
	 * @param request
	 *            对话框的请求标识
	 */
	@Override
	public void onResult(String request) {
		// Runs for any request tag; showLoginDialog is the only place here that registers this
		// callback.
		AppUtil.startLoginAndFinish(this);
	}

	// 绑定活动详情到界面
	public void bindMatch(JSONObject result) throws JSONException {

		// Appending "" turns the int into the string form that the intents carry, e.g. 12 becomes
		// "12".
		matchId = result.getInt("id") + "";
		// A value of -1 is what case "3" of setupActionButton tests for to offer entering instead
		// of viewing an entry.
		cookId = result.getInt("participateCookId") + "";
		participantCount = result.getString("matchCookNums");

		// Must come after the three assignments above: case "3" branches on cookId and the button
		// labels include participantCount.
		setupActionButton();

		setTitleText(result.getString("title"));

		// 显示活动封面
		ImageLoader.getInstance().displayImage(
				"http://www.cookserver.example:8080/server"
						+ result.getString("imageDir"), coverImage,
				AppContext.getInstance().imageOptions);

		// An empty introduction gives empty text; anything else goes through Html.fromHtml so its
		// HTML markup is rendered.
		introText
				.setText(result.getString("introduction").equals("") ? ""
						: Html.fromHtml(result.getString("introduction")));

		// substring(0, 10) keeps the leading ten characters, such as the date part of a longer
		// timestamp; a shorter string throws StringIndexOutOfBoundsException, which is not a
		// JSONException.
		startTimeText.setText("报名时间："
				+ result.getString("startTime").substring(0, 10) + " ~ "
				+ result.getString("blockingTime").substring(0, 10));
		// blockingTime closes the signup period and opens the scoring period, so it appears in
		// both lines.
		scoreTimeText.setText("评分时间："
				+ result.getString("blockingTime").substring(0, 10) + " ~ "
				+ result.getString("planEndTime").substring(0, 10));
		// An empty realEndTime shows a notice that results follow the actual announcement instead
		// of a date.
		resultTimeText
				.setText("公布赛果："
						+ (result.getString("realEndTime").equals("") ? "以实际公布为准"
								: result.getString("realEndTime").substring(0,
										10)));

	}

	// 加载数据（活动详情）
	public void loadMatch() {
		try {
			// If the "id" extra is missing or not numeric, parseInt throws, the catch prints it
			// and no request is sent.
			CookbookApi.getMatchDetail(AppContext.getInstance().getUser().getId(),
					Integer.parseInt(getIntent().getStringExtra("id")),
					responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_match_detail);
		initViews();
		loadMatch();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 为按钮设置事件
	 */
	public void setupActionButton() {
		// Any status other than "1" to "4" leaves the button with its layout text and no listener.
		switch (status) {
		case "1":
			actionButton.setText("查看赛果");
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A user id of -1 is treated as logged out, so a login prompt replaces the
					// navigation; each listener below repeats this check.
					if (AppContext.getInstance().getUser().getId() == -1)
						showLoginDialog();
					else {
						Intent intent = new Intent();
						intent.setClass(MatchDetailActivity.this,
								MatchResultActivity.class);
						intent.putExtra("matchId", matchId);
						intent.putExtra("status", status);
						startActivity(intent);
					}
				}
			});
			break;
		case "2":
			actionButton.setText("活动未接受报名，请继续关注");
			// Shown pressed and not clickable, so the button reads as a notice rather than an
			// action.
			actionButton.setPressed(true);
			actionButton.setClickable(false);
			break;
		case "3":
			if (cookId.equals("-1")) {
				actionButton.setText("我要参赛" + "(共" + participantCount + "位用户参赛)");
				actionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (AppContext.getInstance().getUser().getId() == -1)
							showLoginDialog();
						else {
							Intent intent = new Intent();
							intent.setClass(MatchDetailActivity.this,
									AddCookBookActivity.class);
							intent.putExtra("matchId", matchId);
							// Request code 0 makes onActivityResult reload the match, so cookId
							// and the entry count reflect a newly added entry.
							startActivityForResult(intent, 0);
						}
					}
				});
			} else {
				actionButton.setText("查看我的作品" + "(共" + participantCount + "位用户参赛)");
				actionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (AppContext.getInstance().getUser().getId() == -1)
							showLoginDialog();
						else {
							Intent intent = new Intent();
							intent.setClass(MatchDetailActivity.this,
									MatchCookBookActivity.class);
							intent.putExtra("status", status);
							intent.putExtra("matchId", matchId);
							intent.putExtra("cookId", cookId);
							startActivityForResult(intent, 0);
						}
					}
				});
			}
			break;
		case "4":
			actionButton.setText("我要评分" + "(共" + participantCount + "位用户参赛)");
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AppContext.getInstance().getUser().getId() == -1)
						showLoginDialog();
					else {
						Intent intent = new Intent();
						intent.setClass(MatchDetailActivity.this,
								MatchScoreActivity.class);
						intent.putExtra("matchId", matchId);
						startActivity(intent);
					}

				}
			});
			break;
		}
	}

	public void showLoginDialog() {
		// The "login" tag is passed through, but onResult does not inspect it.
		UiUtil.showConfirmDialog(this, "需要登录", "需要登录才能使参与活动，是否马上登录？", "确认",
				"取消", "login", this);
	}

	/**
	 * 用于处理Intent界面跳转返回的装载结果
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// Reloads whatever the result code, including when the user backed out.
			loadMatch();
			break;
		default:
			break;
		}
	}

	private final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		// 异步调用出错
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			UiUtil.showToastRes(MatchDetailActivity.this,
					R.string.access_server_failed);
		}

		// 异步调用成功
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// The body is decoded with the platform default charset.
			String json = new String(responseBody);
			try {
				JSONObject o = new JSONObject(json);
				if (o.getString("status").equals("success")) {
					bindMatch(o.getJSONObject("result")); // 绑定活动详情
					AppUtil.switchTabVisibility(loadingLayout, noDataLayout,
							mainLayout, 2);
				} else {
					UiUtil.showToast(MatchDetailActivity.this,
							o.getString("msg"));
					AppUtil.switchTabVisibility(loadingLayout, noDataLayout,
							mainLayout, 1);
				}
			} catch (JSONException e) {
				// Only a toast is shown; the layout visibility is not switched.
				UiUtil.showToastRes(MatchDetailActivity.this,
						R.string.abnormal_data_format);
			}
		}
	};
}
