/*
 * Collects a username, phone number and password, checks that none is empty, asks the user to
 * confirm in a dialog, and then sends the registration request through CookbookApi. onClick
 * validates the fields with getMissingFields and opens the confirm dialog with this activity as
 * its callback. onResult then shows the progress dialog and calls register, and registerHandler
 * handles the server reply. On a "success" status the trimmed field values go as extras to
 * CertifyActivity and this screen finishes; any other status shows the server's msg text.
 */
package com.bz.lingchu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bz.lingchu.R;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.util.UiUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, UiUtil.ResultCallback {

    /**
     * Created once in initViews and shown in onResult. Every failed outcome hides it; it is
     * dismissed only on success, just before the activity finishes.
     */
    private MaterialDialog progressDialog;

    private EditText usernameInput;

    private EditText phoneInput;

    private EditText passwordInput;

    private Button registerButton;

    /**
     * 初始化view
     */
    public void initViews() {
        progressDialog = UiUtil.createProgressDialog(this, "正在注册...");
        usernameInput = (EditText) findViewById(R.id.register_et_username);
        phoneInput = (EditText) findViewById(R.id.register_et_phone);
        passwordInput = (EditText) findViewById(R.id.register_et_password);
        registerButton = (Button) findViewById(R.id.register_btn);
        registerButton.setOnClickListener(this);
    }

    /**
     * Reached through the ResultCallback passed to showConfirmDialog in onClick. The result string
     * is not read, so any call starts a registration.
     */
    @Override
    public void onResult(String result) {
        progressDialog.show();
        register();
    }

    /**
     * 注册
     */
    public void register() {
        // getMissingFields tests the untrimmed text, so a field holding only spaces passes that
        // check and reaches the request as an empty string.
        try {
            CookbookApi.userRegister(
                    usernameInput.getText().toString().trim(),
                    phoneInput.getText().toString().trim(),
                    passwordInput.getText().toString().trim(),
                    registerHandler
            );
        } catch (Exception e) {
            // Any exception from building or starting the request lands here and is reported with
            // the none_found_file string resource.
            UiUtil.showToastRes(this, R.string.none_found_file);
        }
    }

    /**
     * 注册的结果
     */
    private final AsyncHttpResponseHandler registerHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            progressDialog.hide();
            UiUtil.showToastRes(RegisterActivity.this, R.string.access_server_failed);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Decoded with the platform default charset.
            String response = new String(responseBody);
            try {
                JSONObject jsonRes = new JSONObject(response);
                // getString throws JSONException when status is absent, which ends in the
                // abnormal_data_format toast below; only the exact text "success" counts as
                // success.
                if (jsonRes.getString("status").equals("success")) {
                    progressDialog.dismiss();
                    UiUtil.showToast(RegisterActivity.this, "注册成功,请补充实名认证资料");
                    Intent certifyIntent = new Intent();

                    // The inputs are read again and trimmed the same way as in register, so
                    // CertifyActivity receives the submitted values unless they were edited while
                    // the request ran.
                    certifyIntent.putExtra("userName", usernameInput.getText().toString().trim());
                    certifyIntent.putExtra("phone", phoneInput.getText().toString().trim());
                    certifyIntent.putExtra("password", passwordInput.getText().toString().trim());

                    certifyIntent.setClass(RegisterActivity.this, CertifyActivity.class);
                    startActivity(certifyIntent);
                    // Finishing removes the registration screen from the back stack, so pressing
                    // back in CertifyActivity does not return here.
                    RegisterActivity.this.finish();
                } else {
                    progressDialog.hide();
                    // msg must also be present; if it is missing, the JSONException is caught
                    // below instead.
                    UiUtil.showToast(RegisterActivity.this, jsonRes.getString("msg"));
                }
            } catch (JSONException ex) {
                progressDialog.hide();
                UiUtil.showToastRes(RegisterActivity.this, R.string.abnormal_data_format);
            }
        }
    };

    /**
     * 判断必填项
     */
    public String getMissingFields() {
        // Joins the labels of empty fields with "、" and ends with "不能为空". For example, an empty
        // username and password give "用户名、密码不能为空". When all fields are filled the result is "",
        // which onClick reads as valid.
        String info = "";
        if (usernameInput.getText().toString().equals("")) {
            info += "用户名";
        }
        if (phoneInput.getText().toString().equals("")) {
            if (!info.equals("")) info += "、";
            info += "手机号";
        }
        if (passwordInput.getText().toString().equals("")) {
            if (!info.equals("")) info += "、";
            info += "密码";
        }
        if (!info.equals("")) info += "不能为空";
        return info;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_btn:
                // getMissingFields is called twice when something is missing; both calls read the
                // same fields, so the toast matches the check.
                if (!getMissingFields().equals("")) {
                    UiUtil.showToast(this, getMissingFields());
                } else {
                    UiUtil.showConfirmDialog(
                            this, "提示信息", "注册后用户名不可修改，请确认",
                            "确定", "取消", "deleteMatchCookBook", this
                    );
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentLayout must run before initViews, because initViews looks up views in that
        // layout with findViewById.
        setContentLayout(R.layout.activity_register);
        setTitleText("注册");
        initViews();
    }
}
