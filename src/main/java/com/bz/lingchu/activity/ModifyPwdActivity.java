/*
 * Changes the current user's password from three fields: old, new, and new again. Each field is
 * checked when it loses focus and marked in the step dividers when it gains focus, using the
 * strings that readInputs copies into the oldPwd, newPwd and confirmPwd fields. The button
 * re-reads and checks all three in order, shows the progress dialog and calls
 * CookbookApi.updatePasswd, whose handler closes the dialog and finishes the screen on success.
 */
package com.bz.lingchu.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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

public class ModifyPwdActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener {
	
	/**
	 * Whole-string match of 5 to 20 letters, digits or underscores: "abc_1" passes, "ab" is too
	 * short and "abc-1" has a disallowed character.
	 */
	final String pwdPattern = "^[a-zA-Z_0-9]{5,20}$";
	
	/**
	 * 原密码输入编辑区
	 */
	private AppCompatEditText oldPwdEdit;
	
	/**
	 * 原密码提示
	 */
	private TextView oldPwdHint;
	
	/**
	 * 新密码输入编辑区
	 */
	private AppCompatEditText newPwdEdit;
	
	/**
	 * 新密码提示
	 */
	private TextView newPwdHint;
	
	/**
	 * 新密码确认输入编辑区
	 */
	private AppCompatEditText confirmPwdEdit;
	
	/**
	 * 新密码确认提示
	 */
	private TextView confirmPwdHint;
	
	/**
	 * 提交修改按钮
	 */
	private Button modifyButton;
	
	/**
	 * 步骤1的分割线
	 */
	private View divider1;
	
	/**
	 * 步骤2的分割线
	 */
	private View divider2;
	
	/**
	 * 步骤3的分割线
	 */
	private View divider3;
	
	/**
	 * 原密码
	 */
	private String oldPwd;
	
	/**
	 * 新密码
	 */
	private String newPwd;
	
	/**
	 * 确认密码
	 */
	private String confirmPwd;
	
	/**
	 * 等待进度提示框
	 */
	private MaterialDialog progressDialog;
	
	/**
	 * 与服务器通信响应的回调程序
	 */
	private final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		// Every outcome dismisses the progress dialog; only a "success" status closes the screen,
		// and other statuses append the server's msg to the failure text.
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] bytes,
				Throwable throwable) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			UiUtil.showToastRes(ModifyPwdActivity.this, R.string.access_server_failed);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			String response = new String(bytes);
			Log.i("修改密码", response);
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (jsonObject.getString("status").equals("success")) {
					Toast.makeText(ModifyPwdActivity.this,ModifyPwdActivity.this.getString(R.string.modify_pwd_success),Toast.LENGTH_SHORT).show();
					finish();
				}else {
					Toast.makeText(ModifyPwdActivity.this,ModifyPwdActivity.this.getString(R.string.modify_pwd_failed)+jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				UiUtil.showToastRes(ModifyPwdActivity.this, R.string.abnormal_data_format);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_modify_pwd);
		setTitleText("修改密码");
		// bindViews must run first; prepareModify reads the edit texts and highlights step 0
		// before the listeners are attached.
		this.bindViews();
		this.prepareModify();
		this.setListeners();
	}
	
	/**
	 * 视图组件绑定
	 */
	private void bindViews() {
		this.oldPwdEdit = (AppCompatEditText) this.findViewById(R.id.et_user_old_pwd);
		this.oldPwdHint = (TextView) this.findViewById(R.id.tv_old_pwd_hint);
		this.newPwdEdit = (AppCompatEditText) this.findViewById(R.id.et_user_new_pwd);
		this.newPwdHint = (TextView) this.findViewById(R.id.tv_new_pwd_hint);
		this.confirmPwdEdit = (AppCompatEditText) this.findViewById(R.id.et_user_new_pwd_again);
		this.confirmPwdHint = (TextView) this
				.findViewById(R.id.tv_again_new_pwd_hint);
		this.modifyButton = (Button) this.findViewById(R.id.btn_modify_pwd);
		this.divider1 = this.findViewById(R.id.v_line1);
		this.divider2 = this.findViewById(R.id.v_line2);
		this.divider3 = this.findViewById(R.id.v_line3);
	}
	
	/**
	 * 准备修改操作
	 */
	private void prepareModify() {
		// Reading here makes the three strings non-null before any focus change calls
		// validateField.
		this.readInputs();
		this.highlightStep(0);
		// Created once and reused by every submit; onClick shows it and the response handler
		// dismisses it.
		this.progressDialog = UiUtil.createProgressDialog(this,
				"正在修改...");
	}
	
	/**
	 * 检验和显示区域
	 * 
	 * @param step
	 *            步骤编号
	 * @return 是否通过校验
	 */
	private boolean validateField(final int step) {
		// Each step checks emptiness before the pattern, so an empty field gets its own hint, and
		// step 2 also requires equality with the new password. A pass hides the hint as INVISIBLE,
		// keeping its space in the layout; any other step value returns false.
		switch (step) {
		case 0:
			if (this.oldPwd.length() == 0) {
				this.oldPwdHint.setVisibility(View.VISIBLE);
				this.oldPwdHint.setText(this.getString(R.string.input_pwd_text_1));
				return false;
			}
			if (!this.oldPwd.matches(pwdPattern)) {
				this.oldPwdHint.setVisibility(View.VISIBLE);
				this.oldPwdHint.setText(this.getString(R.string.input_pwd_text));
				return false;
			}
			this.oldPwdHint.setVisibility(View.INVISIBLE);
			return true;
		case 1:
			if (this.newPwd.length() == 0) {
				this.newPwdHint.setVisibility(View.VISIBLE);
				this.newPwdHint.setText(this.getString(R.string.input_pwd_text_1));
				return false;
			}
			if (!this.newPwd.matches(pwdPattern)) {
				this.newPwdHint.setVisibility(View.VISIBLE);
				this.newPwdHint.setText(this.getString(R.string.input_pwd_text));
				return false;
			}
			this.newPwdHint.setVisibility(View.INVISIBLE);
			return true;
		case 2:
			if (confirmPwd.length() == 0) {
				this.confirmPwdHint.setVisibility(View.VISIBLE);
				this.confirmPwdHint.setText(this.getString(R.string.input_pwd_text_1));
				return false;
			}
			if (!this.confirmPwd.matches(pwdPattern)) {
				this.confirmPwdHint.setVisibility(View.VISIBLE);
				this.confirmPwdHint.setText(this.getString(R.string.input_pwd_text));
				return false;
			}
			if (!this.confirmPwd.equals(this.newPwd)) {
				this.confirmPwdHint.setVisibility(View.VISIBLE);
				this.confirmPwdHint.setText(this.getString(R.string.input_pwd_text_2));
				return false;
			}
			this.confirmPwdHint.setVisibility(View.INVISIBLE);
			return true;
		}
		return false;
	}
	
	/**
	 * 设定事件监听器
	 */
	private void setListeners() {
		this.modifyButton.setOnClickListener(this);
		this.oldPwdEdit.setOnFocusChangeListener(this);
		this.newPwdEdit.setOnFocusChangeListener(this);
		this.confirmPwdEdit.setOnFocusChangeListener(this);
	}
	
	/**
	 * 标识步骤进度
	 * 
	 * @param step
	 *            当前步骤
	 */
	private void highlightStep(final int step) {
		// Colors the divider of the given step green and the other two with the separator color;
		// other values change nothing.
		switch (step) {
		case 0:
			this.divider1.setBackgroundColor(this.getResources().getColor(R.color.green));
			this.divider2.setBackgroundColor(this.getResources().getColor(R.color.app_spector_color));
			this.divider3.setBackgroundColor(this.getResources().getColor(R.color.app_spector_color));
			break;
		case 1:
			this.divider1.setBackgroundColor(this.getResources().getColor(R.color.app_spector_color));
			this.divider2.setBackgroundColor(this.getResources().getColor(R.color.green));
			this.divider3.setBackgroundColor(this.getResources().getColor(R.color.app_spector_color));
			break;
		case 2:
			this.divider1.setBackgroundColor(this.getResources().getColor(R.color.app_spector_color));
			this.divider2.setBackgroundColor(this.getResources().getColor(R.color.app_spector_color));
			this.divider3.setBackgroundColor(this.getResources().getColor(R.color.green));
			break;
		}
	}
	
	/**
	 * 捕获密码输入框中的内容并放置于对应的属性之中
	 */
	private void readInputs() {
		// validateField works on these copies, so this must run before each validation to see the
		// current text.
		this.oldPwd = this.oldPwdEdit.getText().toString();
		this.newPwd = this.newPwdEdit.getText().toString();
		this.confirmPwd = this.confirmPwdEdit.getText().toString();
	}
	
	/**
	 * 请求服务器修改密码
	 */
	private void sendModifyRequest() {
        try {
            // confirmPwd is sent as the new password; once step 2 has passed it equals newPwd.
            CookbookApi.updatePasswd(AppContext.getInstance().getUser().getId(), this.oldPwd, this.confirmPwd, this.responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_modify_pwd:
			this.readInputs();
			// Steps are checked in order and the first failure stops the submit, so only its hint
			// updates; the request goes out only when all three pass.
			if (!this.validateField(0))
				return;
			if (!this.validateField(1))
				return;
			if (!this.validateField(2))
				return;
			if (progressDialog != null) {
				progressDialog.show();
			}
			this.sendModifyRequest();
			break;
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Losing focus validates that field to show or clear its hint; gaining focus only moves
		// the green divider.
		this.readInputs();
		switch (view.getId()) {
		case R.id.et_user_old_pwd:
			if (!hasFocus) {
				this.validateField(0);
			} else {
				this.highlightStep(0);
			}
			break;
		case R.id.et_user_new_pwd:
			if (!hasFocus) {
				this.validateField(1);
			} else {
				this.highlightStep(1);
			}
			break;
		case R.id.et_user_new_pwd_again:
			if (!hasFocus) {
				this.validateField(2);
			} else {
				this.highlightStep(2);
			}
			break;
		default:
			break;
		}
	}
}
