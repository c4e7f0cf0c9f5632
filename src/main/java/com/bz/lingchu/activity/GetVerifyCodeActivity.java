/*
 * Second step of the password reset: shows a masked form of the phone number, runs a resend
 * countdown, and checks the entered code and new password. On confirm the code is submitted to the
 * SMS service. smsHandler turns SMS results into message codes, and messageHandler reacts on the
 * main thread, calling resetPassword only after the code is accepted. resetPassword sends the
 * phone and new password to the server, and responseHandler opens LoginActivity when the server
 * reports success. smsHandler is registered in onResume and removed in onStop.
 */
package com.bz.lingchu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bz.lingchu.R;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.thread.VerifyCodeCountdown;
import com.bz.lingchu.util.SmsUtil;
import com.bz.lingchu.util.UiUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVerifyCodeActivity extends BaseActivity implements View.OnClickListener {
    private TextView tipsText;
    private EditText codeInput, newPwdInput, confirmPwdInput;
    private TextView getCodeText;
    private Button confirmButton;
    private String phone, code, newPwd, confirmPwd;
    /**
     * 5 to 20 ASCII letters or digits; for example "abc1" is too short and "abc12" passes.
     */
    private final String pwdRegex = "^[a-zA-Z0-9]{5,20}$";
    /**
     * Up to 4 digits; validateInputs rejects the empty string first, so 1 to 4 digits pass.
     */
    private final String codeRegex = "^[0-9]{0,4}$";
    private MaterialDialog progressDialog;
    /**
     * Kept as text and parsed on each countdown tick; set back to "60" when the countdown
     * completes.
     */
    private String secondsLeft = "60";
    /**
     * False while a countdown runs; the resend link does nothing until message 5 has counted down
     * past "0".
     */
    private boolean canResend;
    private VerifyCodeCountdown countdownThread;
    private Intent intent;
    /**
     * Maps SMS results to messageHandler codes: 0 code sent, 1 send failed, 3 code verified, 4
     * code rejected.
     */
    private EventHandler smsHandler = new EventHandler() {

        @Override
        public void afterEvent(int event, int result, Object data) {
            super.afterEvent(event, result, data);
            switch (event) {
                // 获取验证码的结果
                case SMSSDK.EVENT_GET_VERIFICATION_CODE:
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        messageHandler.sendEmptyMessage(0);
                    } else {
                        messageHandler.sendEmptyMessage(1);
                    }
                    break;
                // 提交验证码的结果
                case SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE:
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        messageHandler.sendEmptyMessage(3);
                    } else {
                        messageHandler.sendEmptyMessage(4);
                        Log.i("VERIFICATION_CODE", "faile");
                    }
                    break;
            }
        }
    };

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, countdown tick 5 included, dismisses the progress dialog before its
            // case runs; message 0 has no case and only does this.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 1:
                    Toast.makeText(GetVerifyCodeActivity.this, getString(R.string.get_code_error), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // Only a verified code leads to the server call that changes the password.
                    resetPassword();
                    break;
                case 4:
                    Toast.makeText(GetVerifyCodeActivity.this, getString(R.string.reset_code_6), Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    // Message 5 is one countdown step; the countdown thread is built with this
                    // handler. From "60" the label shows "59s" and the field becomes "59". At "1"
                    // it shows "0s" and stores "0". The next tick restores the get-code label,
                    // sets canResend, and resets the field to "60".
                    if (secondsLeft.equals("0")) {
                        getCodeText.setText(getString(R.string.get_v_code));
                        canResend = true;
                        secondsLeft = "60";
                    } else {
                        getCodeText.setText(Integer.parseInt(secondsLeft) - 1 + "s");
                        secondsLeft = (Integer.parseInt(secondsLeft) - 1) + "";
                    }
                    break;
            }
        }
    };

    private void initViews() {
        tipsText = (TextView) findViewById(R.id.tv_getCode_tips);
        codeInput = (EditText) findViewById(R.id.et_input_v_code);
        getCodeText = (TextView) findViewById(R.id.tv_getVCode);
        newPwdInput = (EditText) findViewById(R.id.et_reset_new_pwd);
        confirmPwdInput = (EditText) findViewById(R.id.et_reset_new_pwd_again);
        confirmButton = (Button) findViewById(R.id.btn_confirm_reset_pwd);
    }

    private void initData() {
        intent = getIntent();
        if (intent.getStringExtra("phone") != null) {
            phone = intent.getStringExtra("phone");
        }
        progressDialog = UiUtil.createProgressDialog(GetVerifyCodeActivity.this, getString(R.string.wait_please));
        // Needs a "phone" extra of at least 11 characters; "12345678901" is shown as
        // "123****8901", keeping characters 0–2 and 7–10.
        tipsText.setText(getString(R.string.sended_code) + phone.substring(0, 3) + "****" + phone.substring(7, 11) + getString(R.string.sended_code_1));
        // The previous screen has just requested a code, so resending is locked and the countdown
        // starts at once.
        canResend = false;
        countdownThread = new VerifyCodeCountdown(messageHandler);
        countdownThread.start();

    }

    private void setListeners() {
        getCodeText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void readInputs() {
        code = codeInput.getText().toString();
        newPwd = newPwdInput.getText().toString();
        confirmPwd = confirmPwdInput.getText().toString();
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: code present,
     * code format, password present, password format, confirmation present, confirmation equal to
     * password. Returns true only when all of them pass.
     */
    private boolean validateInputs() {
        boolean result = false;
        if (code.length() == 0) {
            Toast.makeText(GetVerifyCodeActivity.this, getString(R.string.reset_code_tips), Toast.LENGTH_SHORT).show();
        } else if (!code.matches(codeRegex)) {
            Toast.makeText(GetVerifyCodeActivity.this, getString(R.string.reset_code_tips_1), Toast.LENGTH_SHORT).show();
        } else if (newPwd.length() == 0) {
            Toast.makeText(GetVerifyCodeActivity.this, getString(R.string.reset_code_tips_2), Toast.LENGTH_SHORT).show();
        } else if (!newPwd.matches(pwdRegex)) {
            Toast.makeText(GetVerifyCodeActivity.this, getString(R.string.reset_code_tips_3), Toast.LENGTH_SHORT).show();
        } else if (confirmPwd.length() == 0) {
            Toast.makeText(GetVerifyCodeActivity.this, getString(R.string.reset_code_tips_4), Toast.LENGTH_SHORT).show();
        } else if (!confirmPwd.equals(newPwd)) {
            Toast.makeText(GetVerifyCodeActivity.this, getString(R.string.reset_code_tips_5), Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    private void resetPassword() {
        try {
            // confirmPwd equals newPwd here, because validateInputs required it before the code
            // was submitted.
            CookbookApi.resetPasswd(phone, confirmPwd, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            progressDialog.hide();
            UiUtil.showToastRes(GetVerifyCodeActivity.this, R.string.access_server_failed);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String userInfoString = new String(responseBody);
            Log.i("登录情况", userInfoString);
            try {
                JSONObject userInfoObject = new JSONObject(userInfoString);
                // 判断返回结果是否有误
                if (userInfoObject.getString("status").equals("success")) {
                    progressDialog.hide();
                    Toast.makeText(GetVerifyCodeActivity.this, getString(R.string.reset_code_7), Toast.LENGTH_SHORT).show();
                    // On success the user is sent to LoginActivity; this activity is not finished
                    // here.
                    Intent intent = new Intent(GetVerifyCodeActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    progressDialog.hide();
                    // A status other than "success" shows the server's "msg" text.
                    UiUtil.showToast(GetVerifyCodeActivity.this, userInfoObject.getString("msg"));
                }
            } catch (JSONException e) {
                progressDialog.hide();
                UiUtil.showToastRes(GetVerifyCodeActivity.this, R.string.abnormal_data_format);
            }

        }
    };

    @Override
    public void onClick(View v) {
        // Inputs are read on every click, so validateInputs and a later resetPassword use the
        // values present at the most recent click.
        readInputs();
        switch (v.getId()) {
            case R.id.tv_getVCode:
                // A resend requests a new code, starts a fresh countdown thread on the same
                // handler, and locks resending until that countdown finishes.
                if (canResend == true) {
                    SmsUtil.requestSmsCode(phone, "86");
                    countdownThread = new VerifyCodeCountdown(messageHandler);
                    countdownThread.start();
                    canResend = false;
                }
                break;
            case R.id.btn_confirm_reset_pwd:
                readInputs();
                if (validateInputs()) {
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                    // The outcome of this submission arrives in smsHandler as
                    // EVENT_SUBMIT_VERIFICATION_CODE.
                    SmsUtil.submitSmsCodeWithZone("86", phone, code);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_get_verify_code);
        setTitleText("找回密码");
        initViews();
        initData();
        setListeners();
    }

    @Override
    protected void onResume() {
        SMSSDK.registerEventHandler(smsHandler);
        super.onResume();
    }

    @Override
    protected void onStop() {
        SMSSDK.unregisterEventHandler(smsHandler);
        super.onStop();
    }
}
