/*
 * Shows another user's profile and lets the viewer follow or unfollow that user. onCreate binds
 * the views, reads the target id from the intent and requests the profile; detailHandler passes
 * the "result" object to showUserDetail, which fills the counts, role icon, portrait and follow
 * label. Tapping the follow label asks the server for the opposite of the current state, kept in
 * concernWanted, and concernHandler applies it only on a success status. Taps on the works, fans
 * and followed rows open list screens for the same user id.
 */
package com.bz.lingchu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
 * 用户详细信息。
 */
public class UserDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Parsed from the "userId" string extra; sent with the detail request and passed on to the
	 * list screens.
	 */
	private int userId;
	private ImageView portraitView,roleIcon;
	private TextView concernText,idText,productionText,fansText,concernedCountText,integralText;
	/**
	 * Follow state as last reported by the server: set from "concernedFlg" by showUserDetail and
	 * replaced by concernWanted after a successful toggle; null until the first detail response.
	 */
	private Boolean concerned;
	private boolean concernWanted;	// 最近一次关注或取关请求要的状态
	private RelativeLayout productionLayout,fansLayout,concernLayout,integralLayout;
	
	public void initViews(){
		setTitleText("用户详情");
		// parseInt throws NumberFormatException if the extra is absent or not numeric, so callers
		// must put the id as a decimal string.
		userId=Integer.parseInt(getIntent().getStringExtra("userId"));
		portraitView=(ImageView) findViewById(R.id.user_iv_user);
		roleIcon=(ImageView) findViewById(R.id.iv_user_role);
		concernText=(TextView) findViewById(R.id.user_tv_concern);
		idText=(TextView) findViewById(R.id.user_tv_id);
		productionLayout=(RelativeLayout) findViewById(R.id.user_layout_production);
		fansLayout=(RelativeLayout) findViewById(R.id.user_layout_fans);
		concernLayout=(RelativeLayout) findViewById(R.id.user_layout_concern);
		integralLayout=(RelativeLayout) findViewById(R.id.user_layout_integral);
		productionText=(TextView) findViewById(R.id.user_tv_production);
		fansText=(TextView) findViewById(R.id.user_tv_fans);
		concernedCountText=(TextView) findViewById(R.id.user_tv_attention);
		integralText=(TextView) findViewById(R.id.user_tv_integral);
		productionLayout.setOnClickListener(this);
		concernText.setOnClickListener(this);
		fansLayout.setOnClickListener(this);
		concernLayout.setOnClickListener(this);
		integralLayout.setOnClickListener(this);
	}
	
	/**
	 * 加载用户信息
	 * @param userInfo 用户信息数据
	 * @throws JSONException 如果转换错误
	 */
	public void showUserDetail(JSONObject userInfo) throws JSONException{
		// The server's relative portrait path is appended to a fixed base address.
		ImageLoader.getInstance().displayImage("http://www.recipe-server.example:8080/app"+userInfo.getString("portraitDir"), portraitView, AppContext.imageOptions);
		idText.setText(userInfo.getString("id"));
		// Each count is appended to "" so setText gets a string; a bare int would be taken as a
		// resource id.
		productionText.setText(userInfo.getInt("cookNums")+"");
		fansText.setText(userInfo.getInt("fansNums")+"");
		concernedCountText.setText(userInfo.getInt("concernedNums")+"");
		integralText.setText(userInfo.getInt("points")+"");
		// getBoolean throws JSONException if the key is missing, which detailHandler reports with
		// the data-format toast.
		if (userInfo.getBoolean("concernedFlg")) {
			concernText.setText("已关注");
			concerned=true;
		} else {
			concernText.setText("+关注");
			concerned=false;
		}
		roleIcon.setImageResource(AppUtil.getRoleIcon(userInfo.getInt("roleId")));
	}
	
	/**
	 * 从服务器读取用户信息
	 */
	public void loadUserDetail(){
		try {
			// Sends the logged-in user's id with the viewed id, so the reply can say whether the
			// first already follows the second.
			CookbookApi.getUserDetail(AppContext.getInstance().getUser().getId(), userId, detailHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 用户详细信息读取的handler。
	 */
	private final AsyncHttpResponseHandler detailHandler=new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Decoded with the platform default charset.
			String response=new String(responseBody);
			try {
				JSONObject jsonObject=new JSONObject(response);
				// Only a "success" status shows data; any other status shows the server's "msg"
				// and leaves the views as they were.
				if (jsonObject.getString("status").equals("success")) {
					showUserDetail(jsonObject.getJSONObject("result"));
				} else {
					UiUtil.showToast(UserDetailActivity.this, jsonObject.getString("msg"));
				}
			} catch (JSONException e) {
				UiUtil.showToastRes(UserDetailActivity.this, R.string.abnormal_data_format);
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			UiUtil.showToastRes(UserDetailActivity.this, R.string.access_server_failed);
		}
	};

	/**
	 * 关注或取关的Handler
	 */
	private final AsyncHttpResponseHandler concernHandler=new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String response=new String(responseBody);
			try {
				JSONObject jsonObject=new JSONObject(response);
				if (jsonObject.getString("status").equals("success")) {
					// concernWanted false means an unfollow request just succeeded.
					if (!concernWanted) {
						concernText.setText("+关注");
					} else {
						concernText.setText("已关注");
					}
					// The label and the flag take the state the request asked for, and only after
					// the server reports success, so they keep matching the server state.
					concerned=concernWanted;
					UiUtil.showToast(UserDetailActivity.this, jsonObject.getString("msg"));
				} else {
					UiUtil.showToast(UserDetailActivity.this, jsonObject.getString("msg"));
				}
			} catch (JSONException e) {
				UiUtil.showToastRes(UserDetailActivity.this, R.string.abnormal_data_format);
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			UiUtil.showToastRes(UserDetailActivity.this, R.string.access_server_failed);
		}
	};
	
	/**
	 * 关注或取关
	 */
	public void toggleConcern(){
		try {
			// Example: concerned true gives concernWanted false, an unfollow request; the flag
			// itself changes only when concernHandler sees success.
			concernWanted=(!concerned);
			// The target id is read back from idText, which showUserDetail filled from the "id"
			// field.
			CookbookApi.concernUser(AppContext.getInstance().getUser().getId(), Integer.parseInt(idText.getText().toString()), concernWanted, concernHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view){
		// One intent serves every branch; it is started only in the branches that set a target
		// class.
		Intent intent=new Intent();
		switch (view.getId()) {
		case R.id.user_tv_concern:
			toggleConcern();
			break;
		case R.id.user_layout_production:
			intent.setClass(this, MyCookBookActivity.class);
			// MyCookBookActivity gets the id as an int, while the FansActivity branches pass it as
			// a string.
			intent.putExtra("userId", userId);
			startActivity(intent);
			break;
		case R.id.user_layout_fans:
			intent.setClass(this, FansActivity.class);
			// "listType" selects the fans list here and the followed list in the next case, both
			// in FansActivity.
			intent.putExtra("listType", "fans");
			intent.putExtra("userId", userId+"");
			startActivity(intent);
			break;
		case R.id.user_layout_concern:
			intent.setClass(this, FansActivity.class);
			intent.putExtra("userId", userId+"");
			intent.putExtra("listType", "concerned");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up views, and the views must be bound
		// before loadUserDetail's response writes into them.
		setContentLayout(R.layout.activity_user_detail);
		initViews();
		loadUserDetail();
	}
}
