/*
 * Shows the current user's profile panel, with portrait, name, id, role badge and counts of
 * cookbooks, fans, follows and points, and sends taps on its rows to other screens. onCreateView
 * inflates the layout and calls initViews. initViews binds the views and then either shows
 * placeholders when the stored user id is -1 or calls loadUserInfo. loadUserInfo sends a request
 * through CookbookApi with responseHandler, whose onSuccess parses the reply and passes its
 * "result" object to showUserInfo. A receiver registered in onCreate for
 * "user.info.broadcast.action" repeats that request on each such broadcast until onDestroy
 * unregisters it.
 */
package com.bz.lingchu.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.AboutActivity;
import com.bz.lingchu.activity.CollectCookBookActivity;
import com.bz.lingchu.activity.FansActivity;
import com.bz.lingchu.activity.LoginActivity;
import com.bz.lingchu.activity.MyCookBookActivity;
import com.bz.lingchu.activity.ScoreDetailActivity;
import com.bz.lingchu.activity.UserInfoActivity;
import com.bz.lingchu.activity.WebViewActivity;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.util.AppUtil;
import com.bz.lingchu.util.UiUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends Fragment implements View.OnClickListener {

	// 定义控件成员变量
	private RelativeLayout userLayout, productionLayout, fansLayout,
			concernLayout, integralLayout;
	/**
	 * userImage holds the portrait and roleImage the badge that AppUtil.getRoleIcon picks from the
	 * role id.
	 */
	private ImageView userImage, roleImage;
	private TextView nameText, idText, productionText, fansText, attentionText,
			integralText;
	/**
	 * These three menu rows get a click listener on every initViews call, whether or not a user is
	 * logged in.
	 */
	private LinearLayout collectCookBookLayout, aboutLayout,scoreDescLayout;
	// 定义视图
	private View rootView;

	/**
	 * 视图初始化
	 */
	public void initViews() {
		// Needs rootView, which onCreateView sets before calling this method. It runs again on
		// each onCreateView, so the views are rebound and refreshed each time.
		userLayout = (RelativeLayout) rootView
				.findViewById(R.id.user_layout_user);
		userImage = (ImageView) rootView.findViewById(R.id.user_iv_user);
		roleImage = (ImageView) rootView.findViewById(R.id.iv_user_role);
		nameText = (TextView) rootView.findViewById(R.id.user_tv_name);
		idText = (TextView) rootView.findViewById(R.id.user_tv_id);
		productionLayout = (RelativeLayout) rootView
				.findViewById(R.id.user_layout_production);
		fansLayout = (RelativeLayout) rootView
				.findViewById(R.id.user_layout_fans);
		concernLayout = (RelativeLayout) rootView
				.findViewById(R.id.user_layout_concern);
		integralLayout = (RelativeLayout) rootView
				.findViewById(R.id.user_layout_integral);
		productionText = (TextView) rootView
				.findViewById(R.id.user_tv_production);
		fansText = (TextView) rootView.findViewById(R.id.user_tv_fans);
		attentionText = (TextView) rootView
				.findViewById(R.id.user_tv_attention);
		integralText = (TextView) rootView.findViewById(R.id.user_tv_integral);
		collectCookBookLayout = (LinearLayout) rootView
				.findViewById(R.id.user_fragment_layout_collect_cook_book);
		aboutLayout = (LinearLayout) rootView
				.findViewById(R.id.user_fragment_layout_about);
		scoreDescLayout = (LinearLayout) rootView
				.findViewById(R.id.user_fragment_layout_score_desc);
		scoreDescLayout.setOnClickListener(this);
		collectCookBookLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		// An id of -1 means no user is logged in. In that case placeholders are shown and the four
		// count rows are given no listener by this call.
		if (AppContext.getInstance().getUser().getId() == -1) {
			nameText.setText("登录");
			idText.setText("");
			roleImage.setImageDrawable(null);
			productionText.setText("0");
			fansText.setText("0");
			attentionText.setText("0");
			integralText.setText("0");
			userImage.setImageResource(R.drawable.u15);
		} else {
			// The request is asynchronous, so the fields keep their previous text until
			// responseHandler calls showUserInfo.
			loadUserInfo();
			productionLayout.setOnClickListener(this);
			fansLayout.setOnClickListener(this);
			concernLayout.setOnClickListener(this);
			integralLayout.setOnClickListener(this);
		}
		// The header row is clickable in both states, and onClick sends it to either the login
		// screen or the profile screen.
		userLayout.setOnClickListener(this);
	}

	/**
	 * 加载用户数据
	 * 
	 * @param user
	 */
	public void showUserInfo(JSONObject user) throws JSONException {
		ImageLoader.getInstance()
				.displayImage(
						"http://www.recipes.example:8080/app_server" + user.getString("portraitDir"),
						userImage, AppContext.imageOptions);

		// getString and getInt throw JSONException for a missing or unconvertible key. The handler
		// turns that into a toast, and any fields set before the failing key keep their new
		// values.
		idText.setText(user.getString("id"));
		nameText.setText(user.getString("userName"));
		// Appending "" turns the int into a String, so the text overload of setText is used and
		// the number is not read as a resource id.
		productionText.setText(user.getInt("cookNums") + "");
		fansText.setText(user.getInt("fansNums") + "");
		attentionText.setText(user.getInt("concernedNums") + "");
		integralText.setText(user.getInt("points") + "");
		roleImage.setImageResource(AppUtil
				.getRoleIcon(user.getInt("roleId")));
	}

	/**
	 * 加载用户基本信息
	 */
	public void loadUserInfo() {
		try {
			// The current user's id is passed as both arguments, and the reply arrives on
			// responseHandler.
			CookbookApi.getUserDetail(AppContext.getInstance().getUser().getId(),
					AppContext.getInstance().getUser().getId(), responseHandler);
		} catch (Exception e) {
			// Errors raised while starting the request are only printed, and no toast is shown.
			e.printStackTrace();
		}
	}

	// 定义点击事件
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// The login state is read at the moment of the tap, not taken from the last initViews.
		if (AppContext.getInstance().getUser().getId() == -1) {
			switch (v.getId()) {
			case R.id.user_layout_user:
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
				break;
			// When logged out, the score description row opens the about screen, the same as the
			// about row. When logged in, it opens WebViewActivity.
			case R.id.user_fragment_layout_score_desc:
				intent.setClass(getActivity(), AboutActivity.class);
				startActivity(intent);
				break;
			case R.id.user_fragment_layout_about:
				intent.setClass(getActivity(), AboutActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		} else {
			switch (v.getId()) {
			case R.id.user_layout_user:
				intent.setClass(getActivity(), UserInfoActivity.class);
				// 开启界面并接收数据
				startActivityForResult(intent, 0);
				break;
			case R.id.user_layout_production:
				intent.setClass(getActivity(), MyCookBookActivity.class);
				// MyCookBookActivity receives the id as a numeric extra, while FansActivity below
				// receives it as a String, so each screen must read it with the matching getter.
				intent.putExtra("userId", AppContext.getInstance()
						.getUser().getId());
				startActivity(intent);
				break;
			case R.id.user_layout_fans:
				intent.setClass(getActivity(), FansActivity.class);
				// FansActivity serves both lists, and listType "fans" or "concerned" chooses which
				// one.
				intent.putExtra("listType", "fans");
				intent.putExtra("userId", AppContext.getInstance()
						.getUser().getId() + "");
				startActivity(intent);
				break;
			case R.id.user_layout_concern:
				intent.setClass(getActivity(), FansActivity.class);
				intent.putExtra("listType", "concerned");
				intent.putExtra("userId", AppContext.getInstance()
						.getUser().getId() + "");
				startActivity(intent);
				break;
			case R.id.user_layout_integral:
				UiUtil.startActivityOf(getActivity(), ScoreDetailActivity.class);
				break;
			case R.id.user_fragment_layout_collect_cook_book:
				intent.setClass(getActivity(), CollectCookBookActivity.class);
				startActivity(intent);
				break;
			case R.id.user_fragment_layout_score_desc:
				intent.setClass(getActivity(), WebViewActivity.class);
				startActivity(intent);
				break;
			case R.id.user_fragment_layout_about:
				intent.setClass(getActivity(), AboutActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}

	}

	// 创建事件接收服务
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast that matches the filter from onCreate starts a fresh request. The
			// response toasts call getActivity(), so they need the fragment to still be attached.
			loadUserInfo();// 重新加载用户信息
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered on the host activity here and removed in onDestroy, so it
		// stays active for the fragment's lifetime even while its view is destroyed.
		IntentFilter filter = new IntentFilter("user.info.broadcast.action");
		// 注册接收服务
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// rootView is kept when the view is recreated, so the layout is inflated only once.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_user, container,
					false);
		}
		// 初始化组件
		initViews();
		return rootView;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters through the same host activity used for registration in onCreate.
		getActivity().unregisterReceiver(receiver);// 注销接收服务
	}

	// 创建访问服务器后的处理代码
	private final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			UiUtil.showToastRes(getActivity(), R.string.access_server_failed);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// The body is decoded with the platform's default charset.
			String jsonString = new String(responseBody);
			try {
				JSONObject jsonObject = new JSONObject(jsonString);

				// A reply whose status is not "success" shows the server's msg as a toast. A
				// missing status or msg throws JSONException and shows the format error instead.
				if (jsonObject.getString("status").equals("success")) {
					showUserInfo(jsonObject.getJSONObject("result"));
				} else {
					UiUtil.showToast(getActivity(),
							jsonObject.getString("msg"));
				}

			} catch (JSONException e) {
				UiUtil.showToastRes(getActivity(), R.string.abnormal_data_format);
			}

		}

	};

}
