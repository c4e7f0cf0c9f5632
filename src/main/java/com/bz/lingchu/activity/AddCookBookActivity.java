/*
 * Drives a form for publishing a recipe: text fields, three attribute pickers opened as separate
 * activities, a material list and a step list whose image and description lists are held by their
 * adapters. A cover or step image comes from the gallery (request 1) or the camera (request 2).
 * onActivityResult re-encodes it as JPEG into ImageFileUtil.cacheDir and either sets coverImage or
 * replaces the path at currentPosition, with isCoverMode choosing which. On API 23+ permissions go
 * through a rationale dialog, a request with code 15 and the settings screen (code 16), with
 * useStoragePermission choosing storage or camera wording. The save button runs three validators,
 * then publishCookBook posts everything to CookbookApi.
 */
package com.bz.lingchu.activity;

import android.Manifest;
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
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.adapter.CookBookMaterialsAdapter;
import com.bz.lingchu.adapter.StepAdapter;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.base.ImageSelection;
import com.bz.lingchu.util.ImageFileUtil;
import com.bz.lingchu.util.UiUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
	这是发布菜谱的页面
 */
public class AddCookBookActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener, StepAdapter.OnStepActionListener {
	private EditText cookNameView;  // 菜谱名
	private TextView styleView;  // 菜系
	private TextView methodView;  // 做法
	private TextView tasteView;  // 口感
	private EditText prepareTimeView;  // 准备时间
	private EditText cookTimeView; // 制作时间
	private EditText materialPriceView; // 材料成本
	private EditText checkPointsView; // 查看时的积分
	private EditText sellingPointsView; // 卖点

	private ImageView completeImage;  // 活动配图，也就是封面图
	private RelativeLayout styleLayout;  // 菜系容器
	private RelativeLayout methodLayout;  // 做法容器
	private RelativeLayout tasteLayout;  // 口感容器
	private RelativeLayout prepareTimeLayout; // 准备时间容器
	private RelativeLayout cookTimeLayout; // 制作时间容器
	private RelativeLayout materialPriceLayout; // 材料成本容器
	private RelativeLayout checkPointsLayout; // 查看积分 容器

	private ListView materialsList; //原材料列表
	private ListView proceduresList; //制作步骤列表

	private CookBookMaterialsAdapter materialAdapter; // 原材料列表的adapter
	private StepAdapter stepAdapter; // 烹饪步骤的adapter

	/**
	 * Passed to StepAdapter with one empty entry each, so the step list starts with one blank
	 * step.
	 */
	public List<String> stepImages; // 步骤图片保存下来的链接的集合
	public List<String> stepDescriptions; // 步骤描述的集合

	private Button materialsAddButton;  // 添加材料按钮
	private Button proceduresAddButton; // 添加步骤按钮
	private Button saveButton; // 发布菜谱按钮

	private File coverImage;
	/**
	 * Rebuilt from cacheDir, the millisecond file name and ".JPEG" each time an image result is
	 * handled; only the step branches read it.
	 */
	private String currentImagePath = "";
	/**
	 * Set by onAction before the picker opens, and read in onActivityResult to choose which step's
	 * image is replaced.
	 */
	private int currentPosition = 0; // 当前点击的第几个步骤
	/**
	 * True after the cover image is tapped, false after a step's add-image action;
	 * onActivityResult uses it to route the chosen image.
	 */
	private Boolean isCoverMode = true; // 是否是封面模式之下

	private String[] writePermissions = new String[] {  // 写入sd卡的权限
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	private String[] cameraPermissions = new String[] {  // 打开相机的权限
			Manifest.permission.CAMERA
	};
	/**
	 * Set to false by the popup's camera button and to true by showImagePicker; the rationale
	 * dialog, the request, the settings dialog and both result callbacks read it to pick storage
	 * or camera.
	 */
	private boolean useStoragePermission = false; // 标记是不是启用储存权限去提示框，以及后续提示框
	/**
	 * Kept so that, on return from the settings screen with the permission granted, an open
	 * settings dialog can be dismissed.
	 */
	private AlertDialog permissionDialog;

	/**
	 * Null when the page is opened on its own; otherwise it decides which API call publishes and
	 * whether a result is set before finishing.
	 */
	private String matchId;

	private MaterialDialog progressDialog;

	// 通过uri将图片的文件内容转换为Bitmap位图
	private Bitmap loadBitmapFromUri(Uri uri) {
		// Returns null if the content resolver throws for any reason, and every caller checks for
		// null and shows an error toast.
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),uri);
		} catch (Exception e) {
			Log.e("[Android]",e.getMessage());
			Log.e("[Android]","目录为："+uri);
			e.printStackTrace();
		}
		return bitmap;
	}

	private File saveBitmapToFile(Bitmap bitmap, String id, String path) {
		// The name is the given id plus ".JPEG", so callers pass the current time in milliseconds
		// to keep cover and step files from overwriting each other.
		File file = new File(path, id + ".JPEG" );

		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			// Re-encodes at JPEG quality 60, whatever the source format was.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The File object is returned whether or not the write succeeded.
		return file;
	}

	// 触动了拍照，或者从相册选取图片的位顿框
	public class PhotoPickerPopup extends PopupWindow {
		/**
		 * Constructing the popup shows it at once, full screen at the bottom of the parent; the
		 * parent view only supplies the window to attach to.
		 */
		public PhotoPickerPopup(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
			setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			setHeight(WindowManager.LayoutParams.MATCH_PARENT);
			// PopupWindow needs a background drawable for outside touches to dismiss it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			camera.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The camera path asks for the camera permission only, so the permission
					// dialogs that follow must use the camera wording.
					useStoragePermission = false;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (ContextCompat.checkSelfPermission(AddCookBookActivity.this, cameraPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
							showPermissionRationale();
						} else {
							takePhoto();
						}
					}else{
						takePhoto();
					}
					// The popup closes whichever branch ran, including when only the rationale
					// dialog was shown.
					dismiss();
				}
			});
			photo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// No extra check here, since showImagePicker already required the storage
					// permission before the popup appeared.
					pickImageFromGallery();
					dismiss();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}

	// 检查存储权限，有权限时弹出选图框
	private void showImagePicker() {
		// Below API 23 permissions are granted at install time, so the popup opens straight away.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {   // 当SDK大于等于23的时候
			useStoragePermission = true;  // 令启用存储权限的确认框参与
			// 判断是不是激活了权限
			if (ContextCompat.checkSelfPermission(this, writePermissions[0]) != PackageManager.PERMISSION_GRANTED) {  //未获得权限
				showPermissionRationale();   // 展示激活权限的提示框
			} else { // 已经有权限了
				// completeImage is only the anchor view, also when the image is for a step.
				new PhotoPickerPopup(this, completeImage);
			}
		} else {
			new PhotoPickerPopup(this, completeImage);
		}
	}

	private void showPermissionRationale() {
		String message;
		if (useStoragePermission) {
			message = "6.0手机版本以上需要启动存储权限权限；\n否则，您将无法正常使用零厨";
		} else {
			message = "6.0手机版本以上需要启动相机权限；\n否则，您将无法正常使用零厨";
		}
		// Not cancelable, so the user must pick a button; "取消" just closes the dialog with no
		// further action.
		new AlertDialog.Builder(AddCookBookActivity.this)
				.setTitle("手机权限")
				.setMessage(message)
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

	/**
	 * Both kinds share request code 15, so onRequestPermissionsResult tells them apart by
	 * useStoragePermission, not by the code.
	 */
	private void requestPermission() {
		if (useStoragePermission) {
			ActivityCompat.requestPermissions(AddCookBookActivity.this, writePermissions, 15);
		} else {
			ActivityCompat.requestPermissions(AddCookBookActivity.this, cameraPermissions, 15);
		}
	}

	private void showSettingsDialog() {
		String message;
		String title;
		if (useStoragePermission) {
			title = "存储权限不可用";
			message = "请在-应用设置-权限-中，允许零厨使用存储权限";
		} else {
			title = "相机权限不可用";
			message = "请在-应用设置-权限-中，允许零厨使用相机权限";
		}
		// Stored in permissionDialog so the return from settings can close it.
		permissionDialog = new AlertDialog.Builder(AddCookBookActivity.this)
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

	// navigating user to app settings
	private void openAppSettings() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		// Request code 16 makes onActivityResult check the permission again when the user comes
		// back from settings.
		startActivityForResult(intent, 16);
	}

	// 新建相册保存这新拍摄的照片
	private void createPhotoDir() {
		// Also runs when a permission is granted, so it keeps the images already saved there.
		try {
			ImageFileUtil.createDir("");
		} catch (IOException exception) {
			UiUtil.showToast(this, "创建目录失败");
		}
	}

	public void initViews() {
		// The "matchId" extra is a string; publishCookBook parses it with Integer.parseInt when it
		// is present.
		matchId = getIntent().getStringExtra("matchId");
		progressDialog = UiUtil.createProgressDialog(this, "正在上传...");
		// Runs before any photo is taken so the cache directory exists when images are saved. An
		// existing photo directory has its cache cleared first.
		if (ImageFileUtil.fileExists("")) {
			ImageFileUtil.clearCache();
		}
		createPhotoDir();  // 创建保存照相图片的目录
		// Static selection state in ImageSelection is reset so nothing from an earlier page
		// carries over.
		ImageSelection.loadedCount = 0;
		ImageSelection.selectedPaths.clear();
		ImageSelection.bitmaps.clear();
		cookNameView = (EditText) findViewById(R.id.cook_book_ev_cookName);
		styleView = (TextView) findViewById(R.id.cook_book_tv_cookStyle);
		methodView = (TextView) findViewById(R.id.cook_book_tv_cookMethod);
		tasteView = (TextView) findViewById(R.id.cook_book_tv_taste);
		prepareTimeView = (EditText) findViewById(R.id.cook_book_tv_prepareTime);
		cookTimeView = (EditText) findViewById(R.id.cook_book_tv__cookTime);
		materialPriceView = (EditText) findViewById(R.id.cook_book_tv_materialPrize);
		checkPointsView = (EditText) findViewById(R.id.cook_book_t_checkPoints);
		sellingPointsView = (EditText) findViewById(R.id.cook_book_ev_sellingPoints);

		styleLayout = (RelativeLayout) findViewById(R.id.cook_book_ly_cookStyle);
		methodLayout = (RelativeLayout) findViewById(R.id.cook_book_ly_cookMethod);
		tasteLayout = (RelativeLayout) findViewById(R.id.cook_book_ly_taste);
		prepareTimeLayout = (RelativeLayout) findViewById(R.id.cook_book_ly_prepareTime);
		cookTimeLayout = (RelativeLayout) findViewById(R.id.cook_book_ly_cookTime);
		materialPriceLayout = (RelativeLayout) findViewById(R.id.cook_book_ly_materialPrize);
		checkPointsLayout = (RelativeLayout) findViewById(R.id.cook_book_ly_checkPoints);

		completeImage = (ImageView) findViewById(R.id.add_cook_book_iv_complete);

		materialsAddButton = (Button) findViewById(R.id.cook_book_materials_btn_add);
		proceduresAddButton = (Button) findViewById(R.id.cook_book_procedures_btn_add);
		materialsList = (ListView) findViewById(R.id.cook_book_list_view_materials);
		proceduresList = (ListView) findViewById(R.id.cook_book_list_view_procedures);
		saveButton = (Button) findViewById(R.id.cook_book_save_button);

		completeImage.setOnClickListener(this);

		materialAdapter = new CookBookMaterialsAdapter(this, 1);
		materialsList.setAdapter(materialAdapter);

		// One empty image and one empty description make a single blank step, so the first
		// addProcedure call is refused until that step is filled in.
		stepImages = new ArrayList<>();
		stepImages.add("");
		stepDescriptions = new ArrayList<>();
		stepDescriptions.add("");
		stepAdapter = new StepAdapter(this, stepImages, stepDescriptions, this);
		proceduresList.setAdapter(stepAdapter);

		materialsAddButton.setOnClickListener(this);
		proceduresAddButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		styleLayout.setOnClickListener(this);
		methodLayout.setOnClickListener(this);
		tasteLayout.setOnClickListener(this);
		prepareTimeLayout.setOnClickListener(this);
		cookTimeLayout.setOnClickListener(this);
		materialPriceLayout.setOnClickListener(this);
		checkPointsLayout.setOnClickListener(this);

		// Only these four EditTexts get the focus listener, which onFocusChange depends on when it
		// casts the view.
		prepareTimeView.setOnFocusChangeListener(this);
		cookTimeView.setOnFocusChangeListener(this);
		materialPriceView.setOnFocusChangeListener(this);
		checkPointsView.setOnFocusChangeListener(this);
	}

	@Override
	public void onAction(int stepPosition, int action, String content) {
		// Saved first so that a later image result, which arrives asynchronously, knows which step
		// it belongs to.
		currentPosition = stepPosition;
		switch (action) {
			case 0: // 添加图片的动作
				isCoverMode = false;
				if (getCurrentFocus() != null) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				} else {
					// With no focused view a new, unattached View is used; it has no window token.
					View mView = new View(this);

					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mView.getWindowToken(), 0);
				}
				Log.i("点解了第二个", "yes");
				showImagePicker();
				break;
			case 2: // 删除
				// Removes the description and the image at the same index so the two lists stay
				// paired; positions past the end are ignored.
				if (stepAdapter.steps.size() > stepPosition) {
					stepAdapter.steps.remove(stepPosition);
					stepAdapter.images.remove(stepPosition);
					stepAdapter.notifyDataSetChanged();
				}
				break;
			// Action codes other than 0 and 2 do nothing here.
			default:
				break;
		}
	}

	// 添加材料
	public void addMaterial() {
		// A blank row is added only when every existing row is complete; for example, if row 2 has
		// no unit, the toast reads "第2条材料，单位没有选择" and no row is added.
		String feedback = validateMaterials();
		if (feedback.equals("")) {
			materialAdapter.materialNames.add("");
			materialAdapter.materialValues.add("");
			materialAdapter.materialUnits.add("");
			materialAdapter.notifyDataSetChanged();
		} else {
			UiUtil.showToast(this, feedback);
		}
	}

	// 添加烹饪步骤
	public void addProcedure() {
		// Same gate as addMaterial: each existing step needs both text and an image before another
		// blank step is added.
		String feedback = validateProcedures();
		if (feedback.equals("")) {
			stepAdapter.images.add("");
			stepAdapter.steps.add("");
			stepAdapter.notifyDataSetChanged();
		} else {
			UiUtil.showToast(this, feedback);
		}
	}

	// 从相册选取图片
	protected void pickImageFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// Request code 1 is shared with the style and method pickers; onActivityResult separates
		// them by testing resultCode 3 first.
		startActivityForResult(intent, 1);
	}

	// 开启相机，实现拍照的功能
	// 相机拍照
	protected void takePhoto() {
		//先验证手机是否有sdcard
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			// No output URI is given, so the camera app may return just a small bitmap in the
			// "data" extra; the null-URI branch of onActivityResult handles that case.
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			startActivityForResult(intent, 2);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	private final AsyncHttpResponseHandler publishHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// On failure the progress dialog is hidden, not dismissed, so it can be shown again on
			// the next attempt.
			progressDialog.hide();
			UiUtil.showToastRes(AddCookBookActivity.this, R.string.access_server_failed);
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String response = new String(responseBody);
			try {
				JSONObject feedback = new JSONObject(response);
				// Only a "status" of "success" finishes the page; any other status shows the
				// server's "msg" and leaves the form as it is.
				if (feedback.getString("status").equals("success")) {
					progressDialog.dismiss();
					// 假如是从活动进入的，发布完成后设置返回结果
					if(matchId != null){
						Intent intent = new Intent();
						AddCookBookActivity.this.setResult(0,intent);
					}
					finish();
					UiUtil.showToast(AddCookBookActivity.this, "上传成功");
				} else {
					progressDialog.hide();
					UiUtil.showToast(AddCookBookActivity.this, feedback.getString("msg"));
				}
			} catch (JSONException e) {
				progressDialog.hide();
				UiUtil.showToastRes(AddCookBookActivity.this, R.string.abnormal_data_format);
			}
		}
	};

	public void publishCookBook() {
		// Shown before the data is built, so every failure path below must hide it again.
		progressDialog.show();
		try {
			JSONArray materialList = new JSONArray(); // 材料列表
			List<File> images = new ArrayList<File>();
			ArrayList<String> descriptions = new ArrayList<String>();
			// Each material row becomes one JSON object with the keys mName, mValue and mUnit,
			// taken at the same index from the adapter's three lists.
			for (int i = 0; i < materialAdapter.getCount(); i++) {
				JSONObject material = new JSONObject();
				material.put("mName", materialAdapter.materialNames.get(i));
				material.put("mValue", materialAdapter.materialValues.get(i));
				material.put("mUnit", materialAdapter.materialUnits.get(i));
				materialList.put(material);
			}
			// The cover always goes first, described as "00成品图"; step files follow in list order,
			// so files and descriptions stay index-aligned.
			images.add(coverImage);
			descriptions.add("00成品图");
			for (int i = 0; i < stepAdapter.getCount(); i++) {
				images.add(new File(stepAdapter.images.get(i)));
				// Step descriptions get a two-digit, 1-based prefix: step 3 "切菜" becomes "03切菜",
				// step 12 "装盘" becomes "12装盘".
				if (i + 1 < 10) {
					descriptions.add("0" + (i + 1) + stepAdapter.steps.get(i));
				} else {
					descriptions.add((i + 1) + stepAdapter.steps.get(i));
				}
			}
			for (int i = 0; i < images.size(); i++) {
				Log.i("文件的路径", images.get(i).getAbsolutePath());
			}
			// The two calls send the same fields, except that saveMatchCookbook also gets the
			// parsed matchId.
			if(matchId == null) {
				 CookbookApi.saveCookbook(AppContext.getInstance().getUser().getId(), cookNameView.getText().toString(), sellingPointsView.getText().toString(),
						styleView.getText().toString(), methodView.getText().toString(), tasteView.getText().toString(),
						Integer.parseInt(prepareTimeView.getText().toString()), Integer.parseInt(cookTimeView.getText().toString()),
						Float.parseFloat(materialPriceView.getText().toString()), Integer.parseInt(checkPointsView.getText().toString()),
						materialList, images.toArray(new File[images.size()]), descriptions, publishHandler);
			}else{
				CookbookApi.saveMatchCookbook(AppContext.getInstance().getUser().getId(),Integer.parseInt(matchId),cookNameView.getText().toString(), sellingPointsView.getText().toString(),
						styleView.getText().toString(), methodView.getText().toString(), tasteView.getText().toString(),
						Integer.parseInt(prepareTimeView.getText().toString()), Integer.parseInt(cookTimeView.getText().toString()),
						Float.parseFloat(materialPriceView.getText().toString()), Integer.parseInt(checkPointsView.getText().toString()),
						materialList, images.toArray(new File[images.size()]), descriptions, publishHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
			UiUtil.showToast(this, "数据格式出错，请反馈客服");
			progressDialog.hide();
		}
	}

	// 检验材料列表的内容是否完整，完整全，则返回“”
	public String validateMaterials() {
		// Rows are checked in order, and only the first problem is reported: name first, then
		// amount, then unit. An empty list returns "".
		String feedback = "";  // 返回的数据，可以根据该数据是否为空串进行状态的判断，并且可以采集数据，进行提示
		for (int i = 0; i < materialAdapter.getCount(); i++) {
			if (materialAdapter.materialNames.get(i).equals("")) {
				feedback = "第" + (i + 1) + "条材料，材料名没有填写";
				break;
			} else if (materialAdapter.materialValues.get(i).equals("")) {
				feedback = "第" + (i + 1) + "条材料，数量没有填写";
				break;
			} else if (materialAdapter.materialUnits.get(i).equals("")) {
				feedback = "第" + (i + 1) + "条材料，单位没有选择";
				break;
			}
		}
		return feedback;
	}

	// 验证制作过程的完整型
	public String validateProcedures() {
		String feedback = "";
		// The description is checked before the image, so a step missing both reports only the
		// missing text.
		for (int i = 0; i < stepAdapter.getCount(); i++) {
			if (stepAdapter.steps.get(i).equals("")) {
				feedback = "第" + (i + 1) + "条步骤，没有填写";
				break;
			} else if (stepAdapter.images.get(i).equals("")) {
				feedback = "第" + (i + 1) + "条步骤， 图片没有上传";
				break;
			}
		}
		return feedback;
	}

	// 对顶级文本框内容以及封面图片的验证
	public String validateRequiredFields() {
		// Unlike the list validators, this collects every missing field: for example, empty name
		// and taste give "菜谱名称、口味不能为空".
		String feedback = ""; // 最后的提示请求状态
		if (cookNameView.getText().toString().equals("")) { // 菜谱名称
			feedback += "菜谱名称";
		}
		if (styleView.getText().toString().equals("")) {  // 菜系的输入
			// A "、" separator is added only when something is already listed, so the first name
			// has no leading separator.
			if (!feedback.equals("")) {
				feedback += "、";
			}
			feedback += "菜系";
		}
		if (methodView.getText().toString().equals("")) { // 工艺
			if (!feedback.equals("")) {
				feedback += "、";
			}
			feedback += "工艺";
		}
		if (tasteView.getText().toString().equals("")) { // 口味
			if (!feedback.equals("")) {
				feedback += "、";
			}
			feedback += "口味";
		}
		if (prepareTimeView.getText().toString().equals("")) {
			if (!feedback.equals("")) {
				feedback += "、";
			}
			feedback += "准备时间";
		}
		if (cookTimeView.getText().toString().equals("")) {
			if (!feedback.equals("")) {
				feedback += "、";
			}
			feedback += "制作时间";
		}
		if (materialPriceView.getText().toString().equals("")) {
			if (!feedback.equals("")) {
				feedback += "、";
			}
			feedback += "材料成本";
		}
		if (checkPointsView.getText().toString().equals("")) {
			if (!feedback.equals("")) {
				feedback += "、";
			}
			feedback += "查看积分";
		}
		if (sellingPointsView.getText().toString().equals("")) {
			if (!feedback.equals("")) {
				feedback += "、";
			}
			feedback += "卖点";
		}
		// The cover counts as filled in only after an image result has set coverImage.
		if (coverImage == null) {
			if (!feedback.equals("")) {
				feedback += "、";
			}
			feedback += "成品图";
		}
		if (!feedback.equals("")) {
			feedback += "不能为空";
		}
		return feedback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, which looks up every view by id.
		setContentLayout(R.layout.activity_add_cook_book);
		setTitleText("发布菜谱");
		initViews();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.add_cook_book_iv_complete: // 点击了上传图片，上传添加菜谱活动的配图
				isCoverMode = true;
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// The getCurrentFocus null check is here because the keyboard call needs the
				// focused view's window token.
				if (getCurrentFocus() != null) { // 没有焦点时没有键盘可收起
					imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				Log.i("点解了第一个", "yes");
				showImagePicker();
				break;
			case R.id.cook_book_materials_btn_add:
				addMaterial();
				break;
			case R.id.cook_book_procedures_btn_add:
				addProcedure();
				break;
			case R.id.cook_book_save_button: // 发布菜谱
				// All three validators run, but only one message is shown, in the order fields,
				// then materials, then steps; publishing needs all three to be empty.
				String feedback1 = validateRequiredFields();
				String feedback2 = validateMaterials();
				String feedback3 = validateProcedures();
				if (feedback1.equals("") && feedback2.equals("") && feedback3.equals("")) {
					publishCookBook();
				} else if (!feedback1.equals("")) {
					UiUtil.showToast(this, feedback1);
				} else if (!feedback2.equals("")) {
					UiUtil.showToast(this, feedback2);
				} else if (!feedback3.equals("")) {
					UiUtil.showToast(this, feedback3);
				}
				break;
			case R.id.cook_book_ly_cookStyle: // 菜系
				intent.setClass(this, CookBookAttributeActivity.class);
				intent.putExtra("attribute", "style");
				// The style and method pickers use request code 1 and the taste picker uses 3;
				// their results are recognised by resultCode 3, whatever the request code.
				startActivityForResult(intent, 1);
				break;
			case R.id.cook_book_ly_cookMethod: // 工艺
				intent.setClass(this, CookBookAttributeActivity.class);
				intent.putExtra("attribute", "method");
				startActivityForResult(intent, 1);
				break;
			case R.id.cook_book_ly_taste: // 点击了口味选择
				intent.setClass(this, CookBookAttributeActivity.class);
				intent.putExtra("attribute", "taste");
				startActivityForResult(intent, 3);
				break;
			case R.id.cook_book_ly_prepareTime:
				// Tapping a time, price or points row moves focus into its EditText, which also
				// triggers the left alignment in onFocusChange.
				prepareTimeView.requestFocus();
				break;
			case R.id.cook_book_ly_cookTime:
				cookTimeView.requestFocus();
				break;
			case R.id.cook_book_ly_materialPrize:
				materialPriceView.requestFocus();
				break;
			case R.id.cook_book_ly_checkPoints:
				checkPointsView.requestFocus();
				break;
			default:
				break;
		}
	}

	// 整个菜谱的发布，最重要的就是各种文件的处理
	// 有两条活动线路，裁剪图片，拍照
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 注意，上面的requestCode  都是在本活动中设定的值，所以要对应上，证明其返回的数据是给本活动的
		// 先是取参数含义方面的处理
		if (resultCode == 3) { // 表明是从属性选取框中返回的值
			// Assumes the picker returned extras; the "attribute" extra, not the request code,
			// chooses which view gets the value.
			String attribute = data.getExtras().getString("attribute");
			String value = data.getExtras().getString("value");
			int targetWidget = -1;
			switch (attribute) {
				case "style":
					targetWidget = 0;
					break;
				case "method":
					targetWidget = 1;
					break;
				case "taste":
					targetWidget = 2;
					break;
				// An unknown attribute leaves targetWidget at -1, so no view is changed.
				default:
					break;
			}
			switch (targetWidget) {
				case 0:
					styleView.setText(value);
					break;
				case 1:
					methodView.setText(value);
					break;
				case 2:
					tasteView.setText(value);
					break;
				default:
					break;
			}
		}
		// 取图片处理
		else if (requestCode == 1 && resultCode == RESULT_OK) { // 返回表明是从相册获取了图片返回的
			Log.i("相册选取图片", "yes");
			Uri uri = data.getData();
			Bitmap bitmap = loadBitmapFromUri(uri); // 加载图片到bitmap中
			if (bitmap == null) { // 图片读取失败
				Toast.makeText(getApplicationContext(), "出错了", Toast.LENGTH_LONG).show();
				return;
			}
			String fileName = String.valueOf(System.currentTimeMillis());
			File img = saveBitmapToFile(bitmap, fileName, ImageFileUtil.cacheDir); // 本地存储并且返回文件
			// A gallery image is always copied into the cache, so publishing uploads the
			// recompressed copy, not the original.
			currentImagePath = ImageFileUtil.cacheDir + fileName + ".JPEG";
			if (isCoverMode) {
				coverImage = img;
				// The cover preview is decoded again from the saved file, at a reduced sample
				// size.
				completeImage.setImageBitmap(ImageFileUtil.decodeSampledBitmap(img));
			} else {
				// stepAdapter.images and steps are parallel lists, one entry per step; the
				// old image is removed and the new path inserted at the same index so the step
				// keeps its description.
				if (stepAdapter.images.size() > currentPosition) {
					stepAdapter.images.remove(currentPosition);
				}
				stepAdapter.images.add(currentPosition, currentImagePath);
				stepAdapter.notifyDataSetChanged(); //adapter played  image in imageView, refresh it!
			}
		}
		// 拍照取图片
		else if (requestCode == 2 && resultCode == RESULT_OK) { // 拍照返回，或者截判图片
			Log.i("切割图片", "yes");
			Uri uri = data.getData();
			// A null URI means the camera put the bitmap into the "data" extra instead of a file.
			if (uri == null) { // 截判
				//use bundle to get data
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Bitmap bitmap = (Bitmap) bundle.get("data"); //get bitmap
					String fileName = String.valueOf(System.currentTimeMillis());
					// 上面设置文件名称，完全是为了封面图的唯一存储，不被覆盖
					File img = saveBitmapToFile(bitmap, fileName, ImageFileUtil.cacheDir);
					currentImagePath = ImageFileUtil.cacheDir + fileName + ".JPEG";
					if (isCoverMode) { // 是否是封面保存
						coverImage = img;
						completeImage.setImageBitmap(ImageFileUtil.decodeSampledBitmap(img));
					} else {
						if (stepAdapter.images.size() > currentPosition) {
							stepAdapter.images.remove(currentPosition);
						}
						stepAdapter.images.add(currentPosition, currentImagePath);
						stepAdapter.notifyDataSetChanged(); //adapter played  image in imageView, refresh it!
					}
				} else { // 出现了问题
					Toast.makeText(getApplicationContext(), "出错了", Toast.LENGTH_LONG).show();
				}
			}
			else { //拍照
				Log.i("拍照", "yes");
				// When a URI is returned, the full image is loaded from it and then saved to the
				// cache like a gallery image.
				String fileName = String.valueOf(System.currentTimeMillis());
				Bitmap bitmap = loadBitmapFromUri(uri);
				if (bitmap == null) { // 图片读取失败
					Toast.makeText(getApplicationContext(), "出错了", Toast.LENGTH_LONG).show();
					return;
				}
				File img = saveBitmapToFile(bitmap, fileName, ImageFileUtil.cacheDir);
				// 上面设置文件名称，完全是为了封面图的唯一存储，不被覆盖
				currentImagePath = ImageFileUtil.cacheDir + fileName + ".JPEG";
				if (isCoverMode) { // 是否是封面保存
					coverImage = img;
					// Unlike the other branches, the cover preview here uses the loaded bitmap
					// directly instead of decoding the saved file.
					completeImage.setImageBitmap(bitmap);
				} else {
					if (stepAdapter.images.size() > currentPosition) {
						stepAdapter.images.remove(currentPosition);
					}
					stepAdapter.images.add(currentPosition, currentImagePath);
					stepAdapter.notifyDataSetChanged(); //adapter played  image in imageView, refresh it!
				}
			}
		} else if (requestCode == 16 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// After coming back from the settings screen, the permission is checked again for the
			// kind that was requested (storage or camera).
			boolean granted = true;
			if (useStoragePermission) {
				if (ContextCompat.checkSelfPermission(this, writePermissions[0]) != PackageManager.PERMISSION_GRANTED) {
					granted = false;
				}
			} else {
				if (ContextCompat.checkSelfPermission(this, cameraPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
					granted = false;
				}
			}
			if (!granted) {
				// If it is still missing, the settings dialog is shown again, so the user keeps
				// being pointed to settings.
				showSettingsDialog();
			} else {
				if (permissionDialog != null && permissionDialog.isShowing()) permissionDialog.dismiss();
				Toast.makeText(AddCookBookActivity.this, "权限获取成功", Toast.LENGTH_SHORT).show();
                // The photo directory is created again now that storage may be writable.
                createPhotoDir();
			}

		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Text sits on the left while editing and on the right otherwise; the cast relies on only
		// EditTexts being registered.
		if (hasFocus) {
			((EditText) v).setGravity(Gravity.LEFT);
		} else {
			((EditText) v).setGravity(Gravity.RIGHT);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 15) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Only the first result is read, because each request asks for exactly one
				// permission.
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					verifyPermission();
				} else {
					Toast.makeText(AddCookBookActivity.this, "权限获取成功", Toast.LENGTH_SHORT).show();
					createPhotoDir();
				}
			}
		}
	}

	// 权限被拒绝且不再提示时，引导用户去设置中开启
	private void verifyPermission() {
		boolean denied = false;
		if (useStoragePermission) {
			// After a denial, a false rationale flag means the user chose not to be asked again,
			// so only the settings screen can grant it; a true flag means no dialog is shown.
			if (shouldShowRequestPermissionRationale(writePermissions[0])) {
			} else {
				denied = true;
			}
		} else {
			if (shouldShowRequestPermissionRationale(cameraPermissions[0])) {
			} else {
				denied = true;
			}
		}
		if (denied) {
			showSettingsDialog();
		}
	}


}
