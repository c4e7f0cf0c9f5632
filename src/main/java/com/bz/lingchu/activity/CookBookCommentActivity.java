/*
 * Collects a score, a stability rating, a comment type, text and up to three photos for one
 * cookbook, then posts them through CookbookApi.commentCookbook. Photo paths live in the static
 * ImageSelection lists; the camera result adds to them. On every onResume the grid adapter decodes
 * the paths not yet processed on a worker thread, saves cached copies and refreshes the grid. On
 * save the form is checked, the cached JPEG files are gathered and sent, and a parsed reply resets
 * the cache and the selection before the screen finishes with an update flag.
 */
package com.bz.lingchu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.base.ImageSelection;
import com.bz.lingchu.util.ImageFileUtil;
import com.bz.lingchu.util.UiUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CookBookCommentActivity extends BaseActivity implements View.OnClickListener {
	
	private RatingBar scoreBar;
	private RatingBar stabilityBar;
	private RadioGroup commentTypeGroup;
	private TextView explainText;
	private EditText contentEdit;
	private GridView imageGrid;
	private PhotoGridAdapter gridAdapter;
	private LinearLayout gridLayout;
	private Button saveButton;
	/**
	 * Holds the checked radio button's text; it decides whether photos are required and whether
	 * any files are sent.
	 */
	private String commentType = ""; //评论类型(一般/作品/菜单/旺销)
	private MaterialDialog dialog;
	/**
	 * Rebuilt from ImageSelection.selectedPaths on every save.
	 */
	ArrayList<File> selectedFiles = new ArrayList<>();
	
	//提交评论
	private final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
	    @Override
	    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
	    	// hide keeps the dialog for reuse, and the screen stays open so the user can save
	    	// again.
	    	dialog.hide();
	        UiUtil.showToastRes(CookBookCommentActivity.this, R.string.access_server_failed);
	    }

	    @Override
	    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
	    	String json = new String(response);
	    	try {
				JSONObject jsonObject = new JSONObject(json); //最外层的数据(status,msg,result)
				if(jsonObject.getString("status").equals("success")){ //请求是否成功
					UiUtil.showToast(CookBookCommentActivity.this, jsonObject.getString("msg"));
				}else{ //请求失败
					UiUtil.showToast(CookBookCommentActivity.this, jsonObject.getString("msg"));
				}
				// Any reply that parses as JSON, success or not, clears the image cache and the
				// shared selection and finishes with update=true under result code 0.
				ImageFileUtil.clearCache();
				ImageSelection.loadedCount = 0;
				ImageSelection.selectedPaths.clear();
				ImageSelection.bitmaps.clear();
				dialog.dismiss();
				Intent intent = new Intent();
				intent.putExtra("update", true);
				setResult(0, intent);
				finish();
			} catch (JSONException e) {
				// An unparseable reply keeps the screen and the selection, so the user can retry.
				dialog.hide();
				UiUtil.showToastRes(CookBookCommentActivity.this, R.string.abnormal_data_format);
			}
	    }
	};
	
	public void initViews(){
		dialog = UiUtil.createProgressDialog(this, "正在保存...");
		
		// Starts from an empty image cache so photos from an earlier comment are not sent again.
		if(ImageFileUtil.fileExists("")){ //删除缓存图片
			ImageFileUtil.clearCache();
		}
		try {
			ImageFileUtil.createDir("");//创建图片存储目录
		} catch (IOException e) {
			UiUtil.showToast(this, "创建目录失败");
		}
		// loadedCount must return to 0 along with clearing the lists, because the loader decodes
		// paths from loadedCount onward.
		ImageSelection.loadedCount = 0;
		ImageSelection.selectedPaths.clear();//清空原有图片路径
		ImageSelection.bitmaps.clear();//清空原有bitmap集合
		
		scoreBar = (RatingBar)findViewById(R.id.procedures_comment_rb_score);
		stabilityBar = (RatingBar)findViewById(R.id.procedures_comment_rb_stability);
		commentTypeGroup = (RadioGroup)findViewById(R.id.procedures_comment_btGroup);
		explainText = (TextView)findViewById(R.id.procedures_comment_tv_explain);
		contentEdit = (EditText)findViewById(R.id.procedures_comment_ev_content);
		imageGrid = (GridView)findViewById(R.id.noScrollgridview);
		gridLayout = (LinearLayout)findViewById(R.id.procedures_comment_layout_grid_view);
		saveButton = (Button)findViewById(R.id.procedures_comment_btn_save);
		
		
		explainText.setText("随意的评论");
		// The layout must start with one button checked; with none the id is -1 and findViewById
		// finds no view.
		commentType = ((RadioButton)findViewById(commentTypeGroup.getCheckedRadioButtonId())).getText().toString(); //初始化评论类型
		commentTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				commentType = ((RadioButton)findViewById(commentTypeGroup.getCheckedRadioButtonId())).getText().toString();
				// Only 一般 hides the photo grid; for the other three types getMissingItems requires
				// at least one photo.
				switch(commentType){ //选择的评论类型(一般/作品/菜单/旺销)
					case "一般":
						explainText.setText("随意的评论");
						gridLayout.setVisibility(View.GONE);
						break;
					case "作品":
						explainText.setText("自己的作品(需上传图片)");
						gridLayout.setVisibility(View.VISIBLE);
						break;
					case "菜单":
						explainText.setText("餐馆含有该菜的菜单(需上传图片)");
						gridLayout.setVisibility(View.VISIBLE);
						break;
					case "旺销":
						explainText.setText("该菜在餐馆旺销(需上传图片)");
						gridLayout.setVisibility(View.VISIBLE);
						break;
				}
			}

		});
		
		// A transparent selector removes the press highlight from grid cells.
		imageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
	    gridAdapter = new PhotoGridAdapter(this);
	    gridAdapter.reload();
		imageGrid.setAdapter(gridAdapter);
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The add tile is the last cell, at index bitmaps.size(); every other cell
				// opens that bitmap's preview by position.
				if(position==ImageSelection.bitmaps.size()){
					new PhotoPopupWindow(CookBookCommentActivity.this, imageGrid);
				}else{
					Intent intent = new Intent(CookBookCommentActivity.this, PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
		
		saveButton.setOnClickListener(this);
	}
	
	//提交评论
	public void submitComment(ArrayList<File> file){
		try {
			// The cookId extra is read as a string and parsed to int, and the ratings are cut to
			// whole numbers, so 3.5 stars is sent as 3; any exception while starting the request
			// is only printed.
			CookbookApi.commentCookbook(AppContext.getInstance().getUser().getId(), Integer.parseInt(getIntent().getStringExtra("cookId")), (int)scoreBar.getRating(), (int)stabilityBar.getRating(), contentEdit.getText().toString(), commentType, file.toArray(new File[file.size()]), responseHandler);
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * Lists each empty item joined by 、 and adds 不能为空 at the end, so a zero score and empty text
	 * give 总评分、评论内容不能为空; an empty result means the form is complete.
	 */
	public String getMissingItems(){
		String missingItems = "";
		if(scoreBar.getRating() == 0) missingItems += "总评分";
		if(stabilityBar.getRating() == 0) {
			if(!missingItems.equals("")){
				missingItems += "、";
			}
			missingItems += "稳定度";
		}
		if(contentEdit.getText().toString().equals("")){
			if(!missingItems.equals("")){
				missingItems += "、";
			}
			missingItems += "评论内容";
		}
		if(!commentType.equals("一般") && ImageSelection.selectedPaths.size()==0){
			if(!missingItems.equals("")){
				missingItems += "、";
			}
			missingItems += "图片";
		}
		if(!missingItems.equals("")) missingItems += "不能为空";
		return missingItems;
	}
	//打开相机进行拍照
	public void openCamera(){
		// The camera writes the full-size photo to a file under lingchu on external storage, named
		// by the current time in milliseconds; capturePath keeps that path for onActivityResult,
		// and request code 0 marks the result.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
        File file =new File(Environment.getExternalStorageDirectory() + "/lingchu/" , String.valueOf(System.currentTimeMillis()) + ".jpg");
        capturePath = file.getPath(); 
        Uri uri = Uri.fromFile(file);  
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri); 
        startActivityForResult(openCameraIntent,0);
	}
	private String capturePath = "";

	//处理拍照的结果
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){ //摄像机拍照结果
			case 0: 
				// A shot is added only when the camera reports success and fewer than three photos
				// are selected; it is decoded later by the reload in onResume.
				if(ImageSelection.selectedPaths.size()<3 && resultCode==RESULT_OK){
					ImageSelection.selectedPaths.add(capturePath); //把拍摄的照片加入到需要存储的原图集合
				}
				break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.procedures_comment_btn_save: //保存按钮
				if(getMissingItems().equals("")){
					selectedFiles.clear();
					for(int i=0;i<ImageSelection.selectedPaths.size();i++){
						// Takes the text between the last slash and the last dot, so
						// /a/b/photo1.jpg gives photo1, the same name loadImages passed to
						// saveBitmap; the file sent is that name plus .JPEG in
						// ImageFileUtil.cacheDir.
						String imgName = ImageSelection.selectedPaths.get(i).substring(ImageSelection.selectedPaths.get(i).lastIndexOf("/")+1 , ImageSelection.selectedPaths.get(i).lastIndexOf("."));
						// No files are gathered for the 一般 type, even if photos were selected.
						if(!commentType.equals("一般")){
							selectedFiles.add(new File(ImageFileUtil.cacheDir + imgName + ".JPEG"));
						}
					}  
					dialog.show();
					submitComment(selectedFiles);
				}else{
					UiUtil.showToast(this, getMissingItems());
				}
				break;
		}
		
	}
	
	/**
	 * Shows ImageSelection.bitmaps followed by one trailing add tile, and keeps no list of its
	 * own.
	 */
	public class PhotoGridAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		public class GridItemHolder{
			public ImageView imageView;
		}

		public PhotoGridAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}
		public void reload(){
			loadImages();
		}
		
		/**
		 * Created on the main thread when the adapter is built in initViews, so messages from the
		 * loader thread run notifyDataSetChanged on the UI thread.
		 */
		Handler uiHandler = new Handler(){
	   		@Override
	   		public void handleMessage(Message msg) {
	   			switch(msg.what){
	   				case 1:
	   					gridAdapter.notifyDataSetChanged();
	   					break;
	   			}
	   			super.handleMessage(msg);
	   		}
	   	};
		public void loadImages(){
			new Thread(new Runnable(){
				public void run() {
					// Decodes only the paths from loadedCount on, so each reload picks up new
					// photos without redoing earlier ones. Bitmaps are appended in path order.
					// One thread at a time: a thread started by a later resume waits here.
					synchronized(ImageSelection.class){
						// Runs until every selected path has a bitmap; because bitmaps are added
						// in path order, bitmaps.get(i) belongs to selectedPaths.get(i).
						while(ImageSelection.loadedCount!=ImageSelection.selectedPaths.size()){
							try{
	                    		String path = ImageSelection.selectedPaths.get(ImageSelection.loadedCount);
	                    		System.out.println(path);
	                    		Bitmap bmp = ImageSelection.decodeBitmap(path);//从文件中取出图片
	                    		ImageSelection.bitmaps.add(bmp); //存入缓存图片集合
	                    		// The cached copy is named after the photo's file name without its
	                    		// extension, which is the name onClick later uses to find it.
	                    		ImageFileUtil.saveBitmap(bmp,""+path.substring(path.lastIndexOf("/")+1,path.lastIndexOf(".")));
	                    		ImageSelection.loadedCount++; //图片处理完毕,指向下一张图片
	                    		Message message = new Message();
		                		message.what = 1;
		                		uiHandler.sendMessage(message);
	                    	} catch (IOException e) {
	                    		// A photo that cannot be read (e.g. a shot the camera did not save)
	                    		// leaves the selection, so the next one is decoded.
	                    		ImageSelection.selectedPaths.remove(ImageSelection.loadedCount);
	                    		e.printStackTrace();
	                    	}
						}
					}
					// One last refresh after the loop, so the grid is redrawn even when nothing
					// new was decoded.
					Message message = new Message();
            		message.what = 1;
            		uiHandler.sendMessage(message);
				}
			}).start();
		}
		
		public int getCount() {
			// One more than the photos, for the add tile, so two photos give three cells.
			return ImageSelection.bitmaps.size() + 1;
		}
		
		public Object getItem(int arg0) {
			return null;
		}
		
		public long getItemId(int arg0) {
			return 0;
		}
		
		public View getView(int index, View convertView, ViewGroup parent) {
			GridItemHolder holder;
			if(convertView==null){
				convertView = inflater.inflate(R.layout.item_published_grida, parent ,false);
				holder = new GridItemHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			}else{
				holder = (GridItemHolder) convertView.getTag();
			}
			// With three photos the add tile sits at index 3 and is hidden, so no fourth photo can
			// be added from the grid.
			if(index==ImageSelection.bitmaps.size()){
				holder.imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused));
				if(index == 3){
					holder.imageView.setVisibility(View.GONE);
				}
			}else{
				holder.imageView.setImageBitmap(ImageSelection.bitmaps.get(index)); 
			}
			return convertView;
		}
	}
	//点击添加照片弹出选择图片
	public class PhotoPopupWindow extends PopupWindow {
		public PhotoPopupWindow(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

			// Fills the screen and opens at the bottom; a background drawable is set so that
			// touches outside can dismiss the window.
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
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
					// The photo comes back through onActivityResult with request code 0.
					openCamera();
					dismiss();
				}
			});
			photo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(CookBookCommentActivity.this, PhotoAlbumActivity.class);
					// Any change to the selection shows up when onResume reloads the grid on
					// return.
					startActivity(intent);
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentLayout(R.layout.activity_cook_book_comment);
		setTitleText("评论");
		// initViews must run here because it creates gridAdapter, which onResume uses.
		initViews();
	}
	
	@Override
	protected void onResume() {
		// Selected paths not yet decoded are processed each time the screen comes back, after any
		// camera result.
		gridAdapter.reload();
		super.onResume();
	}
	
}
