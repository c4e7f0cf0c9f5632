/*
 * Lets the user edit one recipe step and save it as a create or an edit through CookbookApi. The
 * step arrives as a serialized Procedures extra, and its picture and detail text fill the screen.
 * Tapping the picture opens PhotoPopupWindow, which offers the camera or the gallery. On API 23
 * and later a storage or camera permission check comes first, and the needStoragePermission flag
 * carries which one through the rationale dialog, the request and the settings dialog. Picked or
 * captured images are re-encoded as JPEG into the cache directory and kept in photoFile for
 * upload.
 */
package com.bz.lingchu.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.bean.Procedures;
import com.bz.lingchu.util.ImageFileUtil;
import com.bz.lingchu.util.UiUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyProceduresActivity extends BaseActivity{

	/**
	 * Chooses which permission the rationale, request and denied dialogs refer to: true for
	 * storage (set before opening the picker) and false for camera (set by the camera button). It
	 * must be set before showPermissionRationale is called.
	 */
	private boolean needStoragePermission = false;
	private String storagePermissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private String cameraPermissions[] = {Manifest.permission.CAMERA};

	/**
	 * Step being edited, read from the intent; an id of -1 marks a step that is created rather
	 * than edited on save, and an empty thumbDir shows the add-picture placeholder.
	 */
	private Procedures procedures;
    // 图片控件
    private ImageView procedureImage;
    // 文本输入框
    private EditText detailsInput;
    // 菜谱id
    private int cookbookId;
    // 本地图片文件
	private File photoFile = null;

	/**
	 * Bottom sheet with camera, album and cancel buttons; constructing it shows it at once over
	 * parent, so callers just create it and keep no reference.
	 */
	public class PhotoPopupWindow extends PopupWindow 
	{
		public PhotoPopupWindow(final Context mContext,View parent) 
		{
			// 获取窗体布局
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.fade_ins));
			// 获取popupwindow中的控件id
			LinearLayout ll_popup = (LinearLayout)view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
			
			// 宽高填满父布局
			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.MATCH_PARENT);
			// 设置 popupwindow的背景
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setFocusable(true);
			// 允许外部触摸
			this.setOutsideTouchable(true);
			// 设置内容视图
			this.setContentView(view);
			// 在底部显示popupwindow
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			this.update();
			
			Button photograph = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button album = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			
			// 拍照
			photograph.setOnClickListener(new android.view.View.OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{
					// The camera path clears the flag so any rationale or denial dialog names the
					// camera permission.
					needStoragePermission = false;
					// Runtime permission checks apply only from API 23; below that the camera
					// opens directly. Without the permission only the rationale dialog appears and
					// the camera is not opened by this click.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (ContextCompat.checkSelfPermission(ModifyProceduresActivity.this, cameraPermissions[0]) != PackageManager.PERMISSION_GRANTED){
							showPermissionRationale();
						}else{
							openCamera();
						}
					}else{
						openCamera();
					}
					// The popup closes in every branch, including when only the rationale dialog
					// is shown.
					dismiss();
				}
			});
			
			// 相册选择图片
			album.setOnClickListener(new android.view.View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					openGallery();
					dismiss();
				}
			});
			
			// 取消
			cancel.setOnClickListener(new android.view.View.OnClickListener() 
			{				
				@Override
				public void onClick(View v) 
				{
					dismiss();	
				}
			});
		}		
	}
	
	// 根据URI加载图片
	private Bitmap loadBitmap(Uri selectedImage) {
		Bitmap bitmap = null;
		try {
			// Decodes the full image through the content resolver; any failure is logged and
			// yields null, which callers turn into an error toast.
			bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
		} catch (Exception e) {
			Log.e("[Android]", e.getMessage());
			Log.e("[Android]", "目录为：" + selectedImage);
			e.printStackTrace();
		}
		return bitmap;
	}

	// 保存图片到sd卡
	private File saveBitmap(Bitmap bit, String picName,String path) {
		// Writes picName plus ".JPEG" into path at quality 60, and try-with-resources closes the
		// stream. On IOException the File is still returned, even if it was not fully written.
		File f = new File(path, picName + ".JPEG");
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f))) {
			bit.compress(Bitmap.CompressFormat.JPEG, 60, bos);
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return f;
	}

	// 发送结果回调
	private final AsyncHttpResponseHandler saveHandler = new AsyncHttpResponseHandler() {

		// A network or HTTP failure only shows a toast; the screen stays open so saving can be
		// tried again.
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,	Throwable error) {
			UiUtil.showToastRes(ModifyProceduresActivity.this, R.string.access_server_failed);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String response = new String(responseBody);
			Log.i("修改状况",response);
			try {
				JSONObject jo = new JSONObject(response);
				// A status of "success" reports RESULT_OK to the caller and closes the screen; any
				// other status shows the server's msg text. A reply that is not JSON or lacks
				// status or msg ends in the format-error toast.
				if (jo.getString("status").equals("success")) {
					UiUtil.showToast(ModifyProceduresActivity.this, ModifyProceduresActivity.this.getString(R.string.modify_success));
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					UiUtil.showToast(ModifyProceduresActivity.this, jo.getString("msg"));
				}
			} catch (JSONException e) {
				UiUtil.showToastRes(ModifyProceduresActivity.this, R.string.abnormal_data_format);
			}
		}
	};

	// 检查输入
	private boolean validateInput(){
		// A picture is required, either a newly chosen photoFile or an existing thumbDir, and the
		// detail text must be non-empty; text of only spaces passes.
		if (photoFile == null && procedures.getThumbDir().equals("")) {
			UiUtil.showToast(this, getString(R.string.modify_p_tips));
			return false;
		}else if (detailsInput.getText().toString().length() == 0) {
			UiUtil.showToast(this, getString(R.string.modify_p_tips_2));
			return false;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound before loadProcedureData fills them and before bindImageClick
		// attaches its listener.
		setContentLayout(R.layout.activity_modify_procedures);
		initViews();
		loadProcedureData();
		bindImageClick();
	}
	
	// 初始化视图界面
	private void initViews(){
		procedureImage = (ImageView) findViewById(R.id.cook_book_procedures_iv);				
		detailsInput = (EditText) findViewById(R.id.cook_book_procedures_ev);
	}
	
	// 数据填充至图层和文本
	private void loadProcedureData(){
		if (getIntent().getSerializableExtra("procedures") != null) {
			procedures = (Procedures) getIntent().getSerializableExtra("procedures");
			setTitleText(getString(R.string.procedures) + procedures.getOrderNum());
			if (!procedures.getThumbDir().equals("")) {
				// A thumbDir containing "/upload" is treated as a server path and fetched by the
				// shared image loader under the server's base address; anything else is read as a
				// local file path and decoded downsampled.
				if (procedures.getThumbDir().contains("/upload")) {
					AppContext.getImageLoader().displayImage("http://www.recipes.example:8080/app" + procedures.getThumbDir(), procedureImage);
				} else {
					procedureImage.setImageBitmap(ImageFileUtil.decodeSampledBitmap(new File(procedures.getThumbDir())));
				}							
			} else {
				procedureImage.setImageResource(R.drawable.icon_addpic_focused);
			}
			// cookbookId falls back to -1 when the caller passes none; it is sent as a string with
			// every save.
			cookbookId = getIntent().getIntExtra("cookbookid", -1);
			detailsInput.setText(procedures.getDetails());
		}
	}
	
	private void bindImageClick() {				
		procedureImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard before showing the popup, using the focused view's
				// window token, or a fresh unattached view's token when nothing has focus.
				if (getCurrentFocus() != null){
                    ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);		
                }else{
                    ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(new View(ModifyProceduresActivity.this).getWindowToken(), 0);
                }		
				showPhotoPopup();
			}
		});
	}
	
	private void showPhotoPopup() {
		// Sets the flag to storage before checking, so a missing storage permission leads to the
		// storage rationale; when granted, or below API 23, the picker popup opens.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			needStoragePermission = true;
			if (ContextCompat.checkSelfPermission(this, storagePermissions[0]) != PackageManager.PERMISSION_GRANTED) {
				showPermissionRationale();
			} else {
				new PhotoPopupWindow(ModifyProceduresActivity.this,procedureImage);
			}
		}else {
			new PhotoPopupWindow(ModifyProceduresActivity.this,procedureImage);
		}
	}

	private void showPermissionRationale() {
		String msg = "";
		// The flag picks the message; the positive button goes on to requestPermission, and cancel
		// just closes the non-cancelable dialog.
		if (needStoragePermission) {
			msg = "6.0手机版本以上需要启动存储权限权限；\n否则，您将无法正常使用零厨";
		}else {
			msg = "6.0手机版本以上需要启动相机权限；\n否则，您将无法正常使用零厨";
		}
		new AlertDialog.Builder(this)
				.setTitle("手机权限")
				.setMessage(msg)
				.setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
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
		if (needStoragePermission) {
			// Both requests use code 15, which onRequestPermissionsResult checks; the flag, not
			// the code, tells which permission was asked for.
			ActivityCompat.requestPermissions(this, storagePermissions, 15);
		}else {
			ActivityCompat.requestPermissions(this, cameraPermissions, 15);
		}
	}

	/**
	 * Shown after a denial the system will no longer prompt for, pointing the user to the app's
	 * settings page for the permission named by the flag.
	 */
	private void showPermissionDeniedDialog(){
		String title = "";
		String msg = "";
		if (needStoragePermission) {
			title = "存储权限不可用";
			msg = "请在-应用设置-权限-中，允许零厨使用存储权限";
		}else {
			title = "相机权限不可用";
			msg = "请在-应用设置-权限-中，允许零厨使用相机权限";
		}
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(msg)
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

	//  启动应用的设置
	private void openAppSettings() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The package URI opens this app's own details page; request code 16 marks the return.
		intent.setData(Uri.fromParts("package", getPackageName(), null));
		startActivityForResult(intent, 16);
	}
	
	// 相机
	protected void openCamera() 
	{															
		// The capture intent is sent only when external storage is mounted, otherwise a toast asks
		// for the SD card. No output URI is passed, so the result comes back in the returned
		// intent.
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) 
		{
			Intent i =new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(i, 2);
		}
		else
		{
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
	}
	
	// 相册
	protected void openGallery() 
	{
		// Picks from image types only; the chosen URI returns with request code 1.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{	
		// Request 1 is the gallery and 2 the camera; results other than RESULT_OK leave photoFile
		// as it was.
		if(requestCode == 1 && resultCode == Activity.RESULT_OK) 
		{
			Log.i("相册选取图片","yes");
			// 相册选取图片
			 Uri selectedImage = data.getData();
			 // The current millisecond count names the cached copy, so successive picks get
			 // distinct files.
			 String photoName = String.valueOf(System.currentTimeMillis());
			 Bitmap bitmap = loadBitmap(selectedImage);
			 if (bitmap == null) {
				 Toast.makeText(getApplicationContext(), "出错了", Toast.LENGTH_LONG).show();
				 return;
			 }
			 // The image is re-encoded as JPEG into the cache directory, so the upload sends that
			 // copy, and the preview is decoded downsampled from it.
			 File image = saveBitmap(bitmap, photoName, ImageFileUtil.cacheDir);
			 photoFile = image;
			 procedureImage.setImageBitmap(ImageFileUtil.decodeSampledBitmap(image));
		}	
		  else if(requestCode == 2&&resultCode == Activity.RESULT_OK) 
		  {
			 Log.i("切割图片","yes");
			 Uri uri = data.getData();
		     // With no URI the camera returned only a thumbnail bitmap in the "data" extra, which
		     // is saved and shown.
		     if(uri == null) 
		     {
		      Bundle bundle = data.getExtras();
		      if(bundle != null) 
		      {
		       Bitmap mBitmap = (Bitmap)bundle.get("data");
		       String photoName =String.valueOf(System.currentTimeMillis());
			 	File image = saveBitmap(mBitmap, photoName, ImageFileUtil.cacheDir);
			 	photoFile = image;
			 	procedureImage.setImageBitmap(ImageFileUtil.decodeSampledBitmap(image));
		        	      
		      }else
		      {
		    	  Toast.makeText(getApplicationContext(), "出错了", Toast.LENGTH_LONG).show(); 
		      }
		     } 
		     else 
		     {
		    	// 拍照
		      Log.i("拍照","yes");  
		      String photoName =String.valueOf(System.currentTimeMillis());
		      /** 根据URI加载图片 */
			  Bitmap bitmap = loadBitmap(uri);
			  if (bitmap == null) {
				  Toast.makeText(getApplicationContext(), "出错了", Toast.LENGTH_LONG).show();
				  return;
			  }
			  /** 保存到本地 */
			  File image = saveBitmap(bitmap,photoName,ImageFileUtil.cacheDir);
			  photoFile = image;
			  // Here the preview uses the full decoded bitmap rather than a downsampled copy of
			  // the saved file.
			  procedureImage.setImageBitmap(bitmap);
		    	        
		      }
		     } 	    
	}

	// 菜单栏
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the single Save action with item id 97, always shown in the action bar.
		MenuItem item = menu.add(0, 97, 0, "");
		item.setTitle("保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 97:
			// Saving runs only when the current user's id is not -1 and validateInput passes;
			// otherwise the tap does nothing.
			if (AppContext.getInstance().getUser().getId() != -1) {
				if (validateInput()) {
					try {
						// 如果存在本地图片
						if (photoFile != null) {
							// 判断是否是新建的步骤
							if (procedures.getId() == -1) {
								// A new step (id -1) is created at its order number with the
								// chosen photo; an existing one is edited by its id.
								CookbookApi.createCookbookProcedures("" + cookbookId, procedures.getOrderNum(), detailsInput.getText().toString(), photoFile, saveHandler);
							} else {
								CookbookApi.editCookbookProcedures("" + cookbookId, procedures.getId(), detailsInput.getText().toString(), photoFile, saveHandler);
							}
						} else if (procedures.getId() == -1) {
							// 新建的步骤带着本地图片路径：上传该图片
							CookbookApi.createCookbookProcedures("" + cookbookId, procedures.getOrderNum(), detailsInput.getText().toString(), new File(procedures.getThumbDir()), saveHandler);
						} else {
							// An existing step with no newly chosen photo is edited with a null
							// file.
							CookbookApi.editCookbookProcedures("" + cookbookId, procedures.getId(), detailsInput.getText().toString(), null, saveHandler);
						}				
					} catch (Exception e) {
						// Exceptions thrown while building the request are only printed; no toast
						// is shown.
						e.printStackTrace();
					}
				}
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 15 with a non-empty result is handled; an empty array means the
		// request was interrupted.
		if (requestCode != 15 || grantResults.length == 0) return;
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED){
				if (needStoragePermission) {
					// shouldShowRequestPermissionRationale returns false once the user chose not
					// to be asked again, and only then does the settings dialog appear; a plain
					// denial does nothing more.
					boolean hasPermissionDismiss = !shouldShowRequestPermissionRationale(storagePermissions[0]);
					if (hasPermissionDismiss) {
						showPermissionDeniedDialog();
					}
				}else {
					boolean hasPermissionDismiss = !shouldShowRequestPermissionRationale(cameraPermissions[0]);
					if (hasPermissionDismiss) {
						showPermissionDeniedDialog();
					}
				}
			}else {
				// On a grant a toast is shown and the camera or picker is not opened here; the
				// user taps again.
				Toast.makeText(this,"权限获取成功",Toast.LENGTH_SHORT).show();
				try {
					String path = "";
					if (!ImageFileUtil.fileExists(path)) {
						ImageFileUtil.createDir(path);
					}
				} catch (IOException e) {
					UiUtil.showToast(this,"创建目录失败");
				}
			}
		}
	}
}
