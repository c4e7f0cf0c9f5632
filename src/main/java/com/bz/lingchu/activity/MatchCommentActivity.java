/*
 * Lets the user rate a match recipe with an overall score, a stability score and a text comment,
 * or shows an existing comment read-only. Without a passed comment, the save button validates the
 * three fields and then shows a confirmation dialog. The dialog's callback, onResult, calls
 * submitComment, which shows a progress dialog and sends the ratings through CookbookApi.
 * saveHandler then closes the dialog and finishes the activity on a success status.
 */
package com.bz.lingchu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.bean.MatchCookBookComment;
import com.bz.lingchu.util.UiUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参赛菜谱评价
 * 
 */
public class MatchCommentActivity extends BaseActivity implements UiUtil.ResultCallback {

	private int cookId;
	private RatingBar scoreBar;
	private RatingBar stabilityBar;
	private EditText commentEdit;
	private Button saveButton;
	private MaterialDialog progressDialog;
	private MatchCookBookComment comment;
	/**
	 * Every outcome ends the progress dialog: success dismisses it before finish, while server
	 * errors, failure statuses and unparsable JSON only hide it, so the form stays open for
	 * another try.
	 */
	private final AsyncHttpResponseHandler saveHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
			UiUtil.showToastRes(MatchCommentActivity.this, R.string.access_server_failed);
			progressDialog.hide();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] data) {
			String str = new String(data);
			try {
				JSONObject jsonObject = new JSONObject(str);
				if (jsonObject.getString("status").equals("success")) {
					UiUtil.showToast(MatchCommentActivity.this, jsonObject.getString("msg"));
					progressDialog.dismiss();
					finish();
				} else {
					UiUtil.showToast(MatchCommentActivity.this, jsonObject.getString("msg"));
					progressDialog.hide();
				}
			} catch (JSONException e) {
				UiUtil.showToastRes(MatchCommentActivity.this, R.string.abnormal_data_format);
				progressDialog.hide();
			}
		}
	};

	
	// / 初始化控件
	public void initViews() {
		// cookId arrives as a string extra; a missing or non-numeric value makes parseInt throw
		// NumberFormatException during onCreate.
		cookId = Integer.parseInt(getIntent().getStringExtra("cookId"));
		comment = (MatchCookBookComment) getIntent().getSerializableExtra("matchCookBookComment");
		scoreBar = (RatingBar) findViewById(R.id.match_comment_rb_score);
		stabilityBar = (RatingBar) findViewById(R.id.match_comment_rb_stability);
		commentEdit = (EditText) findViewById(R.id.match_comment_ev_comment);
		saveButton = (Button) findViewById(R.id.match_comment_btn_save);
		progressDialog = UiUtil.createProgressDialog(this, "正在保存......");
		// A null comment means none exists yet, so the form stays editable; otherwise the stored
		// values are shown with both bars as indicators, the text field disabled and the button
		// made unclickable.
		if (comment == null)
		{
			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (buildMissingFieldsMessage().equals("")) {
						UiUtil.showConfirmDialog(MatchCommentActivity.this, "提交评论", "请客观评价该菜谱，您的评价会影响到菜谱排名，且一旦评价不可修改", "确定", "取消",
								"matchComment", MatchCommentActivity.this);
					} else {
						UiUtil.showToast(MatchCommentActivity.this, buildMissingFieldsMessage());
					}

				}
			});
		} else {
			scoreBar.setRating(comment.getScore());
			scoreBar.setIsIndicator(true);
			stabilityBar.setRating(comment.getStability());
			stabilityBar.setIsIndicator(true);
			commentEdit.setEnabled(false);
			commentEdit.setText(comment.getContent());
			saveButton.setPressed(true);
			saveButton.setClickable(false);
		}
	}

	@Override
	public void onResult(String request) {
		submitComment();
	}

	public void submitComment() {
		try {
			progressDialog.show();
			// Ratings are cast to int, so a half star is dropped, e.g. 3.5 is sent as 3; the user
			// id comes from the user held by AppContext.
			CookbookApi.commentMatchCookbook(AppContext.getInstance().getUser().getId(), cookId, (int) scoreBar.getRating(), (int) stabilityBar.getRating(), commentEdit.getText()
					.toString(), saveHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns one message naming every empty field, joined by 、 and followed by 不能为空, or an empty
	 * string when all are filled; e.g. zero stability and an empty comment give 稳定度、评论内容不能为空.
	 */
	public String buildMissingFieldsMessage() {
		String result = "";
		// 总评分
		if (scoreBar.getRating() == 0) {
			result += "总评分";
		}
		// 稳定度
		if (stabilityBar.getRating() == 0) {
			if (!result.equals("")) {
				result += "、";
			}
			result += "稳定度";
		}
		// 评论内容
		if (commentEdit.getText().toString().equals("")) {
			if (!result.equals("")) {
				result += "、";
			}
			result += "评论内容";
		}

		if (!result.equals("")) {
			result += "不能为空";
		}

		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_match_comment);
		setTitleText("擂台活动评分");
		initViews();
	}
}
