/*
 * Lets a user enter a phone number, validates it, and asks the SMS service to send a verification
 * code for zone "86". The SMSSDK reports the outcome to smsHandler, which forwards a message code
 * to messageHandler. That handler, bound to the main thread, dismisses the progress dialog and
 * then either opens GetVerifyCodeActivity with the phone or shows an error toast. smsHandler is
 * registered in onResume and unregistered in onStop, so results are received only between those
 * two calls.
 */
package com.bz.lingchu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bz.lingchu.R;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.util.SmsUtil;
import com.bz.lingchu.util.UiUtil;

public class FindPwdActivity extends BaseActivity {
    private AppCompatEditText phoneInput;
    private TextView phoneHint;
    private Button submitButton;
    private MaterialDialog progressDialog;
    private String phone;
    /**
     * Digits only, at most 20; the empty case is rejected before this test runs, so in effect 1 to
     * 20 digits are accepted, while "138abc" fails.
     */
    private final String phoneRegex = "^[0-9]{0,20}$";

    private void initViews() {
        phoneInput = (AppCompatEditText) findViewById(R.id.et_user_phone);
        phoneHint = (TextView) findViewById(R.id.tv_phone_hint);
        submitButton = (Button) findViewById(R.id.btn_modify_pwd);
    }

    private void initProgressDialog() {
        progressDialog = UiUtil.createProgressDialog(FindPwdActivity.this, getString(R.string.code_tips));
        // The hint starts invisible, keeping its space in the layout, and is shown only when
        // validation fails.
        phoneHint.setVisibility(View.INVISIBLE);
    }

    private void setListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Kept in a field because messageHandler later passes it to GetVerifyCodeActivity.
                phone = phoneInput.getText().toString();
                if (phone.length() == 0) {
                    phoneHint.setVisibility(View.VISIBLE);
                    phoneHint.setText(getString(R.string.input_phone_tips_2));
                } else if (!phone.matches(phoneRegex)) {
                    phoneHint.setVisibility(View.VISIBLE);
                    phoneHint.setText(getString(R.string.input_phone_tips_3));
                } else {
                    phoneHint.setVisibility(View.INVISIBLE);
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                    SmsUtil.requestSmsCode(phone, "86");
                }
            }
        });
    }

    /**
     * Turns the SDK's get-code result into message 0 (sent) or 1 (failed); every other event is
     * ignored.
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
            }
        }
    };

    /**
     * Created without arguments while the activity is constructed on the main thread, so
     * handleMessage runs there whichever thread calls afterEvent.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent(FindPwdActivity.this, GetVerifyCodeActivity.class);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                    break;
                case 1:
                    Toast.makeText(FindPwdActivity.this, getString(R.string.get_code_error), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.get_v_code));
        setContentLayout(R.layout.activity_find_pwd);
        initViews();
        initProgressDialog();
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
