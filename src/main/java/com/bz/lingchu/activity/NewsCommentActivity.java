/*
 * Lets the user write a comment on a post and send it. onStart reads postId, parsed from a string
 * extra, and item from the launching intent. The save button requires non-empty text, shows a
 * progress dialog and sends the comment with the logged-in user's id. On success it returns item
 * and tab with RESULT_OK and finishes. On failure or a non-success status it hides the dialog and
 * shows a toast, keeping the typed text for another try.
 */
package com.bz.lingchu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.util.UiUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsCommentActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set in onStart from the "postId" string extra, and sent with every save.
	 */
	private int postId = 0;
	private int item = 0;
	private EditText commentInput;

	private Button saveButton;

	private MaterialDialog progressDialog;

	public void initViews() {
		progressDialog = UiUtil.createProgressDialog(NewsCommentActivity.this,
				"正在保存");
		commentInput = (EditText) findViewById(R.id.news_comment_ev_comment);

		saveButton = (Button) findViewById(R.id.news_comment_bt_save);
		saveButton.setOnClickListener(this);
	}

	/**
	 * Only an exactly empty string counts as no comment, so whitespace-only text is still sent.
	 */
	public Boolean hasComment() {
		String cmt = commentInput.getText().toString();
		if (!cmt.equals("")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_comment_bt_save:
			if (hasComment()) {
				try {
					// The dialog is shown before the request is sent, so every branch of
					// commentHandler has to hide or dismiss it.
					progressDialog.show();
					CookbookApi.saveComment(AppContext.getInstance().getUser().getId(), postId,
							commentInput.getText().toString(), commentHandler);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				UiUtil.showToast(NewsCommentActivity.this, "请输入您现在想要说的");
			}
			break;
		default:
			break;
		}
	}

	private final AsyncHttpResponseHandler commentHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			UiUtil.showToastRes(NewsCommentActivity.this,
					R.string.access_server_failed);
			progressDialog.hide();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String response = new String(responseBody);
			try {
				JSONObject object = new JSONObject(response);
				if (object.getString("status").equals("success")) {
					UiUtil.showToast(NewsCommentActivity.this, "评论成功");
					Intent intent = new Intent();
					// Returns item and tab to the caller along with RESULT_OK.
					intent.putExtra("item", item);
					intent.putExtra("tab",
							NewsCommentActivity.this.getIntent().getIntExtra(
									"tab", 0));
					NewsCommentActivity.this.setResult(RESULT_OK, intent);
					// Dismissed here because the activity is finishing. The other branches only
					// hide the dialog, so it can be shown again on the next save.
					progressDialog.dismiss();
					NewsCommentActivity.this.finish();
				} else {
					UiUtil.showToast(NewsCommentActivity.this,
							object.getString("msg"));
					progressDialog.hide();
				}
			} catch (JSONException e) {
				UiUtil.showToastRes(NewsCommentActivity.this,
						R.string.abnormal_data_format);
				progressDialog.hide();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_news_comment);

		setTitleText("厨话评论");

		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The extra must be a decimal integer string. A missing or non-numeric value makes
		// Integer.parseInt throw.
		postId = Integer.parseInt(getIntent().getStringExtra("postId"));
		// Defaults to 0 when absent. It is returned unchanged to the caller on success.
		item = getIntent().getIntExtra("item", 0);
	}
}
