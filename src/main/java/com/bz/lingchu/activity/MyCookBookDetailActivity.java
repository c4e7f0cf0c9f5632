/*
 * Shows one cookbook entry passed in as a serialized ProductionInfo extra and fills the header
 * views from it. It then fetches the entry's ingredients and cooking steps with two independent
 * asynchronous requests keyed by the entry id. Each handler parses its JSON result into a pair of
 * index-aligned lists and sets a fresh adapter. The options menu opens an edit screen for a
 * result. When that screen returns RESULT_OK with a new ProductionInfo, the header is rebound and
 * both lists are reloaded.
 */
package com.bz.lingchu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.adapter.CookMaterialAdapter;
import com.bz.lingchu.adapter.CookProcedureAdapter;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.base.NoScrollGridView;
import com.bz.lingchu.bean.ProductionInfo;
import com.bz.lingchu.util.ImageFileUtil;
import com.bz.lingchu.util.UiUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCookBookDetailActivity extends BaseActivity {
	private ProductionInfo production;

	private TextView cookNameView;
	private ImageView cookImageView;
	private RatingBar scoreBar, stabilityBar;

	private TextView sellingPointsView, cookStyleView, cookingMethodView,
			tasteView, cookingTimeView;

	// 食材列表
	private NoScrollGridView materialGrid;
	/**
	 * Parallel lists: index i of materialNames and of materialValues describe the same ingredient.
	 */
	private List<String> materialNames, materialValues;

	/**
	 * Copied from production in bindProduction. Both load requests read it, so bindProduction must
	 * run before either load.
	 */
	int cookId;

	private LinearLayout procedureLayout;
	private ListView procedureList;
	// 详细烹饪过程
	private List<String> procedureDetails, procedureImages;

	private void bindProduction() {
		cookId = production.getId();

		cookNameView.setText(production.getCookName());
		// Paths containing "/upload" are loaded through ImageLoader after the server base address
		// is prepended. Any other path is decoded as a local file.
		if (production.getProductImageDir().contains("/upload")) {
			ImageLoader.getInstance().displayImage(
					"http://www.recipes.example:8080/server"
							+ production.getProductImageDir(), cookImageView,
					AppContext.getInstance().imageOptions);
		} else {
			cookImageView.setImageBitmap(ImageFileUtil
					.decodeSampledBitmap(new File(production
							.getProductImageDir())));
		}
		scoreBar.setRating(production.getScore());
		stabilityBar.setRating(production.getStability());

		sellingPointsView.setText(production.getSellingPoints());
		cookStyleView.setText(production.getCookStyle());
		cookingMethodView.setText(production.getCookingMethod());
		tasteView.setText(production.getTaste());
		// Concatenating with "" turns the int into a String. setText(int) would instead treat the
		// number as a resource id.
		cookingTimeView.setText("" + production.getCookingTime());
	}

	public void initViews() {
		// Uses the same "productionInfo" key that the list screen and the edit screen put into
		// their intents.
		production = (ProductionInfo) getIntent().getSerializableExtra(
				"productionInfo");

		cookNameView = (TextView) findViewById(R.id.procedures_detail_cook_name);
		cookImageView = (ImageView) findViewById(R.id.procedures_detail_iv_cook);
		scoreBar = (RatingBar) findViewById(R.id.procedures_detail_rb_score);
		stabilityBar = (RatingBar) findViewById(R.id.procedures_detail_rb_stability);

		sellingPointsView = (TextView) findViewById(R.id.procedures_detail_tv_sellingPoints);
		cookStyleView = (TextView) findViewById(R.id.procedures_detail_cook_style);
		cookingMethodView = (TextView) findViewById(R.id.procedures_detail_cooking_method);
		tasteView = (TextView) findViewById(R.id.procedures_detail_taste);
		cookingTimeView = (TextView) findViewById(R.id.procedures_detail_cooking_time);

		materialGrid = (NoScrollGridView) findViewById(R.id.procedures_detail_grid_Cook_material);
		procedureLayout = (LinearLayout) findViewById(R.id.procedures_detail_layout_procedure_detail);
		procedureList = (ListView) findViewById(R.id.procedures_detail_list_view_procedure);

		// Runs last, after every view it writes to has been looked up.
		bindProduction();
	}

	public void parseMaterials(JSONArray array) throws JSONException {
		// New lists are built on each parse, so a reload replaces the previous ingredients rather
		// than appending to them.
		materialNames = new ArrayList<String>();
		materialValues = new ArrayList<String>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			materialNames.add(object.getString("materialName"));
			// Joins the integer amount with its unit. For example, 200 and "g" give "200g".
			materialValues.add(object.getInt("materialValue")
					+ object.getString("unit"));
		}
	}

	public void loadMaterials() {
		try {
			CookbookApi.getCookMaterialList(cookId, materialHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void parseProcedures(JSONArray array) throws JSONException {
		// New lists are built on each parse, as in parseMaterials, so a reload replaces the old
		// steps.
		procedureDetails = new ArrayList<String>();
		procedureImages = new ArrayList<String>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			procedureDetails.add(object.getString("details"));
			procedureImages
					.add(object.getString("imageDir") == "" ? "" : object
							.getString("imageDir"));
		}
	}

	public void showMaterials() {
		// A new adapter is built over the freshly parsed lists each time.
		materialGrid.setAdapter(new CookMaterialAdapter(this, materialNames,
				materialValues));
	}

	public void loadProcedures() {
		try {
			// Unlike the ingredients request, this one also sends the logged-in user's id.
			CookbookApi.getCookProcedureList(AppContext.getInstance().getUser().getId(),
					cookId, procedureHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showProcedures() {
		procedureList.setAdapter(new CookProcedureAdapter(this, procedureDetails, procedureImages));
	}

	private final AsyncHttpResponseHandler materialHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			UiUtil.showToastRes(MyCookBookDetailActivity.this,
					R.string.access_server_failed);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String response = new String(responseBody);
			try {
				JSONObject object = new JSONObject(response);
				if (object.getString("status").equals("success")) {
					parseMaterials(object.getJSONArray("result"));
					showMaterials();
				} else {
					UiUtil.showToast(MyCookBookDetailActivity.this,
							object.getString("msg"));
				}
			} catch (JSONException e) {
				UiUtil.showToastRes(MyCookBookDetailActivity.this,
						R.string.abnormal_data_format);
			}
		}
	};

	private final AsyncHttpResponseHandler procedureHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			UiUtil.showToastRes(MyCookBookDetailActivity.this,
					R.string.access_server_failed);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String response = new String(responseBody);
			try {
				JSONObject object = new JSONObject(response);
				// A non-success status leaves the steps list unchanged and shows no message.
				if (object.getString("status").equals("success")) {
					parseProcedures(object.getJSONArray("result"));
					showProcedures();
				}
			} catch (JSONException e) {
				UiUtil.showToastRes(MyCookBookDetailActivity.this,
						R.string.abnormal_data_format);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 matches the edit screen started in onOptionsItemSelected.
		if (requestCode == 2) {
			Log.i("获取数据", resultCode + "yes");
			if (resultCode == RESULT_OK) {
				// A result without the extra changes nothing on screen.
				if (data.getSerializableExtra("productionInfo") != null) {
					production = (ProductionInfo) data
							.getSerializableExtra("productionInfo");

					// Rebinding first updates cookId, so both reloads fetch data for the returned
					// entry.
					bindProduction();
					loadMaterials();
					loadProcedures();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_my_cook_book_detail);

		setTitleText("菜谱详情");

		initViews();

		// Both requests start at once, and their replies may arrive in either order.
		loadMaterials();
		loadProcedures();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 97 is the id matched in onOptionsItemSelected.
		menu.add(0, 97, 0, "").setTitle("编辑")
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i("item", "" + item.getItemId());
		switch (item.getItemId()) {
		case 97:
			// When the user id is -1, the tap does nothing.
			if (AppContext.getInstance().getUser().getId() != -1) {
				// 如果已登录，再修改
				Intent intent = new Intent();
				intent.setClass(MyCookBookDetailActivity.this,
						ModifyCookBookActivity.class);
				intent.putExtra("productionInfo", production);
				// Request code 2 is the value onActivityResult checks for.
				startActivityForResult(intent, 2);
			}
			break;
		}
		// The super call runs for every item, including 97.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onSupportNavigateUp() {
		return super.onSupportNavigateUp();
	}

}
