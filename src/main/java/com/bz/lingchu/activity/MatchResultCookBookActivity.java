/*
 * Shows one recipe, passed in through the intent, and fills three more sections of it from the
 * server. initViews reads the serialized MatchCookBookInfo, fills the header views from it and
 * keeps its id in cookBookId. onCreate then starts three independent asynchronous requests:
 * materials, procedures and comments. Each has its own handler that checks the reply's "status",
 * parses its "result" array into list fields and sets a new adapter over those lists. A reply with
 * any other status shows its "msg" as a toast, and JSON that cannot be read shows a format-error
 * toast. onClick opens the author's profile or the full comment list.
 */
package com.bz.lingchu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.adapter.CookMaterialAdapter;
import com.bz.lingchu.adapter.CookProcedureAdapter;
import com.bz.lingchu.adapter.ResultCookBookCommentAdapter;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.base.NoScrollGridView;
import com.bz.lingchu.bean.MatchCookBookInfo;
import com.bz.lingchu.bean.ProceduresComment;
import com.bz.lingchu.util.UiUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchResultCookBookActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Read from the "matchCookBookInfo" extra in initViews, which calls its getters right away, so
	 * the activity needs that extra to start.
	 */
	private MatchCookBookInfo cookBookInfo; // 菜谱
	private TextView cookNameText; // 菜名
	private ImageView cookImage; // 菜谱照片
	private ImageView userImage; // 用户头像
	private RatingBar scoreBar; // 评分条
	private RatingBar stabilityBar; // 稳定性条
	private TextView sellingPointsText; // 卖点
	private TextView cookStyleText; // 菜品风格
	private TextView cookingMethodText; // 烹饪方式
	private TextView tasteText; // 口味
	private TextView cookingTimeText; // 烹饪时间
	private TextView moreText; // 更多评论
	private NoScrollGridView materialGrid; // 原料列表
	/**
	 * Parallel to materialValues: entry i of both lists describes the same ingredient.
	 */
	private List<String> materialNames; // 原料名
	private List<String> materialValues; // 原料值
	private LinearLayout procedureTitleLayout; // 制作流程标题
	private LinearLayout procedureDetailLayout; // 制作流程详情
	private ListView procedureListView; // 制作流程列表
	/**
	 * Parallel to procedureImageDirs, one entry per step in server order.
	 */
	private List<String> procedureDetails; // 流程说明内容
	private List<String> procedureImageDirs; // 流程图片地址
	private ListView commentListView; // 评论列表
	/**
	 * Created once in initViews; parseComments only appends to it.
	 */
	private List<ProceduresComment> comments; // 评论列表
	/**
	 * Copied from cookBookInfo in initViews and sent by all three load methods.
	 */
	int cookBookId; // 菜谱id
	
	public void initViews() {
		cookBookInfo = (MatchCookBookInfo) getIntent().getSerializableExtra("matchCookBookInfo");
		cookNameText = (TextView) findViewById(R.id.procedures_detail_cook_name);
		cookImage = (ImageView) findViewById(R.id.procedures_detail_iv_cook);
		userImage = (ImageView) findViewById(R.id.procedures_detail_iv_user);
		scoreBar = (RatingBar) findViewById(R.id.procedures_detail_rb_score);
		stabilityBar = (RatingBar) findViewById(R.id.procedures_detail_rb_stability);
		sellingPointsText = (TextView) findViewById(R.id.procedures_detail_tv_sellingPoints);
		cookStyleText = (TextView) findViewById(R.id.procedures_detail_cook_style);
		cookingMethodText = (TextView) findViewById(R.id.procedures_detail_cooking_method);
		tasteText = (TextView) findViewById(R.id.procedures_detail_taste);
		cookingTimeText = (TextView) findViewById(R.id.procedures_detail_cooking_time);
		moreText = (TextView) findViewById(R.id.procedures_detail_tv_more);
		userImage.setOnClickListener(this);
		moreText.setOnClickListener(this);
		
		materialGrid = (NoScrollGridView) findViewById(R.id.procedures_detail_grid_Cook_material);
		procedureTitleLayout = (LinearLayout) findViewById(R.id.procedures_detail_layout_procedure_title);
		procedureDetailLayout = (LinearLayout) findViewById(R.id.procedures_detail_layout_procedure_detail);
		procedureListView = (ListView) findViewById(R.id.procedures_detail_list_view_procedure);
		procedureTitleLayout.setOnClickListener(this);
		
		comments = new ArrayList<ProceduresComment>();
		commentListView = (ListView) findViewById(R.id.procedures_detail_list_view_comment);
		
		// Must be set before onCreate calls the load methods, which all send this id.
		cookBookId = cookBookInfo.getId();
		
		// 为各控件设置显示内容
		cookNameText.setText(cookBookInfo.getCookName());
		// Image paths from the bean are relative and get appended to a fixed server prefix; for
		// example "/img/a.jpg" is loaded from that prefix followed by "/img/a.jpg".
		ImageLoader.getInstance().displayImage("http://www.recipes.example:8080/server" + cookBookInfo.getProductImageDir(), cookImage, AppContext.getInstance().imageOptions);
		scoreBar.setRating(cookBookInfo.getScore());
		stabilityBar.setRating(cookBookInfo.getStability());
		ImageLoader.getInstance().displayImage("http://www.recipes.example:8080/server" + cookBookInfo.getUserPortraitDir(), userImage, AppContext.getInstance().imageOptions);
		sellingPointsText.setText(cookBookInfo.getSellingPoints());
		cookStyleText.setText(cookBookInfo.getCookStyle());
		cookingMethodText.setText(cookBookInfo.getCookingMethod());
		tasteText.setText(cookBookInfo.getTaste());
		// Prepending "" turns the numeric time into text; passing an int straight to setText would
		// be taken as a string resource id.
		cookingTimeText.setText("" + cookBookInfo.getCookingTime());
	}

	// 获取菜谱材料数据
	private final AsyncHttpResponseHandler materialsHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(int httpCode, Header[] httpHeaders, byte[] httpEntity, Throwable throwable) {
			UiUtil.showToastRes(MatchResultCookBookActivity.this, R.string.access_server_failed);
		}

		@Override
		public void onSuccess(int httpCode, Header[] httpHeaders, byte[] httpEntity) {
			// Decodes the body with the platform's default charset.
			String content = new String(httpEntity);
			try {
				JSONObject jo = new JSONObject(content);
				// Replies share the shape {status, msg, result}; only "success" goes on to parse
				// "result".
				if(jo.getString("status").equals("success")) {
					parseMaterials(jo.getJSONArray("result"));
					bindMaterials();
				} else {
					UiUtil.showToast(MatchResultCookBookActivity.this, jo.getString("msg"));
				}
			} catch (JSONException e) {
				UiUtil.showToastRes(MatchResultCookBookActivity.this, R.string.abnormal_data_format);
			}
		}

	};
	
	/**
	 * Builds fresh lists on each call, so a later reply replaces the earlier ingredients rather
	 * than adding to them. Each value joins the integer amount and the unit, e.g. materialValue
	 * 200 and unit "g" give "200g". A missing key throws JSONException, which materialsHandler
	 * turns into the format-error toast.
	 */
	public void parseMaterials(JSONArray data) throws JSONException {
		// 解析数据
		materialNames = new ArrayList<String>();
		materialValues = new ArrayList<String>();
		for(int i=0; i<data.length(); i++) {
			JSONObject jo = data.getJSONObject(i);
			materialNames.add(jo.getString("materialName"));
			materialValues.add(jo.getInt("materialValue") + jo.getString("unit"));
		}
	}
	
	// 从服务器端获取菜谱材料数据
	public void loadMaterials() {
		try {
			// The reply arrives later in materialsHandler; an exception while sending is only
			// printed, and the grid stays empty.
			CookbookApi.getCookMaterialList(cookBookId, materialsHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 获取菜谱制作流程
	private final AsyncHttpResponseHandler procedureHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(int httpCode, Header[] httpHeaders, byte[] httpEntity, Throwable throwable) {
			UiUtil.showToastRes(MatchResultCookBookActivity.this, R.string.access_server_failed);
		}

		@Override
		public void onSuccess(int httpCode, Header[] httpHeaders, byte[] httpEntity) {
			String content = new String(httpEntity);
			try {
				JSONObject jo = new JSONObject(content);
				if(jo.getString("status").equals("success")) {
					// Swaps the collapsed title for the detail layout before the list is filled.
					procedureTitleLayout.setVisibility(View.GONE);
					procedureDetailLayout.setVisibility(View.VISIBLE);
					parseProcedures(jo.getJSONArray("result"));
					bindProcedures();
				} else {
					UiUtil.showToast(MatchResultCookBookActivity.this, jo.getString("msg"));
				}
			} catch (JSONException e) {
				UiUtil.showToastRes(MatchResultCookBookActivity.this, R.string.abnormal_data_format);
			}
		}

	};
	
	/**
	 * Adds exactly one image entry for each step, so both lists keep the same index order. A step
	 * without an image contributes an empty string rather than being skipped.
	 */
	public void parseProcedures(JSONArray data) throws JSONException {
		// 解析数据
		procedureDetails = new ArrayList<String>();
		procedureImageDirs = new ArrayList<String>();
		for(int i = 0; i < data.length(); i++) {
			JSONObject jo = data.getJSONObject(i);
			procedureDetails.add(jo.getString("details"));
			// 判断制作流程是否没有图像
			String imageDir = "";
			if(jo.getString("imageDir") == "") {
				imageDir = "";
			} else {
				imageDir = jo.getString("imageDir");
			}
			procedureImageDirs.add(imageDir);
		}
	}
	
	// 从服务器端获取菜谱制作流程
	public void loadProcedures() {
		try {
			// Unlike the other two requests, this one also sends the logged-in user's id, so
			// AppContext must hold a user when the activity starts.
			CookbookApi.getCookProcedureList(AppContext.getInstance().getUser().getId(), cookBookId, procedureHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 显示原料列表
	public void bindMaterials() {
		// A new adapter is created each time, over the lists that parseMaterials has just built.
		CookMaterialAdapter adapter = new CookMaterialAdapter(this, materialNames, materialValues);
		materialGrid.setAdapter(adapter);
	}
	
	// 显示制作流程
	public void bindProcedures() {
		CookProcedureAdapter proceduresAdapter = new CookProcedureAdapter(
				MatchResultCookBookActivity.this, 
				procedureDetails, 
				procedureImageDirs);
		procedureListView.setAdapter(proceduresAdapter);
	}
	
	// 获取菜谱评论列表
	private final AsyncHttpResponseHandler commentHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(int httpCode, Header[] httpHeaders, byte[] httpEntity, Throwable throwable) {
			UiUtil.showToastRes(MatchResultCookBookActivity.this, R.string.access_server_failed);
		}

		@Override
		public void onSuccess(int httpCode, Header[] httpHeaders, byte[] httpEntity) {
			String content = new String(httpEntity);
			try {
				JSONObject jo = new JSONObject(content);
				if(jo.getString("status").equals("success")) {
					parseComments(jo.getJSONArray("result"));
					bindComments();
				} else {
					UiUtil.showToast(MatchResultCookBookActivity.this, jo.getString("msg"));
				}
			} catch (JSONException e) {
				UiUtil.showToastRes(MatchResultCookBookActivity.this, R.string.abnormal_data_format);
			}
		}
	};
	
	/**
	 * Appends one ProceduresComment per array element to the shared comments list. If a key is
	 * missing, the items parsed before it stay in the list, bindComments is skipped and the
	 * handler shows the format-error toast.
	 */
	public void parseComments(JSONArray data) throws JSONException {
		for(int i = 0; i < data.length(); i++) {
			JSONObject jo = data.getJSONObject(i);
			ProceduresComment item = new ProceduresComment();
			
			item.setId(jo.getInt("id"));
			item.setApprovalTotal(jo.getInt("approvalTotal"));
			item.setDisapprovalTotal(jo.getInt("disapprovalTotal"));
			item.setCreateTime(jo.getString("createTime"));
			item.setContent(jo.getString("content"));
			item.setImageDirs(UiUtil.toStringArray(jo.getJSONArray("imageDirs")));
			item.setThumbDirs(UiUtil.toStringArray(jo.getJSONArray("thumbDirs")));
			item.setUserId(jo.getInt("userId"));
			item.setUserName(jo.getString("userName"));
			item.setUserPortraitDir(jo.getString("userPortraitDir"));
			comments.add(item);
		}
	}
	
	public void loadComments() {
		try {
			// Asks for this recipe's comments under the tag "一般"; the reply is handled by
			// commentHandler.
			CookbookApi.getCookCommentsByTag(cookBookId, 5, 0, "一般", commentHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void bindComments() {
		ResultCookBookCommentAdapter adapter = new ResultCookBookCommentAdapter(MatchResultCookBookActivity.this, comments);
		commentListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// A single Intent serves both branches; the ids are passed as strings by prepending "".
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.procedures_detail_iv_user:
			intent.putExtra("userId", "" + cookBookInfo.getUserId());
			intent.setClass(MatchResultCookBookActivity.this, UserDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.procedures_detail_tv_more:
			// The comment screen receives the recipe id as a String extra under "cookBookId".
			intent.putExtra("cookBookId", "" + cookBookInfo.getId());
			intent.setClass(MatchResultCookBookActivity.this, ResultCookBookCommentDetailActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because initViews looks up its views.
		setContentLayout(R.layout.activity_match_result_cook_book); // 加载界面布局
		setTitleText("菜谱详情");
		initViews();
		// The three requests are sent one after another without waiting; replies may come back in
		// any order, and each handler touches only its own views and lists.
		loadMaterials();
		loadProcedures();
		loadComments();
	}
}
