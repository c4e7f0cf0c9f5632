/*
 * Collects a certification photo for a newly registered user, uploads it, then logs the user in.
 * On creation it fetches a sample image and its description from the server and shows them.
 * Tapping the photo view offers the gallery or the camera; both paths end in a 200 by 200 crop,
 * whose bitmap is saved as a JPEG in the image cache and remembered in imagePath. Upload sends
 * that one file and runs login on success; skipping, once confirmed through the dialog callback
 * onResult, also goes straight to login. A successful login caches the User, stores phone and
 * password in the local tb_user table, opens MainActivity and closes this screen.
 */
package com.bz.lingchu.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.bz.lingchu.util.UiUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CertifyActivity extends BaseActivity implements View.OnClickListener,
		UiUtil.ResultCallback {

	/** 头像 **/
	protected Uri imageUri = null;
	private ImageView modelImage;
	private ImageView showImage;
	private TextView modelState;
	private Button uploadButton;
	private Button skipButton;
	/**
	 * Registration details from the launching Intent; phone and password are reused for login and
	 * stored locally after it succeeds.
	 */
	private String userName;
	private String phone;
	private String password;

	private MaterialDialog progressDialog;
	private SQLiteDatabase database;
	// upload image
	private ArrayList<File> imageFiles = new ArrayList<File>();
	/**
	 * Parallel lists passed to uploadFiles; each upload click clears them, so at most one file and
	 * its field name "certify" are sent.
	 */
	private ArrayList<String> imageNames = new ArrayList<String>();
	/**
	 * Path of the last cropped photo; it stays empty until a crop result is saved, which is how
	 * the upload click detects that no photo was chosen.
	 */
	private String imagePath = "";
	/**
	 * A non-empty "from" extra hides the skip button.
	 */
	private String from = null;
	
	final DatabaseHelper dbHelper = new DatabaseHelper(this, null);
	
	private final AsyncHttpResponseHandler uploadHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

			// Upload succeeds only when "status" is "success"; cached photos are then cleared and
			// login starts. Other statuses show the server's "msg", and malformed JSON shows a
			// format error.
			String resultStr = new String(bytes);
			try {
				// 解析成Json
				JSONObject resultJo = new JSONObject(resultStr);
				String status = resultJo.getString("status");
				if (status.equals("success")) {// 上传成功
					progressDialog.dismiss();
					// 提示上传成功
					UiUtil.showToast(CertifyActivity.this, "上传成功");
					// 清除cache目录下的照片
					ImageFileUtil.clearCache();
					login();
				} else {
					// 弹出server端返回的错误信息
					progressDialog.hide();
					UiUtil.showToast(CertifyActivity.this, resultJo.getString("msg"));
				}
			} catch (JSONException e) {
				progressDialog.hide();
				UiUtil.showToastRes(CertifyActivity.this,
						R.string.abnormal_data_format);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] bytes,
				Throwable error) {
			progressDialog.hide();
			UiUtil.showToastRes(CertifyActivity.this,
					R.string.access_server_failed);
		}

	};

	/**
	 * Loads the certification sample; failures only show a toast and leave the sample views as
	 * laid out.
	 */
	private final AsyncHttpResponseHandler modelHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

			String resultStr = new String(bytes);
			try {
				// 解析成Json
				JSONObject resultJo = new JSONObject(resultStr);
				String status = resultJo.getString("status");

				if (status.equals("success")) {// 获取认证图样成功
					showModel(resultJo.getJSONObject("result"));
					
				} else {
					// 弹出server端返回的错误信息
					UiUtil.showToast(CertifyActivity.this, resultJo.getString("msg"));
					
				}
			} catch (JSONException e) {
				UiUtil.showToastRes(CertifyActivity.this,
						R.string.abnormal_data_format);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
			UiUtil.showToastRes(CertifyActivity.this, R.string.access_server_failed);
			
		}
	};

	private final AsyncHttpResponseHandler userHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

			String resultStr = new String(bytes);
			try {
				// 解析成Json
				JSONObject resultJo = new JSONObject(resultStr);
				String status = resultJo.getString("status");

				if (status.equals("success")) {// 登录成功
					// 解析data字段,生成User实体类
					saveUser(resultJo.getJSONObject("result"));
					
					// If saveUser throws because a field is missing, the catch below shows a
					// format error and none of these steps run.
					Intent intent = new Intent();
					intent.setClass(CertifyActivity.this, MainActivity.class);
					startActivity(intent);
					//保存手机号和密码
					database = dbHelper.getWritableDatabase();
					Cursor cursor = dbHelper.queryTable(database, "tb_user");
					ContentValues values = new ContentValues();
					if(cursor.getCount() == 0){//无数据，则添加
						values.put("userName", phone);//Key:字段名
						values.put("userPwd", password);//Key:字段名
						database.insert("tb_user", null, values);
					} else if(cursor.getCount() == 1){//有数据，则修改
						cursor.moveToFirst();
						String _id = cursor.getString(cursor.getColumnIndex("_id"));
						values.put("userName", phone);//Key:字段名
						values.put("userPwd", password);//Key:字段名
						String[] args = {_id};
						database.update("tb_user", values, "_id=?", args);
					}
					cursor.close();
					database.close();
					
					finish();
					
				} else {
					// 弹出server端返回的错误信息
					UiUtil.showToast(CertifyActivity.this, resultJo.getString("msg"));
					
				}
			} catch (JSONException e) {
				UiUtil.showToastRes(CertifyActivity.this, R.string.abnormal_data_format);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
			UiUtil.showToastRes(CertifyActivity.this, R.string.access_server_failed);
			
		}
	};

	/**
	 * Writes bm as a full-quality JPEG named fileName plus ".JPEG" under path. On IOException the
	 * stack trace is printed and the File object is returned anyway.
	 */
	private File saveBitmap(Bitmap bm, String fileName, String path) {

		File file = new File(path, fileName + ".JPEG");
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * The gallery uses request code 3 and returns the picked URI in the result data. The camera
	 * uses request code 1 and writes to imageUri, a timestamped file in the image cache, so
	 * onActivityResult must reuse that field.
	 */
	private void showPickDialog() {

		new AlertDialog.Builder(this).setTitle("选择图片").setPositiveButton(
				"相册", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(Intent.createChooser(intent,
								"Complete action using"), 3);
					}
				}).setNegativeButton("拍照", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				imageUri = Uri.fromFile(new File(ImageFileUtil.cacheDir,
						String.valueOf(System.currentTimeMillis()) + ".jpg"));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				try {
					// opens camera
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 1);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}

			}
		}).create().show();
	}

	/**
	 * Reads the registration extras, creates progressDialog and binds the views; it must run after
	 * the layout is set so findViewById can find them.
	 */
	public void initViews() {

		progressDialog = UiUtil.createProgressDialog(this, "正在上传...");
		userName = getIntent().getStringExtra("userName");
		phone = getIntent().getStringExtra("phone");
		password = getIntent().getStringExtra("password");
		from = getIntent().getStringExtra("from");

		modelImage = (ImageView) findViewById(R.id.certify_im_model);
		showImage = (ImageView) findViewById(R.id.certify_im_show);
		modelState = (TextView) findViewById(R.id.certify_tv_model);
		uploadButton = (Button) findViewById(R.id.certify_btn_upload);
		skipButton = (Button) findViewById(R.id.certify_btn_skip);
		if(from != null && !from.equals("")){
			skipButton.setVisibility(View.GONE);
		}else{
			skipButton.setVisibility(View.VISIBLE);
		}
		uploadButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);
		showImage.setOnClickListener(this);

		// 如果Cache目录存在，先清空它
		String cachePath = "";
		if (ImageFileUtil.fileExists(cachePath)) {
			ImageFileUtil.clearCache();
		}
		// 创建Cache目录
		try {
			ImageFileUtil.createDir(cachePath);
		} catch (IOException e) {
			UiUtil.showToast(this, "创建目录失败");
		}
	}

	@Override
	public void onResult(String result) {
		login();
	}

	public void uploadFiles(ArrayList<File> files, ArrayList<String> fileNames) {

		try {
			// Any exception, for example from a missing file, shows a file-not-found toast
			// instead.
			CookbookApi.userCertify(userName, phone, files.toArray(new File[files.size()]), fileNames, uploadHandler);
		} catch (Exception e) {
			UiUtil.showToastRes(CertifyActivity.this, R.string.none_found_file);
		}
	}

	public void showModel(JSONObject o) throws JSONException {
		// The sample's relative "modelImgDir" is appended to a fixed server base address; the
		// description is indented with four spaces.
		String modelImgUrl = "http://www.cookbook.example:8080/server"
				+ o.getString("modelImgDir");
		ImageLoader.getInstance().displayImage(modelImgUrl, modelImage,AppContext.imageOptions);
		modelState.setText("    " + o.getString("modelState"));
	}

	public void fetchModel() {

		try {
			CookbookApi.getCertifyImageModel(modelHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every listed key is required: getString and getInt throw JSONException on a missing key, and
	 * setUser comes last, so a partial response leaves AppContext unchanged.
	 */
	public void saveUser(JSONObject jsonUser) throws JSONException{
		User user = new User();
		user.setId(jsonUser.getInt("id"));
		user.setBirthdate(jsonUser.getString("birthdate"));
		user.setGender(jsonUser.getString("gender"));
		user.setPhone(jsonUser.getString("phone"));
		user.setPoints(jsonUser.getInt("points"));
		user.setPortraitDir(jsonUser.getString("portraitDir"));
		user.setRegisterTime(jsonUser.getString("registerTime"));
		user.setReviewStatus(jsonUser.getInt("reviewStatus"));
		user.setRoleName(jsonUser.getString("roleName"));
		user.setUserLevel(jsonUser.getString("userLevel"));
		user.setUserName(jsonUser.getString("userName"));
		user.setWorkAddress(jsonUser.getString("workAddress"));
		user.setWorkCompany(jsonUser.getString("workCompany"));
		user.setWorkYears(jsonUser.getInt("workYears"));
		user.setCookNums(jsonUser.getInt("cookNums"));
		user.setConcernedNums(jsonUser.getInt("concernedNums"));
		user.setFansNums(jsonUser.getInt("fansNums"));

		AppContext.getInstance().setUser(user);
	}

	public void login() {

		try {
			// The device identifier from TelephonyManager is sent along with the credentials; any
			// exception, a denied permission included, is only printed.
			CookbookApi.userLogin(
					phone,
					password,
					((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
							.getDeviceId(), userHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Three cases. A gallery pick (3) goes on to cropping, and a crop result (2) is saved. A
		// result with no data, such as from the camera launched with EXTRA_OUTPUT, is cropped from
		// imageUri unless it was cancelled.
		if (null != data) {
			if (requestCode == 3) {
				// 处理选择照片的返回结果
				imageUri = data.getData();
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setType("image/*");
				// 发送裁剪信号
				List<ResolveInfo> list = this.getPackageManager()
						.queryIntentActivities(intent, 0);
				// The crop request goes explicitly to the first activity that answers the crop
				// action. It asks for a 200 by 200, 1:1 image returned as a bitmap in the extras,
				// and it comes back as request 2.
				int size = list.size();
				if (size == 0) {
					Toast.makeText(this, "Can not find image crop app",
							Toast.LENGTH_SHORT).show();
				} else {
					intent.setData(imageUri);
					intent.putExtra("outputX", 200);
					intent.putExtra("outputY", 200);
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("scale", true);
					intent.putExtra("return-data", true);
					Intent i = new Intent(intent);
					ResolveInfo res = list.get(0);
					i.setComponent(new ComponentName(
							res.activityInfo.packageName,
							res.activityInfo.name));

					startActivityForResult(i, 2);
				}
			}

			/**
			 * 系统相机与相册的通用处理
			 */

			else if (requestCode == 2) {
				// 这里处理crop之后的图片显示
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The cropped bitmap arrives under the "data" extra because return-data was
					// set.
					Bitmap photoBmp = extras.getParcelable("data");
					showImage.setImageBitmap(photoBmp);
					// 文件名
					String fileName = String
							.valueOf(System.currentTimeMillis());
					saveBitmap(photoBmp, fileName, ImageFileUtil.cacheDir);
					// imagePath repeats the name and extension that saveBitmap wrote, so the
					// upload click can find the file.
					imagePath = ImageFileUtil.cacheDir + fileName + ".JPEG";
				}
			}

		} else // 剪切图片并显示
		{
			// resultCode 0 is RESULT_CANCELED, so a cancelled camera or crop returns here without
			// cropping.
			if (resultCode == 0) {
				return;
			} else {
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setType("image/*");
				// 发送裁剪信号
				List<ResolveInfo> list = this.getPackageManager()
						.queryIntentActivities(intent, 0);
				// Same crop request as the gallery path, but applied to the camera file in
				// imageUri.
				int size = list.size();
				if (size == 0) {
					Toast.makeText(this, "Can not find image crop app",
							Toast.LENGTH_SHORT).show();
				} else {
					intent.setData(imageUri);
					intent.putExtra("outputX", 200);
					intent.putExtra("outputY", 200);
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("scale", true);
					intent.putExtra("return-data", true);
					Intent i = new Intent(intent);
					ResolveInfo res = list.get(0);
					i.setComponent(new ComponentName(
							res.activityInfo.packageName,
							res.activityInfo.name));

					startActivityForResult(i, 2);
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.certify_im_show:
			showPickDialog();
			break;
		case R.id.certify_btn_upload:
			// 只能上传一张，因此，先clear()
			imageFiles.clear();
			imageNames.clear();
			// 尚未选择图片时不加入文件
			if (!imagePath.equals("")) {
				imageFiles.add(new File(imagePath));
			}
			if (imageFiles.size() > 0) {
				imageNames.add("certify");
				progressDialog.show();// 显示进度框
				uploadFiles(imageFiles, imageNames);
			} else {
				UiUtil.showToast(this, "请上传您的头像");
			}
			break;
		case R.id.certify_btn_skip:
			// This activity is passed as the callback, so the dialog's result reaches onResult and
			// then login.
			UiUtil.showConfirmDialog(
				this, 
				"跳过", 
				"不上传认证资料,可发布厨话,但无法发布自己的菜谱,是否跳过?",
				"确认", 
				"取消",
				"",
				CertifyActivity.this
			);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_certify);
		setTitleText("认证资料");

		// initViews reads the extras and creates progressDialog before the handlers can use them;
		// fetchModel then loads the sample asynchronously.
		initViews();
		fetchModel();

	}
}
