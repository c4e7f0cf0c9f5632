/*
 * Shows the cached user's profile, lets the user edit fields through dialogs and pick a new
 * avatar, and sends only the changed fields plus any avatar file to the server; it can also log
 * the user out. onCreate calls initViews and then showUserInfo, and every tap is routed through
 * onClick. An avatar pick runs pickAvatar, then showImageSourceDialog, which starts the gallery
 * (request 3) or the camera (request 1); onActivityResult then sends the image to a crop activity
 * (request 2) and saves the crop result to avatarPath. Saving calls submitChanges, whose response
 * is handled by saveResponseHandler. The isStoragePermission flag is shared state that tells the
 * permission dialogs, request code 15 and settings code 16 which permission they concern.
 */
package com.bz.lingchu.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.bean.User;
import com.bz.lingchu.util.DatabaseHelper;
import com.bz.lingchu.util.ImageFileUtil;
import com.bz.lingchu.util.SysApplication;
import com.bz.lingchu.util.UiUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息页面
 */

public class UserInfoActivity extends BaseActivity implements
		View.OnClickListener,UiUtil.ResultCallback {
	/**
	 * Read once in initViews from AppContext; showUserInfo and onResume display it, while
	 * submitChanges and saveUserFromJson work with AppContext directly instead.
	 */
	private User user;
	
	
	/**
	 * Holds only the settings dialog, so that returning from app settings with the permission
	 * granted can dismiss it.
	 */
	private AlertDialog permissionDialog;
	private TextView usernameView, phoneView, genderView, birthdayView,workYearsView,workView,addressView,reviewView;
	private ImageView rightIcon,avatarView;
	private MaterialDialog progressDialog;

	/**
	 * Input to the crop step: for the camera, the file the camera is told to write; for the
	 * gallery, the URI it returned.
	 */
	protected Uri photoUri = null;
	/**
	 * Empty until a crop result has been saved; a non-empty value makes the save button upload
	 * that file.
	 */
	private String avatarPath = "";
	/**
	 * Rebuilt on each save click, so it holds at most the one avatar file.
	 */
	private ArrayList<File> imageFiles = new ArrayList<File>();
	
	// 注销时用于清空用户表
	private SQLiteDatabase database;
	final DatabaseHelper dbHelper = new DatabaseHelper(this, null);
	// 用户点击事件的控制组件，在initViews中实例化
	private RelativeLayout avatarLayout, modifyPwdLayout,usernameLayout,
	phoneLayout, sexLayout,birthdayLayout,workYearsLayout,workLayout,addressLayout,reviewLayout;
	private Button saveButton, exitButton;

	// 权限相关
	private String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private String[] cameraPermissions = {Manifest.permission.CAMERA};
	/**
	 * True while the storage permission is being handled (set in pickAvatar on 6.0+), false once
	 * the camera button is pressed; dialog texts and the permission requested depend on it.
	 */
	private boolean isStoragePermission = false;
	
	/**
	 * 保存Bitmap裁剪图片并返回裁剪后提取的File对象
	 * @param bmp	Bitmap来源
	 * @param name	文件名
	 * @param dirPath	保存目录
	 * @return	File对象
	 */
	private File saveBitmap(Bitmap bmp,String name,String dirPath) {
		// The file is dirPath/name.JPEG at JPEG quality 100; on an I/O error the stack trace is
		// printed and the same File is still returned, whether or not it was written.
		File file = new File(dirPath, name+".JPEG");
		try {
			BufferedOutputStream outStream = new BufferedOutputStream(
					new FileOutputStream(file));
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
	/**
	 * 向页面显示用户信息
	 */
	private void showUserInfo(){
		usernameView.setText(user.getUserName());
		phoneView.setText(user.getPhone());
		genderView.setText(user.getGender());
		birthdayView.setText(user.getBirthdate());
		// A work-years value of -1 is shown as an empty field, e.g. -1 gives "" and 5 gives "5";
		// submitChanges compares using the same mapping.
		workYearsView.setText(user.getWorkYears()==-1?"":user.getWorkYears()+"");
		workView.setText(user.getWorkCompany());
		addressView.setText(user.getWorkAddress());
		//根据审核情况设置是否可以点击，图标是否显示
		switch (user.getReviewStatus()) {
		// Only statuses 0 and 3 make the review row clickable, since initViews does not register
		// it; statuses 1 and 2 also hide the arrow, and any other value leaves text and arrow
		// unchanged.
		case 0:
			reviewView.setText("未认证");
			reviewLayout.setOnClickListener(this);
			break;
			
		case 1:
			reviewView.setText("正在审核");
			rightIcon.setVisibility(View.INVISIBLE);
			break;
		case 2:
			reviewView.setText("已认证");
			rightIcon.setVisibility(View.INVISIBLE);
			break;
		case 3:
			reviewView.setText("认证不通过");
			reviewLayout.setOnClickListener(this);
			break;
		default:
			break;
		}
	}
	/**
	 * On 6.0+ a missing storage permission only shows the request dialog and stops here; after
	 * granting, the user must tap again, because onRequestPermissionsResult only shows a toast.
	 * Otherwise the image cache is reset and the source dialog opens.
	 */
	private void pickAvatar(){
		// 6.0权限设置问题
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Set before the check so the dialog and the request that may follow refer to storage.
			isStoragePermission = true;
			int hasStoragePermission = ContextCompat.checkSelfPermission(this,storagePermissions[0]);
			// 权限是否已经 授权 GRANTED---授权  DINIED---拒绝
            if(hasStoragePermission != PackageManager.PERMISSION_GRANTED){
            	showPermissionDialog();
            }else{//具有权限
            	if(ImageFileUtil.fileExists(""))
    				ImageFileUtil.clearCache();
    			try {
    				ImageFileUtil.createDir("");
    			} catch (IOException e1) {
    				UiUtil.showToast(this, "创建目录失败");
    			}
            	showImageSourceDialog();
            }
		}else{
			if(ImageFileUtil.fileExists(""))
				ImageFileUtil.clearCache();
			try {
				ImageFileUtil.createDir("");
			} catch (IOException e1) {
				UiUtil.showToast(this, "创建目录失败");
			}
			showImageSourceDialog();
		}
	}
	private void showPermissionDialog(){
		String message = isStoragePermission?"6.0手机版本以上需要启动存储权限权限；\n否则，您将无法正常使用示例厨房":"6.0手机版本以上需要启动相机权限；\n否则，您将无法正常使用示例厨房";
		new AlertDialog.Builder(this)
				.setTitle("手机权限")
				.setMessage(message)
				.setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//相机应用及相机两个权限，都用这个统一的请求，这里进行分离
						requestPermission();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.setCancelable(false)
				.show();
	}
	private void requestPermission(){
		if(isStoragePermission){
			// Both permissions use request code 15, the code onRequestPermissionsResult filters
			// on; which one was requested is known only from isStoragePermission.
			ActivityCompat.requestPermissions(this,storagePermissions,15);
		}else{
			ActivityCompat.requestPermissions(this,cameraPermissions,15);
		}
	}
	/**
	 * Shown when a permission was refused with no rationale to show, or is still refused after
	 * returning from settings; the reference is kept in permissionDialog.
	 */
	private void showPermissionSettingsDialog(){
		String title = "存储权限不可用";
		String message = "请在-应用设置-权限-中，允许示例厨房使用存储权限";
		if(!isStoragePermission){
			title = "相机权限不可用";
			message = "请在-应用设置-权限-中，允许示例厨房使用相机权限";
		}
		permissionDialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("立即开启", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						openAppSettings();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.setCancelable(false)
				.show();
	}
	private void openAppSettings(){
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		// Request code 16 leads onActivityResult to check the permission again; that check comes
		// after the data != null branch, so it runs only when no data intent returns.
		startActivityForResult(intent,16);
	}
	/**
	 * 设置图片获取方式
	 */
	private void showImageSourceDialog() {
		new AlertDialog.Builder(this)
		.setTitle("选择图片")
		.setPositiveButton("相册", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 3: onActivityResult takes the picked URI from the returned data and
				// sends it to cropping.
				startActivityForResult(Intent.createChooser(intent,
						"Complete action using"), 3); // 完成动作使用
			}

		}).setNegativeButton("拍照", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// From here on, permission dialogs and results refer to the camera.
				isStoragePermission = false;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					int hasCameraPermission = ContextCompat.checkSelfPermission(UserInfoActivity.this,cameraPermissions[0]);
		            if(hasCameraPermission != PackageManager.PERMISSION_GRANTED){
		            	showPermissionDialog();
		            }else{//具有权限
		            	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The photo file is named by the current time in milliseconds plus ".jpg",
						// inside the image cache directory.
						photoUri = Uri.fromFile(new File(ImageFileUtil.cacheDir,
								String.valueOf(System.currentTimeMillis()) + ".jpg"));
						intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
						try {
							intent.putExtra("return-data", true);
							// Request code 1 has no case in the data switch, so the photo is
							// cropped only when the camera returns a null data intent and a result
							// that is not cancelled, which reaches the last branch of
							// onActivityResult.
							startActivityForResult(intent, 1);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
		            }
				}else{
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					photoUri = Uri.fromFile(new File(ImageFileUtil.cacheDir,
							String.valueOf(System.currentTimeMillis()) + ".jpg"));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					try {
						intent.putExtra("return-data", true);
						startActivityForResult(intent, 1);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				
			}
		}).create().show();
	}
	public void initViews() {
		// The user is read once here. showUserInfo and onResume depend on this and on the views
		// found below, which is why onCreate must call this first.
		user = AppContext.getInstance().getUser();
		progressDialog = UiUtil.createProgressDialog(this, "正在保存...");
		
		// 准备文件目录
		if (ImageFileUtil.fileExists(""))
			ImageFileUtil.clearCache();
		try {
			ImageFileUtil.createDir("");
		} catch (IOException e1) {
			UiUtil.showToast(this, "创建目录失败");
		}
		
		//按顺序查找组件
		usernameView = (TextView) findViewById(R.id.user_info_tv_username);
		phoneView = (TextView) findViewById(R.id.user_info_tv_phone);
		genderView = (TextView) findViewById(R.id.user_info_tv_gendar);
		birthdayView = (TextView) findViewById(R.id.user_info_tv_birthday);
		workYearsView = (TextView) findViewById(R.id.user_info_tv_work_years);
		workView = (TextView) findViewById(R.id.user_info_tv_work);
		addressView = (TextView) findViewById(R.id.user_info_tv_address);
		reviewView = (TextView) findViewById(R.id.user_info_tv_review);
		avatarView = (ImageView) findViewById(R.id.user_info_iv_icon);
		
		avatarLayout = (RelativeLayout) findViewById(R.id.user_info_layout_avator);
		usernameLayout = (RelativeLayout) findViewById(R.id.user_info_layout_username);
		phoneLayout = (RelativeLayout) findViewById(R.id.user_info_layout_phone);
		sexLayout = (RelativeLayout) findViewById(R.id.user_info_layout_sex);
		birthdayLayout = (RelativeLayout) findViewById(R.id.user_info_layout_birthday);
		workYearsLayout = (RelativeLayout) findViewById(R.id.user_info_layout_work_years);
		workLayout = (RelativeLayout) findViewById(R.id.user_info_layout_work);
		addressLayout = (RelativeLayout) findViewById(R.id.user_info_layout_address);
		reviewLayout = (RelativeLayout) findViewById(R.id.user_info_layout_review);
		
		modifyPwdLayout = (RelativeLayout) findViewById(R.id.user_info_layout_modify_pwd);
		saveButton = (Button) findViewById(R.id.user_info_btn_save);
		exitButton = (Button) findViewById(R.id.user_info_btn_exit);

		//其他
		rightIcon = (ImageView) findViewById(R.id.user_info_iv_right);
		
		// 设置点击监听
		avatarView.setOnClickListener(this);
		avatarLayout.setOnClickListener(this);
		usernameLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		workYearsLayout.setOnClickListener(this);
		workLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		
		modifyPwdLayout.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);

		// 加载头像
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The portrait address is the server base path plus the user's portraitDir.
		String rawPortraitPath = "http://www.server.example:8080/app_server"+user.getPortraitDir();
		imageLoader.displayImage(rawPortraitPath, avatarView, AppContext.imageOptions);
	}

	/**
	 * Called back by the confirm dialog opened from the exit button. It clears tb_user, replaces
	 * the cached user with an empty User, starts LoginActivity, and only then calls
	 * SysApplication's exit and finish.
	 */
	@Override
	public void onResult(String result) {
		// 清空表数据
		database = dbHelper.getWritableDatabase();
		DatabaseHelper.deleteTable(database, "tb_user");
		// 还原缓存为空
		User user = new User();
		AppContext.getInstance().setUser(user);
		// 提示成功
		UiUtil.showToast(this, "注销成功");
		UiUtil.startActivityOf(this, LoginActivity.class);
		SysApplication.getInstance().exit();
		finish();
	}

	/**
	 * 更新用户信息
	 * @param jsonObject
	 * @throws JSONException
	 */
	public void saveUserFromJson(JSONObject jsonObject) throws JSONException{
		// 解析用户信息
		
		
		User user = new User();
		
		// Each key is required: a missing key makes getInt or getString throw JSONException before
		// setUser runs, so the cached user stays unchanged and the response handler shows the
		// data-format toast.
		user.setId(jsonObject.getInt("id"));
		user.setBirthdate(jsonObject.getString("birthdate"));
		user.setGender(jsonObject.getString("gender"));
		user.setPhone(jsonObject.getString("phone"));
		user.setPoints(jsonObject.getInt("points"));
		user.setPortraitDir(jsonObject.getString("portraitDir"));
		user.setRegisterTime(jsonObject.getString("registerTime"));
		user.setReviewStatus(jsonObject.getInt("reviewStatus"));
		user.setRoleName(jsonObject.getString("roleName"));
		user.setUserLevel(jsonObject.getString("userLevel"));
		user.setUserName(jsonObject.getString("userName"));
		user.setWorkAddress(jsonObject.getString("workAddress"));
		user.setWorkCompany(jsonObject.getString("workCompany"));
		user.setWorkYears(jsonObject.getInt("workYears"));
		user.setCookNums(jsonObject.getInt("cookNums"));
		user.setConcernedNums(jsonObject.getInt("concernedNums"));
		user.setFansNums(jsonObject.getInt("fansNums"));

		AppContext.getInstance().setUser(user);
	}
	/**
	 * 将修改过的个人信息提交至服务器
	 */
	public void submitChanges(){
		// updateData and dataNames grow together, one single-entry map and its key name at the
		// same index; e.g. changing only the gender from 男 to 女 gives [{gender=女}] and [gender].
		// The phone is not compared because BindPhoneActivity changes it on another screen.
		List<HashMap<String, String>> updateData = new ArrayList<HashMap<String, String>>();
		List<String> dataNames = new ArrayList<String>();
		// Compares against the cached user, so a field counts as changed only if its displayed
		// text differs from the last saved value.
		User user = AppContext.getInstance().getUser();
		// 注意并不需要全部改变，只改变相对于旧信息变化过的
		if(!usernameView.getText().toString().equals(user.getUserName())){
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("userName", usernameView.getText().toString());
			dataNames.add("userName");
			updateData.add(data);
		}
		if(!genderView.getText().toString().equals(user.getGender())){
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("gender", genderView.getText().toString());
			dataNames.add("gender");
			updateData.add(data);
		}
		
		if(!birthdayView.getText().toString().equals(user.getBirthdate())){
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("birthdate", birthdayView.getText().toString());
			dataNames.add("birthdate");
			updateData.add(data);
		}
		// Uses the same -1 to "" mapping as showUserInfo, so an empty field with a stored -1 is
		// not reported as a change.
		if(!workYearsView.getText().toString().equals(user.getWorkYears()==-1?"":user.getWorkYears()+"")){
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("workYears", workYearsView.getText().toString());
			dataNames.add("workYears");
			updateData.add(data);
		}
		if(!workView.getText().toString().equals(user.getWorkCompany())){
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("workCompany", workView.getText().toString());
			dataNames.add("workCompany");
			updateData.add(data);
		}
		if(!addressView.getText().toString().equals(user.getWorkAddress())){
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("workAddress", addressView.getText().toString());
			dataNames.add("workAddress");
			updateData.add(data);
		}
		
		// 图片不为空，则把图片也修改--目前只能上传一张图片
		if(updateData.size()>0||imageFiles.size()>0){
			try {
				progressDialog.show();
				// The user id and the user name sent here come from the cached user, not from the
				// edited name field.
				CookbookApi.updateUserInfo(user.getId(), user.getUserName(), 
						updateData, imageFiles.toArray(new File[imageFiles.size()]), 
						dataNames, saveResponseHandler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// 更改前后都没有任何变化
			UiUtil.showToast(this, "您没有做任何修改");
		}
	}
	/**
	 * 保存用户信息的响应处理
	 */
	private final AsyncHttpResponseHandler saveResponseHandler = new AsyncHttpResponseHandler() {

		// On any transport failure the progress dialog is hidden and the shared "server access
		// failed" message is shown.
		@Override
		public void onFailure(int statusCode, Header[] header, byte[] response,
				Throwable error) {
			progressDialog.hide();
			UiUtil.showToastRes(UserInfoActivity.this, R.string.access_server_failed);
		}

		@Override
		public void onSuccess(int statusCode, Header[] header, byte[] response) {
			// The body must be JSON with a "status" field; "success" must carry the new user under
			// "result", while any other status must carry a "msg" text, whose absence falls into
			// the JSONException branch.
			String responseString = new String(response);
			try {
				JSONObject rawObject = new JSONObject(responseString);
				String status = rawObject.getString("status");
				if (status.equals("success")) {
					// On success the new user is stored, the result intent carries tab 4 and the
					// activity finishes.
					progressDialog.dismiss();
					// 更新缓存中存储的用户信息
					UiUtil.showToast(UserInfoActivity.this, "保存成功");
					JSONObject userObject = rawObject.getJSONObject("result");
					saveUserFromJson(userObject);
					Intent intent = new Intent();
					intent.putExtra("tab", 4);
					UserInfoActivity.this.setResult(RESULT_OK,intent);
					finish();
				} else {
					// hide rather than dismiss keeps the dialog for the next save attempt.
					progressDialog.hide();
					String errorMessage = rawObject.getString("msg");
					Log.i("返回信息", errorMessage);
					UiUtil.showToast(UserInfoActivity.this, errorMessage);
				}
			} catch (JSONException e) {
				progressDialog.hide();
				UiUtil.showToastRes(UserInfoActivity.this,
						R.string.abnormal_data_format);
			}
		}

	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Three cases: a returned data intent (gallery or crop), a return from app settings with
		// no data, and any other non-cancelled return with no data, which is how the camera result
		// is handled.
		if(data != null){
			switch (requestCode) {
			case 3:// 将上传的文件进行裁切保存
				photoUri = data.getData();
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setType("image/*");
				// Lists the activities that answer the crop action; an empty list means cropping
				// cannot proceed and the pick ends with a toast.
				List<ResolveInfo> list = getPackageManager()
						.queryIntentActivities(intent, 0);
				if (list.size() == 0) {
					// 若打开不成功提示不能打开
					Toast.makeText(this, "Can not find image crop app",
							Toast.LENGTH_SHORT).show();
				} else {
					// 添加URI及一些相关信息
					intent.setData(photoUri);
					// Requests a 200 by 200 square crop returned as a bitmap in the result extras,
					// not as a file.
					intent.putExtra("outputX", 200); // 输出图片大小
					intent.putExtra("outputY", 200);
					intent.putExtra("aspectX", 1); // 裁剪框比例
					intent.putExtra("aspectY", 1);
					intent.putExtra("scale", true);
					intent.putExtra("return-data", true);
					// The copy is pinned to the first matching crop activity, so no chooser
					// appears.
					Intent i = new Intent(intent);
					ResolveInfo res = list.get(0);
					i.setComponent(new ComponentName(
							res.activityInfo.packageName, res.activityInfo.name));
					startActivityForResult(i, 2);
				}
				break;
			case 2:
				// 处理裁剪结果
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The cropped bitmap comes from the "data" extra that "return-data" requested.
					Bitmap bitmap = extras.getParcelable("data");
					// 使用时间戳作为唯一文件名字
					String name = String.valueOf(System.currentTimeMillis());
					saveBitmap(bitmap, name,ImageFileUtil.cacheDir);
					// 保存头像地址---是绝对地址
					avatarPath = ImageFileUtil.cacheDir+name+".JPEG";
					// 加载图片---使用ImageLoader显示bitmap
					String imageUri = "file://"+avatarPath;
					AppContext.getImageLoader().displayImage(imageUri, avatarView);
				}
				break;
			}
		}else if(requestCode == 16){//打开应用设置后返回
			//重新检查权限是否允许
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// The start value is always replaced by one of the two checks below.
				int hasPermission = -1;
				if(isStoragePermission){
					hasPermission = ContextCompat.checkSelfPermission(this,storagePermissions[0]);
				}else{
					hasPermission = ContextCompat.checkSelfPermission(this,cameraPermissions[0]);
				}
	            if(hasPermission != PackageManager.PERMISSION_GRANTED){
	            	//仍没有获取权限
	            	showPermissionSettingsDialog();
	            }else{
	            	//权限获取成功，这时需要关闭权限弹窗
	            	if(permissionDialog !=null && permissionDialog.isShowing()){
	            		permissionDialog.dismiss();
	            	}
	            	Toast.makeText(this, "权限获取成功",Toast.LENGTH_SHORT).show();
	            }
			}
		}else if(resultCode != RESULT_CANCELED){
			// 打开裁切页面
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setType("image/*");
			List<ResolveInfo> list = getPackageManager()
					.queryIntentActivities(intent, 0);
			if (list.size() == 0) {
				// 若打开不成功提示不能打开
				Toast.makeText(this, "Can not find image crop app",
						Toast.LENGTH_SHORT).show();
			} else {
				// 添加URI及一些相关信息
				intent.setData(photoUri);
				intent.putExtra("outputX", 200); // 输出图片大小
				intent.putExtra("outputY", 200);
				intent.putExtra("aspectX", 1); // 裁剪框比例
				intent.putExtra("aspectY", 1);
				intent.putExtra("scale", true);
				intent.putExtra("return-data", true);
				Intent i = new Intent(intent);
				ResolveInfo res = list.get(0);
				i.setComponent(new ComponentName(
						res.activityInfo.packageName, res.activityInfo.name));
				startActivityForResult(i, 2);
			}
		}
	}
	/**
	 * 响应按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.user_info_layout_avator:
			pickAvatar();
			break;
		case R.id.user_info_layout_username:
			UiUtil.showInputDialog(this, 15, "请输入用户名", "用户名", usernameView
					.getText().toString(), true, usernameView);
			break;
		case R.id.user_info_layout_phone:
			// 绑定手机号
			Intent intent_phone = new Intent(UserInfoActivity.this, BindPhoneActivity.class);
			intent_phone.putExtra("phone", phoneView.getText().toString());
			startActivity(intent_phone);
			break;
		case R.id.user_info_layout_sex:
			// The preselected index is 0 when the field reads "男" and 1 otherwise, including when
			// it is empty.
			UiUtil.showSingleChoiceDialog(this, "选择性别", R.array.user_sex,genderView.getText().toString().equals("男")?0:1, genderView);
			break;
		case R.id.user_info_layout_birthday:
			UiUtil.showDatePicker(this, birthdayView);
			break;
		case R.id.user_info_layout_work_years:
			UiUtil.showListDialog(this, "选择您从业厨师行业年限", R.array.work_years, workYearsView);
			break;
		case R.id.user_info_layout_work:
			UiUtil.showInputDialog(this, 15, "您的工作单位", "工作单位",
					workView.getText().toString(), true, workView);
			break;
		case R.id.user_info_layout_address:
			UiUtil.showInputDialog(this, 20, "您的工作地址", "工作地址",
					addressView.getText().toString(), true, addressView);
			break;
		case R.id.user_info_layout_modify_pwd:// 跳转到修改密码页面
		{
			intent.setClass(this, ModifyPwdActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.user_info_layout_review:{
			intent.setClass(this, CertifyActivity.class);
			intent.putExtra("userName", AppContext.getInstance().getUser().getUserName());
			intent.putExtra("phone", AppContext.getInstance().getUser().getPhone());
			intent.putExtra("from", "userInfo");
			// Passes the stored password when tb_user has a row; with no row the extra is left
			// out. The cursor is closed either way.
			Cursor saved = dbHelper.queryTable(dbHelper.getWritableDatabase(), "tb_user");
			if (saved.moveToFirst())
				intent.putExtra("password", saved.getString(saved.getColumnIndex("userPwd")));
			saved.close();
			startActivity(intent);
			break;
			}
		case R.id.user_info_btn_save:
			// 更新中拼装好imageFiles--里面只会有一个文件
			imageFiles.clear();
			if(avatarPath!=null&&!avatarPath.equals(""))
				imageFiles.add(new File(avatarPath));
			submitChanges();
			break;
		case R.id.user_info_btn_exit:
			// Passing this as the callback makes a confirmation lead to onResult, which logs out.
			UiUtil.showConfirmDialog(this, "注销",
					"注销当前用户，下次登录要重新输入账号信息", "确认", "取消", "", this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up the views.
		setContentLayout(R.layout.activity_user_info);
		setTitleText("个人信息");
		initViews();
		// 显示个人信息
		showUserInfo();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the shared code 15 is handled, and an empty result array, as when the request is
		// interrupted, is ignored.
		if(requestCode == 15 && grantResults.length > 0){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				//只会请求一个权限，因此grantResults也只有一个值
				if(grantResults[0] != PackageManager.PERMISSION_GRANTED){
					if(isStoragePermission){
						//不再提示的不同处理
						if(!shouldShowRequestPermissionRationale(storagePermissions[0])){
		        			showPermissionSettingsDialog();
		        		}
					}else{
						if(!shouldShowRequestPermissionRationale(cameraPermissions[0])){
		        			showPermissionSettingsDialog();
		        		}
					}
	        	}else{
	        		// Granting only shows a toast; the user starts the avatar or camera action
	        		// again.
	        		Toast.makeText(this, "权限获取成功",Toast.LENGTH_SHORT).show();
	        	}
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Only the phone is changed by another screen (BindPhoneActivity sets it on the cached
		// user). The other fields keep what was typed here and not saved yet, e.g. across a photo pick.
		phoneView.setText(user.getPhone());
	}
}
