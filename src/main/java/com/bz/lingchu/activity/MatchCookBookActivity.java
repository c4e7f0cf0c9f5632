/*
 * Shows one match recipe with its summary, its ingredients and its steps, plus one action button
 * whose role depends on the status extra. The three parts are loaded by three separate CookbookApi
 * requests, each with its own handler. onCreate reads the intent extras and views, fires the three
 * requests and sets up the button without waiting, because each handler fills its views whenever
 * its response arrives. Each handler checks "status", passes "result" to a parse or show method,
 * and otherwise toasts the server's "msg". Deletion goes through a confirmation dialog whose
 * callback, onResult, calls deleteCookBook.
 */
package com.bz.lingchu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.adapter.CookMaterialAdapter;
import com.bz.lingchu.adapter.CookProcedureAdapter;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.base.NoScrollGridView;
import com.bz.lingchu.bean.MatchCookBookComment;
import com.bz.lingchu.util.UiUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参赛菜谱详情
 * 
 */
public class MatchCookBookActivity extends BaseActivity implements UiUtil.ResultCallback {

	private int cookId;
	private int matchId;
	/**
	 * Selects the action in setupActionButton: 3 gives a delete button, 4 gives a comment button,
	 * and any other value leaves the save layout as the layout defines it.
	 */
	private int status;
	private TextView nameText;
	private ImageView cookImage;
	private TextView sellingPointsText;
	private TextView cookStyleText;
	private TextView cookingMethodText;
	private TextView tasteText;
	private TextView cookingTimeText;
	private RelativeLayout saveLayout;
	private Button commentButton;
	private NoScrollGridView materialGrid;
	private ListView procedureList;
	/**
	 * Parallel lists filled by parseMaterials, where index i of both lists describes the same
	 * ingredient; each parse replaces both lists.
	 */
	private List<String> materialNames;
	private List<String> materialAmounts;
	private List<String> procedureDetails;
	private List<String> procedureImages;
	/**
	 * Comment passed in by the caller, or null; with status 4 it decides between writing a comment
	 * and viewing it.
	 */
	private MatchCookBookComment comment;
	/**
	 * On success the result object goes to showCookDetail, where a missing key throws
	 * JSONException and so shows the data-format toast.
	 */
	private final AsyncHttpResponseHandler detailHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			UiUtil.showToastRes(MatchCookBookActivity.this, R.string.access_server_failed);
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] data) {
			String str = new String(data);
			try {
				JSONObject jsonObject = new JSONObject(str);
				if (jsonObject.getString("status").equals("success")) {
					showCookDetail(jsonObject.getJSONObject("result"));
				} else {
					UiUtil.showToast(MatchCookBookActivity.this, jsonObject.getString("msg"));
				}
			} catch (JSONException e) {
				UiUtil.showToastRes(MatchCookBookActivity.this, R.string.abnormal_data_format);
			}
		}
	};
	/**
	 * The list must be parsed into the two parallel lists before showMaterials builds the grid
	 * adapter from them.
	 */
	private final AsyncHttpResponseHandler materialsHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			UiUtil.showToastRes(MatchCookBookActivity.this, R.string.access_server_failed);
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] data) {
			String str = new String(data);
			try {
				JSONObject jsonObject = new JSONObject(str);
				if (jsonObject.getString("status").equals("success")) {
					parseMaterials(jsonObject.getJSONArray("result"));
					showMaterials();
				} else {
					UiUtil.showToast(MatchCookBookActivity.this, jsonObject.getString("msg"));
				}
			} catch (JSONException e) {
				UiUtil.showToastRes(MatchCookBookActivity.this, R.string.abnormal_data_format);
			}
		}
	};
	private final AsyncHttpResponseHandler procedureHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			UiUtil.showToastRes(MatchCookBookActivity.this, R.string.access_server_failed);
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] data) {
			String str = new String(data);
			try {
				JSONObject jsonObject = new JSONObject(str);
				if (jsonObject.getString("status").equals("success")) {
					parseProcedures(jsonObject.getJSONArray("result"));
					showProcedures();
				} else {
					UiUtil.showToast(MatchCookBookActivity.this, jsonObject.getString("msg"));
				}
			} catch (JSONException e) {
				UiUtil.showToastRes(MatchCookBookActivity.this, R.string.abnormal_data_format);
			}
		}
	};
	/**
	 * Every outcome closes deleteDialog; only success dismisses it, sets RESULT_CANCELED with an
	 * empty intent and finishes the activity.
	 */
	private final AsyncHttpResponseHandler deleteHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			UiUtil.showToastRes(MatchCookBookActivity.this, R.string.access_server_failed);
			deleteDialog.hide();
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] data) {
			String str = new String(data);
			try {
				JSONObject jsonObject = new JSONObject(str);
				if (jsonObject.getString("status").equals("success")) {
					UiUtil.showToast(MatchCookBookActivity.this, jsonObject.getString("msg"));
					deleteDialog.dismiss();
					Intent intent = new Intent();
					setResult(RESULT_CANCELED, intent);
					finish();
				} else {
					UiUtil.showToast(MatchCookBookActivity.this, jsonObject.getString("msg"));
					deleteDialog.hide();
				}
			} catch (JSONException e) {
				UiUtil.showToastRes(MatchCookBookActivity.this, R.string.abnormal_data_format);
				deleteDialog.hide();
			}
		}
	};
	private MaterialDialog deleteDialog;

	// / 初始化控件
	public void initViews() {
		deleteDialog = UiUtil.createProgressDialog(this, "正在删除......");
		// Each ID extra must be a numeric string, or parseInt throws NumberFormatException during
		// onCreate.
		cookId = Integer.parseInt(getIntent().getStringExtra("cookId"));
		matchId = Integer.parseInt(getIntent().getStringExtra("matchId"));
		status = Integer.parseInt(getIntent().getStringExtra("status"));
		comment = (MatchCookBookComment) getIntent().getSerializableExtra("matchCookBookComment");
		nameText = (TextView) findViewById(R.id.match_cook_book_tv_name);
		cookImage = (ImageView) findViewById(R.id.match_cook_book__iv_cook);
		sellingPointsText = (TextView) findViewById(R.id.match_cook_book_tv_sellingPoints);
		cookStyleText = (TextView) findViewById(R.id.match_cook_book_tv_cook_style);
		cookingMethodText = (TextView) findViewById(R.id.match_cook_book_tv_cooking_method);
		tasteText = (TextView) findViewById(R.id.match_cook_book_tv_taste);
		cookingTimeText = (TextView) findViewById(R.id.match_cook_book_tv_cooking_time);
		saveLayout = (RelativeLayout) findViewById(R.id.match_cook_book_ly_save);
		commentButton = (Button) findViewById(R.id.match_cook_book_btn_comment);
		materialGrid = (NoScrollGridView) findViewById(R.id.match_cook_book_grid_Cook_material);
		procedureList = (ListView) findViewById(R.id.match_cook_book_list_view_procedure);
	}

	@Override
	public void onResult(String request) {
		deleteCookBook();
	}

	public void parseMaterials(JSONArray jsonArray) throws JSONException {
		materialNames = new ArrayList<String>();
		materialAmounts = new ArrayList<String>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			materialNames.add(jsonObject.getString("materialName"));
			// The amount text is the integer value followed by the unit, e.g. materialValue 200
			// and unit g give 200g.
			materialAmounts.add(jsonObject.getInt("materialValue") + jsonObject.getString("unit"));
		}
	}

	public void showCookDetail(JSONObject jsonObject) throws JSONException {
		nameText.setText(jsonObject.getString("cookName"));
		setTitleText(jsonObject.getString("cookName"));
		cookStyleText.setText(jsonObject.getString("cookStyle"));
		cookingMethodText.setText(jsonObject.getString("cookingMethod"));
		sellingPointsText.setText(jsonObject.getString("sellingPoints"));
		tasteText.setText(jsonObject.getString("taste"));
		cookingTimeText.setText("" + jsonObject.getInt("cookingTime"));
		// Only the first entry of productImageDir is used; its path is appended to a fixed server
		// prefix and loaded with the shared AppContext image options.
		String imageUrl = "";
		if (jsonObject.getJSONArray("productImageDir").length() > 0) {
			imageUrl = jsonObject.getJSONArray("productImageDir").get(0).toString();
		}
		imageUrl = "http://www.recipes.example:8080/server" + imageUrl;
		ImageLoader.getInstance().displayImage(imageUrl, cookImage, AppContext.imageOptions);
	}

	/**
	 * Exceptions thrown while starting the request are only printed, so the screen stays as it is
	 * with no toast.
	 */
	public void fetchCookDetail() {
		try {
			CookbookApi.getMatchCookSummary(AppContext.getInstance().getUser().getId(), cookId, matchId, detailHandler);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same parallel-list pattern as parseMaterials, one entry per step in server order; a
	 * missing details or imageDir key throws and the handler shows the data-format toast.
	 */
	public void parseProcedures(JSONArray jsonArray) throws JSONException {
		procedureDetails = new ArrayList<String>();
		procedureImages = new ArrayList<String>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			procedureDetails.add(jsonObject.getString("details"));
			procedureImages.add(jsonObject.getString("imageDir") == "" ? "" : jsonObject.getString("imageDir"));
		}
	}

	/**
	 * Ingredients are requested by cookId alone, unlike the summary and steps, which also send the
	 * user id and matchId.
	 */
	public void fetchMaterials() {
		try {
			CookbookApi.getCookMaterialList(cookId, materialsHandler);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showMaterials() {
		materialGrid.setAdapter(new CookMaterialAdapter(this, materialNames, materialAmounts));
	}

	public void fetchProcedures() {
		try {
			CookbookApi.getMatchCookProcedures(AppContext.getInstance().getUser().getId(), cookId, matchId, procedureHandler);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showProcedures() {
		procedureList.setAdapter(new CookProcedureAdapter(this, procedureDetails, procedureImages));
	}

	/**
	 * The progress dialog is shown before sending; deleteHandler closes it when the response or
	 * failure arrives.
	 */
	public void deleteCookBook() {
		try {
			deleteDialog.show();
			CookbookApi.deleteMatchCookbook(AppContext.getInstance().getUser().getId(), cookId, matchId, deleteHandler);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setupActionButton() {
		// Runs in onCreate before any response arrives, so it depends only on the intent extras.
		switch (status) {
		case 3:
			saveLayout.setVisibility(RelativeLayout.VISIBLE);
			commentButton.setText("删除菜谱");
			commentButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UiUtil.showConfirmDialog(MatchCookBookActivity.this, "删除参赛作品", "删除参赛作品即取消参加比赛，您也可以在活动期间内再参加活动", "确定", "取消",
							"deleteMatchCookBook", MatchCookBookActivity.this);
				}
			});
			break;
		case 4:
			saveLayout.setVisibility(RelativeLayout.VISIBLE);
			// Without a comment, the button opens MatchCommentActivity as an editable form; with
			// one, the comment is passed along so that screen shows it read-only.
			if (comment == null) {
				commentButton.setText("我要评论");
				commentButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MatchCookBookActivity.this, MatchCommentActivity.class);
						// cookId goes back out as a string because MatchCommentActivity reads it
						// with Integer.parseInt.
						intent.putExtra("cookId", cookId + "");
						startActivity(intent);
					}
				});
			} else {
				commentButton.setText("查看我的评论");
				commentButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MatchCookBookActivity.this, MatchCommentActivity.class);
						intent.putExtra("cookId", cookId + "");
						intent.putExtra("matchCookBookComment", comment);
						startActivity(intent);
					}
				});
			}
			break;
		default:
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_match_cook_book);
		// initViews must run first, because the fetches need cookId and matchId and the handlers
		// write into the views it looks up.
		initViews();
		fetchCookDetail();
		fetchMaterials();
		fetchProcedures();
		setupActionButton();
	}
}
