/*
 * Signs a user in by phone number and password, through QQ, Weibo or WeChat via ShareSDK, or as a
 * guest. Every server login ends in loginResponseHandler, which on success stores the returned
 * User in AppContext, opens MainActivity and closes this screen. The thirdPartyLogin flag is set
 * just before each request and read in that handler, so only password logins copy the typed
 * credentials into the tb_user table. Password login reads the device id, so on Android M and
 * later it first needs READ_PHONE_STATE. That permission is handled by two dialogs, the runtime
 * request (code 15) and the app settings screen (code 16).
 */
package com.bz.lingchu.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.bean.User;
import com.bz.lingchu.util.DatabaseHelper;
import com.bz.lingchu.util.UiUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, UiUtil.ResultCallback{

    /**
     * One handler serves password and third-party logins alike, so it relies on thirdPartyLogin to
     * tell them apart. A "success" status leads to navigation and credential storage; any other
     * status shows the server's "msg" text.
     */
    private final AsyncHttpResponseHandler loginResponseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] data) {
            // The body is decoded with the platform default charset before being parsed as JSON.
            String resultInfo = new String(data);
            Log.i("登录情况", resultInfo);
            try {
                JSONObject reader = new JSONObject(resultInfo);

                // A missing "status" or "msg" key throws JSONException, which lands in the catch
                // below and shows the data-format toast.
                if (reader.getString("status").equals("success")) {
                    progressDialog.dismiss();
                    // saveUserInfo runs before MainActivity is started. A missing user field
                    // throws here and skips navigation and credential storage, but the dialog has
                    // already been dismissed.
                    saveUserInfo(reader.getJSONObject("result"));

                    Intent mainIntent = new Intent();
                    mainIntent.setClass(LoginActivity.this, MainActivity.class);
                    startActivity(mainIntent);

                    // Keeps tb_user to one row for password logins. Zero rows leads to an insert
                    // and exactly one row leads to an update of that row. Two or more rows, or any
                    // third-party login, writes nothing.
                    database = dbHelper.getWritableDatabase();
                    Cursor c = dbHelper.queryTable(database, "tb_user");
                    ContentValues cv = new ContentValues();
                    // For example, a first password login on a fresh install finds count 0 and
                    // inserts the typed phone number and password.
                    if(!thirdPartyLogin && c.getCount() == 0){
                        cv.put("userName", usernameEdit.getText().toString());
                        cv.put("userPwd", passwordEdit.getText().toString());
                        database.insert("tb_user", null, cv);
                    }else if(!thirdPartyLogin && c.getCount() == 1){
                        c.moveToFirst();
                        // The update targets the existing row by its _id, so the row's identity is
                        // kept across logins.
                        String id = c.getString(c.getColumnIndex("_id"));
                        cv.put("userName", usernameEdit.getText().toString());
                        cv.put("userPwd", passwordEdit.getText().toString());
                        String[] whereArgs = { id };
                        database.update("tb_user", cv, "_id=?", whereArgs);
                    }
                    // Cursor and database are both closed before finish, so nothing stays open
                    // after the screen goes away.
                    c.close();
                    database.close();
                    // Finishing removes the login screen from the back stack, so Back from
                    // MainActivity does not return here.
                    finish();
                } else {
                    // On a rejected login the screen stays open and the typed input is kept, so
                    // the user can correct it and tap again.
                    progressDialog.hide();
                    UiUtil.showToast(LoginActivity.this, reader.getString("msg"));
                }
            } catch (JSONException e) {
                progressDialog.hide();
                UiUtil.showToastRes(LoginActivity.this,
                        R.string.abnormal_data_format);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
            // Transport or HTTP failures get only a generic toast; the status code and body are
            // not examined.
            progressDialog.hide();
            UiUtil.showToastRes(LoginActivity.this, R.string.access_server_failed);
        }
    };

    /**
     * login() sets this to false, and each platform icon sets it to true before authorizing.
     * onSuccess reads it to decide whether to persist the edit-text contents.
     */
    private boolean thirdPartyLogin;

    private EditText usernameEdit;
    private EditText passwordEdit;
    private TextView registerText;
    private TextView forgetPswText;
    private Button loginButton;
    private Button touristButton;
    private ImageView qqLoginIcon;
    private ImageView weiboLoginIcon;
    private ImageView wechatLoginIcon;
    
    /**
     * Created once in initViews and reused for every login attempt and every platform
     * authorization.
     */
    private MaterialDialog progressDialog;
    private AlertDialog permissionAlert;

    /**
     * Only index 0 is checked or passed on by the permission code below.
     */
    private String[] phonePermissions = {Manifest.permission.READ_PHONE_STATE};
    /**
     * Opened and closed inside onSuccess only; never held between logins.
     */
    private SQLiteDatabase database;

    final DatabaseHelper dbHelper = new DatabaseHelper(this,null);

    /**
     * Bound to the thread that builds the activity, the UI thread. The platform listeners post
     * what codes here instead of touching views directly. Every message dismisses the progress
     * dialog. Codes 0, 1 and 2 also toast a platform-specific failure, while 3, sent on cancel,
     * only dismisses.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(progressDialog != null)
                progressDialog.dismiss();
            switch (msg.what) {
                case 0://qq
                    Toast.makeText(LoginActivity.this, getString(R.string.qq_oath_fail), Toast.LENGTH_SHORT).show();
                    break;
                case 1://weibo
                    Toast.makeText(LoginActivity.this, getString(R.string.weibo_oath_fail), Toast.LENGTH_SHORT).show();
                    break;
                case 2://wechat
                    Toast.makeText(LoginActivity.this, getString(R.string.wechat_oath_fail), Toast.LENGTH_SHORT).show();
                    break;
            }
        };
    };

    /**
     * Explains why the permission is needed before the system prompt appears. "Cancel" does
     * nothing, so the login stays unsent until the user taps the login button again.
     */
    private void showPhoneStatePermissionDialog() {

        new AlertDialog.Builder(this)
        .setTitle("手机权限")
        .setMessage("此应用需要启动读取手机系统版本；\n否则，您将无法正常使用零厨")
        .setPositiveButton("立即开启",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {

                        requestPhonePermission();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setCancelable(false).show();
    }

    /**
     * Request code 15 is the one matched in onRequestPermissionsResult.
     */
    private void requestPhonePermission() {

        ActivityCompat.requestPermissions(this,  phonePermissions, 15);
    }

    /**
     * Shown when the permission is still missing after settings or was denied without a rationale.
     * It is kept in permissionAlert so onActivityResult can close it once the permission is
     * granted.
     */
    private void showPermissionDeniedDialog() {

        permissionAlert = new AlertDialog.Builder(this)
        .setTitle("存储权限不可用")
        .setMessage("请在-应用设置-权限-中，允许零厨使用权限")
        .setPositiveButton("立即开启",
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                    int which) {

                // 启动Appliction Info界面
                openAppSettings();

            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).
        setCancelable(false)
        .show();
    }

    /**
     * Opens this app's own details page, because the package name comes from getPackageName().
     * Code 16 makes onActivityResult recheck the permission on return.
     */
    private void openAppSettings() {

        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        Uri uri = Uri.fromParts("package", getPackageName(), null);

        i.setData(uri);
        startActivityForResult(i, 16);
    }

    /**
     * Called from onCreate after the layout is set, so every id looked up here must exist in
     * activity_login. All clickable views share this activity as their listener.
     */
    public void initViews() {
        // Both calls keep the up arrow hidden, since this is an entry screen.
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        
        progressDialog = UiUtil.createProgressDialog(this, "正在登录...");

        usernameEdit = (EditText) this.findViewById(R.id.login_et_username);
        passwordEdit = (EditText) this.findViewById(R.id.login_et_password);
        registerText = (TextView) this.findViewById(R.id.login_tv_register);
        forgetPswText = (TextView) this.findViewById(R.id.tv_forget_psw);
        loginButton = (Button) this.findViewById(R.id.login_btn_login);
        touristButton = (Button) this.findViewById(R.id.login_btn_tourists);
        qqLoginIcon = (ImageView) findViewById(R.id.iv_qq_login);
        weiboLoginIcon = (ImageView) findViewById(R.id.iv_weibo_login);
        wechatLoginIcon = (ImageView) findViewById(R.id.iv_wechat_login);
        
        registerText.setOnClickListener(this);
        forgetPswText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        touristButton.setOnClickListener(this);
        qqLoginIcon.setOnClickListener(this);
        weiboLoginIcon.setOnClickListener(this);
        wechatLoginIcon.setOnClickListener(this);
        
    }

    /**
     * Required by UiUtil.ResultCallback; results are ignored here.
     */
    @Override
    public void onResult(String tag) {
    }

    /**
     * Every key is read with getInt or getString, so a missing or mistyped field throws
     * JSONException to the caller and AppContext keeps its previous user. On success the new User
     * replaces whatever AppContext held.
     */
    public void saveUserInfo(JSONObject userInfo) throws JSONException {

        User userInfoTemp = new User();
        userInfoTemp.setId(userInfo.getInt("id"));
        userInfoTemp.setBirthdate(userInfo.getString("birthdate"));
        userInfoTemp.setGender((userInfo.getString("gender")));
        userInfoTemp.setPhone(userInfo.getString("phone"));
        userInfoTemp.setPoints(userInfo.getInt("points"));
        userInfoTemp.setPortraitDir(userInfo.getString("portraitDir"));
        userInfoTemp.setRegisterTime(userInfo.getString("registerTime"));
        userInfoTemp.setReviewStatus(userInfo.getInt("reviewStatus"));
        userInfoTemp.setRoleId(userInfo.getInt("roleId"));
        userInfoTemp.setRoleName(userInfo.getString("roleName"));
        userInfoTemp.setUserLevel(userInfo.getString("userLevel"));
        userInfoTemp.setUserName(userInfo.getString("userName"));
        userInfoTemp.setWorkAddress(userInfo.getString("workAddress"));
        userInfoTemp.setWorkCompany(userInfo.getString("workCompany"));
        userInfoTemp.setWorkYears(userInfo.getInt("workYears"));
        userInfoTemp.setCookNums(userInfo.getInt("cookNums"));
        userInfoTemp.setConcernedNums(userInfo.getInt("concernedNums"));
        userInfoTemp.setFansNums(userInfo.getInt("fansNums"));
        
        AppContext.getInstance().setUser(userInfoTemp);
    }

    /**
     * Marks the attempt as a password login before sending. The TelephonyManager device id needs
     * READ_PHONE_STATE, which is why onClick checks the permission first. Any exception is printed
     * and no request is sent.
     */
    public void login() {
        try {
            thirdPartyLogin = false;
            CookbookApi.userLogin(usernameEdit.getText().toString(), passwordEdit.getText().toString(), ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(), loginResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the validation text, where an empty result means both fields are filled. For example,
     * both empty gives "手机号、密码不能为空" and only the password empty gives "密码不能为空". The separator is
     * added only when the phone label is already present.
     */
    public String getEmptyInputMessage() {
        String msg = "";

        if (usernameEdit.getText().toString().equals(""))
            msg = (msg + "手机号");
        if (passwordEdit.getText().toString().equals("")) {
            if (!msg.equals(""))
                msg = (msg + "、");
            msg = (msg + "密码");
        }
        if (!msg.equals("")) {
            msg = (msg + "不能为空");
        }

        return msg;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the return from the settings page, and only where runtime permissions
        // exist.
        if (requestCode == 16 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int permission = ContextCompat.checkSelfPermission(this,
                    phonePermissions[0]);
            // Still not granted, so the settings prompt is shown again and the user is led back
            // there.
            if (permission != PackageManager.PERMISSION_GRANTED) {// 没有获得权限

                showPermissionDeniedDialog();
            } else {
                // A denied-permission dialog may still be on screen from earlier; it is closed
                // once the grant is confirmed.
                if (null != permissionAlert && permissionAlert.isShowing()) {
                    permissionAlert.dismiss();
                }
                Toast.makeText(this, "权限获取成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * One listener handles every clickable view. The shared intent is filled only by the register
     * and guest cases.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.login_btn_login:// 登陆
                // The empty-input check runs again in the else branch just to get the text for the
                // toast.
                if (getEmptyInputMessage().equals("")) {

                    // Below M the permission is granted at install time, so the request goes
                    // straight out.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        int permission = ContextCompat.checkSelfPermission(
                                this, phonePermissions[0]);

                        if (permission != PackageManager.PERMISSION_GRANTED) {// 没有获得权限

                            showPhoneStatePermissionDialog();
                            // Leaving here skips the progress dialog and the request; after
                            // granting, the user must tap login again.
                            break;

                        } else {
                            progressDialog.show();
                            login();
                        }
                    } else {

                        progressDialog.show();
                        login();

                    }
                } else {
                    UiUtil.showToast(this, getEmptyInputMessage());
                }

                break;

            case R.id.login_tv_register://注册
                intent.setClass(this, RegisterActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_forget_psw:
                Intent findPwdIntent = new Intent(this, FindPwdActivity.class);
                startActivity(findPwdIntent);
                break;
            // Guest mode makes no server call and stores a User whose id is -1 in AppContext. The
            // login screen finishes like a normal sign-in.
            case R.id.login_btn_tourists://游客
                intent.setClass(this, MainActivity.class);
                //保存游客信息
                User userInfoTemp = new User();
                userInfoTemp.setId(-1);
                AppContext.getInstance().setUser(userInfoTemp);
                startActivity(intent);
                finish();
                break;
                
            case R.id.iv_qq_login:
                thirdPartyLogin = true;
                // ShareSDK must have been initialized in onCreate before this lookup. A null
                // platform makes the tap do nothing.
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                if (qq != null) {
                    // Clears any cached authorization, so every tap goes through authorization
                    // again.
                    qq.removeAccount(true);
                    qq.SSOSetting(false); // true表示不使用SSO方式授权
                     if(progressDialog != null)
                         progressDialog.show();

                    // onError posts 0 for the QQ failure toast. onComplete logs the reply and,
                    // only for ACTION_USER_INFOR, sends the user name, the tag "tencentQQ" and the
                    // user id to the server. The server reply goes to the shared
                    // loginResponseHandler.
                    qq.setPlatformActionListener(new PlatformActionListener() {

                        @Override
                        public void onError(Platform platform, int action,
                                Throwable t) {
                            t.printStackTrace();
                            messageHandler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onComplete(Platform platform, int action,
                                HashMap<String, Object> res) {
                            Log.i("回复内容大小", res.size() + "");
                            for (String key : res.keySet()) {
                                Log.i("回复内容详细", "键：" + key + "  值：" + res.get(key));
                            }

                            if (action == Platform.ACTION_USER_INFOR) {// 输出用户信息

                                PlatformDb platDB = platform.getDb();
                                // 通过DB获取各种数据
                                platDB.getUserIcon();
                                platDB.getUserId();
                                platDB.getUserName();
                                Log.i("用户信息", "icon： " + platDB.getUserIcon());
                                Log.i("用户信息", "userid： " + platDB.getUserId());
                                Log.i("用户信息", "userid： " + platDB.get("openId"));
                                Log.i("用户信息", "username： " + platDB.getUserName());

                                try {
                                    CookbookApi.loginByThird(
                                            platDB.getUserName(), "tencentQQ",
                                            platDB.getUserId(),

                                            loginResponseHandler);
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onCancel(Platform platform, int action) {
                            // Code 3 has no case in messageHandler, so cancelling only dismisses
                            // the progress dialog.
                            messageHandler.sendEmptyMessage(3);
                        }
                    });
                    
                    // The outcome arrives in the listener above, which must be set before this
                    // call.
                    qq.showUser(null);// 授权并获取用户信息

                }
                break;

            // Same flow as QQ, except failures post 1 and the server receives the tag "sinaWeibo"
            // with the Weibo user id.
            case R.id.iv_weibo_login:
                thirdPartyLogin = true;
                Platform wb = ShareSDK.getPlatform(SinaWeibo.NAME);
                if (wb != null) {
                    wb.removeAccount(true);
                    wb.SSOSetting(false); // true表示不使用SSO方式授权
                    Log.i("回复内容大小", "aa");
                     if(progressDialog != null)
                         progressDialog.show();

                    wb.setPlatformActionListener(new PlatformActionListener() {

                        @Override
                        public void onError(Platform platform, int action,
                                Throwable t) {
                            t.printStackTrace();
                            messageHandler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onComplete(Platform platform, int action,
                                HashMap<String, Object> res) {
                            Log.i("回复内容大小", res.size() + "");
                            for (String key : res.keySet()) {
                                Log.i("回复内容详细", "键：" + key + "  值：" + res.get(key));
                            }

                            if (action == Platform.ACTION_USER_INFOR) {// 输出用户信息

                                PlatformDb platDB = platform.getDb();
                                // 通过DB获取各种数据
                                platDB.getUserIcon();
                                platDB.getUserId();
                                platDB.getUserName();
                                Log.i("用户信息", "icon： " + platDB.getUserIcon());
                                Log.i("用户信息", "userid： " + platDB.getUserId());
                                Log.i("用户信息", "username： " + platDB.getUserName());

                                try {
                                    CookbookApi.loginByThird(
                                            platDB.getUserName(), "sinaWeibo",
                                            platDB.getUserId(),

                                            loginResponseHandler);
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onCancel(Platform platform, int action) {
                            // Cancel posts 3 here as well, so the dialog closes without a toast.
                            messageHandler.sendEmptyMessage(3);
                        }
                    });
                    wb.showUser(null);// 授权并获取用户信息

                }
                break;

            // Same flow as QQ, except failures post 2. The identifier sent is the stored "unionid"
            // value rather than getUserId.
            case R.id.iv_wechat_login:
                thirdPartyLogin = true;
                Platform wc = ShareSDK.getPlatform(Wechat.NAME);
                if (wc != null) {
                     wc.removeAccount(true);
                    wc.SSOSetting(false); // true表示不使用SSO方式授权
                    Log.i("回复内容大小", "aa");
                    if(progressDialog != null)
                        progressDialog.show();

                    wc.setPlatformActionListener(new PlatformActionListener() {

                        @Override
                        public void onError(Platform platform, int action,
                                Throwable t) {
                            Log.i("显示错误", t+"");
                            Log.i("错误代码", action+"");
                            Log.i("错误代码", t+"");
                            t.printStackTrace();
                            messageHandler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onComplete(Platform platform, int action,
                                HashMap<String, Object> res) {
                            for (String key : res.keySet()) {
                                Log.i("回复内容详细", "键：" + key + "  值：" + res.get(key));
                            }

                            if (action == Platform.ACTION_USER_INFOR) {// 输出用户信息

                                PlatformDb platDB = platform.getDb();
                                // 通过DB获取各种数据

                                platDB.getUserIcon();
                                platDB.getUserId();
                                platDB.getUserName();
                                Log.i("用户信息", "icon： " + platDB.getUserIcon());
                                Log.i("用户信息", "userid： " + platDB.get("unionid"));
                                Log.i("用户信息", "userid： " + platDB.getExpiresIn());
                                Log.i("用户信息", "username： " + platDB.getUserName());

                                try {
                                    // The tag "tencentWechat" and the "unionid" value identify the
                                    // account to the server; the user name is sent as well.
                                    CookbookApi.loginByThird(
                                            platDB.getUserName(), "tencentWechat",
                                            platDB.get("unionid"),

                                            loginResponseHandler);
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onCancel(Platform platform, int action) {
                            Log.i("取消授权", action+"");
                            // Cancel only dismisses the dialog, as with the other platforms.
                            messageHandler.sendEmptyMessage(3);
                        }
                    });
                    wc.showUser(null);// 授权并获取用户信息

                }
                break;

        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before initViews so its findViewById calls resolve. ShareSDK is
        // initialized before any icon tap looks up a platform.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_login);
        setTitleText("登录");
        ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY"); 
        initViews();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Only request 15 is handled. An empty grantResults array, which occurs when the request
        // is interrupted, is ignored.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 15 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) {

            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                // No rationale after a denial means the user chose not to be asked again, so only
                // the settings route is left and that dialog is shown. If a rationale is still
                // allowed, nothing is shown, and the next login tap offers the explanation dialog
                // again.
                if (!shouldShowRequestPermissionRationale(permissions[0])) {

                    showPermissionDeniedDialog();
                }
            } else {

                // A grant does not start the login itself; the user taps the login button again.
                Toast.makeText(this, "权限获取成功",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
