/*
 * Binds a phone number to the logged-in user in two stages: the SMS SDK first checks the code the
 * user typed, and only when that check succeeds is the bind request sent to the server.
 * smsEventHandler turns SDK callbacks into message codes that uiHandler handles. uiHandler also
 * drives the resend countdown through message 5, using the countdown and canGetCode fields.
 * onClick rereads every input into the phone, vCode, pwd and pwdAgain fields before acting, and
 * bindPhone and bindHandler later use those fields. The SDK handler is registered in onResume and
 * removed in onStop.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.thread.VerifyCodeCountdown;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.bean.User;
import com.bz.lingchu.util.SmsUtil;
import com.bz.lingchu.util.UiUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener{
    
    /** 手机号码 **/
    private EditText phoneInput;
    /** 验证码 **/
    private EditText vCodeInput;
    /** 获得验证码 **/
    private TextView getCodeView;
    /** 新密码 **/
    private EditText pwdInput;
    /** 重复输入密码 **/
    private EditText pwdAgainInput;
    /** 绑定 **/
    private Button bindButton;
    /** 密码区 **/
    private LinearLayout pwdArea;
    
    /**
     * Snapshots of the input fields, taken by readInputs on each click; bindPhone and bindHandler
     * read them after the SMS check completes, so they hold the values from the last click rather
     * than the current text.
     */
    private String phone;
    private String vCode;
    private String pwd;
    private String pwdAgain;
    
    private MaterialDialog waitDialog;
    
    private Intent intent;
    /**
     * Phone already bound, from the launching Intent's "phone" extra; empty means none is bound,
     * and null means the extra was absent.
     */
    private String boundPhone;
    
    //是否能发起获取短信验证码
    private boolean canGetCode;
    //获取短信验证码计时线程
    private VerifyCodeCountdown countdownThread;
    
    /**
     * Allows 0 to 20 digits, but validateInput rejects an empty phone first, so in practice 1 to
     * 20.
     */
    private final String phoneRegex = "^[0-9]{0,20}$";
    /**
     * Letters and digits only, 5 to 20 characters.
     */
    private final String pwdRegex = "^[a-zA-Z0-9]{5,20}$";
    /**
     * Up to 4 digits; an empty code is rejected before this pattern is tested.
     */
    private final String vCodeRegex = "^[0-9]{0,4}$";
    
    //倒计时
    private String countdown = "60";

    //绑定的回调
    private final AsyncHttpResponseHandler bindHandler = new AsyncHttpResponseHandler() {
        
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            
            // Binding succeeds only when "status" is "success"; any other status shows the
            // server's "msg" text, and a body that is not valid JSON or lacks these keys falls
            // into the catch.
            String resultStr = new String(bytes);
            Log.i("登录情况", resultStr);
            try {
                // 解析成Json
                JSONObject resultJo = new JSONObject(resultStr);
                String status = resultJo.getString("status");
                if (status.equals("success")) {//绑定成功
                    
                    waitDialog.hide();
                    Toast.makeText(BindPhoneActivity.this, getString(R.string.bind_phone_success), Toast.LENGTH_SHORT).show();
                    
                    // The cached user is changed in place, so other screens that read AppContext
                    // see the new phone without a reload.
                    User cacheUser = AppContext.getInstance().getUser();
                    cacheUser.setPhone(phone);
                    
                    finish();
                }
                else {
                    waitDialog.hide();
                    //弹出server端返回的错误信息
                    UiUtil.showToast(BindPhoneActivity.this, resultJo.getString("msg"));
                }
            } catch (JSONException e) {
                waitDialog.hide();
                UiUtil.showToastRes(BindPhoneActivity.this, R.string.abnormal_data_format);
            }
        }
        
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
            waitDialog.hide();
            UiUtil.showToastRes(BindPhoneActivity.this, R.string.access_server_failed);
        }
    };

    /**
     * Maps SDK events to uiHandler message codes: 0 or 1 for requesting a code, 3 or 4 for
     * submitting one; other events are ignored. All UI work is left to uiHandler, which uses the
     * main looper because it is created while the activity is constructed.
     */
    private EventHandler smsEventHandler = new EventHandler(){
        @Override
        public void afterEvent(int event, int result, Object data) {
            super.afterEvent(event, result, data);
            switch (event) {
                case SMSSDK.EVENT_GET_VERIFICATION_CODE://获取验证码
                    if(result == SMSSDK.RESULT_COMPLETE){
                        //获得验证码成功
                        uiHandler.sendEmptyMessage(0);
                    }else {
                        //获得验证码失败
                        uiHandler.sendEmptyMessage(1);
                    }
                    break;
                case SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE://提交验证码
                    if(result == SMSSDK.RESULT_COMPLETE){
                        //提交验证码成功,后续操作
                        uiHandler.sendEmptyMessage(3);
                    }else {
                        //验证码错误,提示人工录入
                        uiHandler.sendEmptyMessage(4);
                        Log.i("VERIFICATION_CODE", "faile");
                    }
                    break;
            }
        }
    };

    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {

            // Runs for every message, countdown ticks included, before the switch.
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
            switch (msg.what) {
                case 0://获得验证码成功
                    break;
                case 1://获得验证码失败
                    Toast.makeText(BindPhoneActivity.this, getString(R.string.get_code_error),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 3://提交验证码成功
                    // Only a code the SDK has confirmed leads to the server bind call.
                    bindPhone();
                    break;
                case 4://提交验证码失败
                    Toast.makeText(BindPhoneActivity.this, getString(R.string.reset_code_6),
                            Toast.LENGTH_SHORT).show();
                    break;
                // Countdown tick, with the seconds left held as a string. Starting from "60", the
                // first tick shows "59s" and stores "59". The tick that finds "1" shows "0s", and
                // the next one, finding "0", restores the label, resets to "60" and allows a new
                // request.
                case 5://VERIFY_CODE_COUNTDOWN
                    if(countdown.equals("0")){
                        getCodeView.setText(getString(R.string.get_v_code));
                        canGetCode = true;
                        countdown = "60";
                    }else{
                        getCodeView.setText((Integer.parseInt(countdown)-1) + "s");
                        countdown = (Integer.parseInt(countdown)-1)+"";
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_bind_phone);
        setTitleText(getString(R.string.bind_phone));
        
        initViews();
        initData();
        setListeners();
    }

    private void initViews(){
        //手机号码
        phoneInput = (EditText) findViewById(R.id.et_user_phone);
        //验证码
        vCodeInput = (EditText) findViewById(R.id.et_input_v_code);
        //获得验证码
        getCodeView = (TextView) findViewById(R.id.tv_getVCode);
        //新密码
        pwdInput = (EditText)findViewById(R.id.et_input_pwd);
        //重复输入密码
        pwdAgainInput = (EditText)findViewById(R.id.et_input_pwd_again);
        //绑定
        bindButton = (Button) findViewById(R.id.btn_bind_phone);
        //密码区
        pwdArea = (LinearLayout)findViewById(R.id.ll_pwd_area);
    }
    
    private void initData(){
        
        intent = getIntent();
        // Without the "phone" extra, boundPhone stays null and the password area keeps the
        // visibility set in the layout.
        if(intent.getStringExtra("phone") != null){
            boundPhone = intent.getStringExtra("phone");
            // With no bound phone the user must also set a password, so the password fields are
            // shown and validateInput checks them.
            if(boundPhone.length() == 0){//尚未绑定手机号
                //显示密码区
                pwdArea.setVisibility(View.VISIBLE);
            }else{
                phoneInput.setText(boundPhone);
                //不显示密码区
                pwdArea.setVisibility(View.GONE);
            }
        }
        
        //初始可以获得验证码
        canGetCode = true;
        waitDialog = UiUtil.createProgressDialog(this, getString(R.string.wait_please));//等待框实例化
        getCodeView.setText(getString(R.string.get_v_code));
    }
    
    private void setListeners(){
        getCodeView.setOnClickListener(this);
        bindButton.setOnClickListener(this);
    }
    

    /**
     * Reads all four fields, including password fields that may be hidden, so validateInput can
     * test whichever ones apply.
     */
    private void readInputs(){
        //读取用户输入
        phone = phoneInput.getText().toString();
        vCode = vCodeInput.getText().toString();
        pwd = pwdInput.getText().toString();
        pwdAgain = pwdAgainInput.getText().toString();
    }
    
    /**
     * Checks the rules in order and toasts only the first failure: phone non-empty, different from
     * boundPhone and digits only, then code non-empty and at most 4 digits. Password rules apply
     * only while pwdArea is visible. Returns true only when every check that applies passes.
     */
    private boolean validateInput(){
        if(phone.length() == 0){
            Toast.makeText(this, getString(R.string.input_bind_phone), Toast.LENGTH_SHORT).show();
        }else if(phone.equals(boundPhone)){
            Toast.makeText(this, getString(R.string.already_bind), Toast.LENGTH_SHORT).show();
        }else if(!phone.matches(phoneRegex)){
            Toast.makeText(this, getString(R.string.input_phone_tips_3), Toast.LENGTH_SHORT).show();
        }else if(vCode.length() == 0){
            Toast.makeText(this, getString(R.string.reset_code_tips), Toast.LENGTH_SHORT).show();
        }else if(!vCode.matches(vCodeRegex)){
            Toast.makeText(this, getString(R.string.reset_code_tips_1), Toast.LENGTH_SHORT).show();
        }
        //验证密码区
        else if(pwdArea.getVisibility() == View.VISIBLE){
            if(pwd.length() == 0){
                Toast.makeText(this, getString(R.string.input_pwd), Toast.LENGTH_SHORT).show();
            }else if(!pwd.matches(pwdRegex)){
                Toast.makeText(this, getString(R.string.reset_code_tips_3), Toast.LENGTH_SHORT).show();
            }else if(pwdAgain.length() == 0){
                Toast.makeText(this, getString(R.string.input_pwd_again), Toast.LENGTH_SHORT).show();
            }else if(!pwdAgain.equals(pwd)){
                Toast.makeText(this, getString(R.string.pwd_unmatch), Toast.LENGTH_SHORT).show();
            }else{
                return true;
            }
        }
        else{
            return true;
        }
        return false;
    }
    
    /**
     * 绑定
     */
    private void bindPhone(){
        try {
            // pwdAgain is sent as the password; validateInput guarantees it equals pwd only when
            // the password area is visible. Any exception is only printed.
            CookbookApi.modifyPhone(phone, AppContext.getInstance().getUser().getId(), pwdAgain, bindHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        //每次点击先读取页面输入情况
        readInputs();
        switch (v.getId()) {
            case R.id.tv_getVCode:
                // canGetCode blocks repeat requests until the countdown reaches zero; each request
                // starts a new VerifyCodeCountdown that is given uiHandler.
                if(canGetCode){
                    //发起获取验证码的请求
                    SmsUtil.requestSmsCode(phone, "86");
                    //发起计时器
                    countdownThread = new VerifyCodeCountdown(uiHandler);
                    countdownThread.start();
                    //等待验证码期间不可更新
                    canGetCode = false;
                }
                break;
            case R.id.btn_bind_phone://点击绑定按钮
                // Nothing is sent to the server here: the code goes to the SMS SDK first, and
                // bindPhone runs only when smsEventHandler reports success through message 3.
                if(validateInput()){
                    if (waitDialog != null) {
                        waitDialog.show();
                    }
                    //发起提交验证码的请求
                    SmsUtil.submitSmsCodeWithZone("86", phone, vCode);
                }
                break;
            default:
                break;
        }
        
    }
    
    @Override
    protected void onResume() {
        // Registering in onResume and unregistering in onStop ties SDK results to the time the
        // screen is shown; results that arrive while stopped do not reach this handler.
        SMSSDK.registerEventHandler(smsEventHandler);
        super.onResume();
    }
    
    @Override
    protected void onStop() {
        SMSSDK.unregisterEventHandler(smsEventHandler);
        super.onStop();
    }

}
