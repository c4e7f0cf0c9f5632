/*
 * Lets the user write a post, attach up to three photos and publish it under one of up to three
 * columns. Picked photo paths, their decoded bitmaps and a count of how many have been decoded
 * live in ImageSelection's static members; initView resets them and a parsed upload reply clears
 * them. The camera result adds paths, and each time the screen resumes the grid adapter decodes
 * new ones on a background thread and passes each to ImageFileUtil.saveBitmap. On Android 6.0 and
 * later, storage and camera permissions go through a rationale dialog and the system request, then
 * the app settings screen once further prompts are ruled out; useStoragePermission chooses which
 * permission each step handles. Saving checks the text and column, maps each path to a file under
 * ImageFileUtil.cacheDir and sends them with savePost.
 */
package com.bz.lingchu.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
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
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.base.ImageSelection;
import com.bz.lingchu.bean.Column;
import com.bz.lingchu.util.ImageFileUtil;
import com.bz.lingchu.util.UiUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewsActivity extends BaseActivity {

    private GridView photoGrid;
    private PublishGridAdapter photoAdapter;
    private EditText contentEdit;
    private Button saveButton;
    private MaterialDialog uploadDialog;
    private RadioGroup columnGroup;
    /**
     * Columns passed in by the starting screen; onStart rereads them and fills one radio button
     * for each of the first three.
     */
    List<Column> columnList;
    private RadioButton column0Button,column1Button,column2Button;
    /**
     * -1 means no column is chosen yet, and the save button refuses to upload in that state.
     * Otherwise it holds the checked button's id, which onStart set to a column id.
     */
    private int selectedColumn = -1;
    private AlertDialog permissionDialog;
    /**
     * Single-entry arrays so they can be passed straight to requestPermissions; index 0 is the
     * permission that gets checked.
     */
    private String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private String[] cameraPermissions = {
            Manifest.permission.CAMERA
    };
    /**
     * Picks which permission the rationale, request, result and settings steps deal with. It is
     * true for storage, set when the photo popup is opened on 6.0 and later, and false for camera,
     * set by the popup's camera button.
     */
    private boolean useStoragePermission = false;

    /**
     * 检查权限并显示popup
     */
    private void showPhotoPopup() {
        // Runtime permission checks exist only from Android 6.0; older versions hold the
        // permission from install, so the popup opens straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            useStoragePermission = true;
            if (ContextCompat.checkSelfPermission(this, storagePermissions[0])
                    != PackageManager.PERMISSION_GRANTED) {
                // Without storage access the popup does not open, and after granting, the user has
                // to tap the add tile again.
                showPermissionRationale();
            } else {
                // The popup shows itself from its constructor, so no reference to it is kept.
                new PhotoSourcePopup(this,photoGrid);
            }
        } else {
            new PhotoSourcePopup(this,photoGrid);
        }
    }

    /**
     * 说明需要获取权限原因，提示用户是否打开
     */
    private void showPermissionRationale() {
        String rationale;
        if (useStoragePermission) {
            rationale = "6.0手机版本以上需要启动存储权限权限；\n否则，您将无法正常使用零厨";
        } else {
            rationale = "6.0手机版本以上需要启动相机权限；\n否则，您将无法正常使用零厨";
        }
        // Not cancelable, so only its two buttons close it; cancel just drops the request without
        // any further prompt.
        new AlertDialog.Builder(this)
                .setTitle("手机权限")
                .setMessage(rationale)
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

    private void requestPermission() {
        if (useStoragePermission) {
            // Both permissions use request code 15. onRequestPermissionsResult tells them apart by
            // useStoragePermission, not by the code.
            ActivityCompat.requestPermissions(this, storagePermissions, 15);
        } else {
            ActivityCompat.requestPermissions(this, cameraPermissions, 15);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The SDK check guards shouldShowRequestPermissionRationale, which exists only from
        // Android 6.0. Only the first result is read because each request asks for a single
        // permission.
        if (requestCode == 15
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (useStoragePermission) {
                    // After a plain denial this returns true and nothing more happens, so the next
                    // tap shows the rationale again. It returns false once the user has ruled out
                    // further prompts, and then only the settings screen can grant access.
                    if (!shouldShowRequestPermissionRationale(storagePermissions[0])) {
                        showPermissionDeniedDialog();
                    }
                } else {
                    if (!shouldShowRequestPermissionRationale(cameraPermissions[0])) {
                        showPermissionDeniedDialog();
                    }
                }
            } else {
                Toast.makeText(this, "权限获取成功", Toast.LENGTH_SHORT).show();
                // Once the permission is granted, the image cache directory is reset the same way
                // initView does it: cleared if present and no picked image needs its cached copy,
                // then recreated.
                if (ImageFileUtil.fileExists("") && ImageSelection.selectedPaths.isEmpty()) {
                    ImageFileUtil.clearCache();
                }
                try {
                    ImageFileUtil.createDir("");
                } catch (IOException e) {
                    UiUtil.showToast(AddNewsActivity.this, "创建目录失败");
                }
            }
        }
    }

    /**
     * Offers to open the app's settings page. The storage wording is the default, and the camera
     * wording replaces it when useStoragePermission is false.
     */
    private void showPermissionDeniedDialog() {
        String title = "存储权限不可用";
        String msg = "请在-应用设置-权限-中，允许零厨使用存储权限";
        if (!useStoragePermission) {
            title = "相机权限不可用";
            msg = "请在-应用设置-权限-中，允许零厨使用相机权限";
        }
        // Kept in a field so the return from settings can dismiss it if it is still showing once
        // access has been granted.
        permissionDialog = new AlertDialog.Builder(AddNewsActivity.this)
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

    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Request code 16 brings control back to onActivityResult, which re-checks the permission
        // state on return.
        startActivityForResult(intent, 16);
    }

    /**
     * Resets the image cache and the shared selection state, so each opening of this screen starts
     * with no photos, then wires up the column group, grid and save button. It is called from
     * onCreate after the layout is set.
     */
    public void initView() {
        setTitleText("发布厨话");


        // Here the cache is cleared whenever fileExists reports true, unlike the permission paths,
        // which keep it while photos are selected.
        if (ImageFileUtil.fileExists(""))
            ImageFileUtil.clearCache();
        try {
            ImageFileUtil.createDir("");
        } catch (IOException e) {
            UiUtil.showToast(AddNewsActivity.this, "创建目录失败");
        }

        // All three are reset together because the loader decodes selectedPaths from index
        // loadedCount onward and appends to bitmaps; leftovers from an earlier visit would
        // otherwise be shown or skipped.
        ImageSelection.loadedCount = 0;
        ImageSelection.selectedPaths.clear();
        ImageSelection.bitmaps.clear();

        columnGroup = (RadioGroup)findViewById(R.id.add_news_column_btGroup);

        column0Button = (RadioButton) findViewById(R.id.add_news_column_bt0);
        column1Button = (RadioButton) findViewById(R.id.add_news_column_bt1);
        column2Button = (RadioButton) findViewById(R.id.add_news_column_bt2);

        columnGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // checkedId is the button's current id, which onStart replaced with a
                        // column id, so it is sent as the column unchanged.
                        selectedColumn = checkedId;
                    }
                }
        );

        uploadDialog = UiUtil.createProgressDialog(this, "正在上传");
        contentEdit = (EditText) findViewById(R.id.news_ev_content);
        photoGrid = (GridView) findViewById(R.id.noScrollgridview);
        // A transparent selector removes the default highlight behind tapped tiles.
        photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        photoAdapter = new PublishGridAdapter(this);
        // Starts decoding any paths not yet loaded. With the state just reset there are none, so
        // the grid shows only the add tile.
        photoAdapter.reload();
        photoGrid.setAdapter(photoAdapter);

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before the popup or a new screen covers the content edit.
                imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // The add tile sits at index bitmaps.size(), one past the last photo, which
                // matches getCount. With two photos, position 2 opens the source popup, while
                // positions 0 and 1 open the preview.
                if (position == ImageSelection.bitmaps.size()) {
                    showPhotoPopup();
                } else {
                    Intent intent = new Intent(AddNewsActivity.this, PhotoActivity.class);
                    // The preview screen gets the tapped index under the key ID.
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }

        });
        saveButton = (Button) findViewById(R.id.news_save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {

            // One list per listener, cleared before each attempt so a repeated tap does not resend
            // earlier files.
            ArrayList<File> files = new ArrayList<File>();
            @Override
            public void onClick(View v) {
                // Text is checked before the column, so an empty post with no column reports only
                // the missing text.
                if(!isContentNotEmpty())
                {
                    UiUtil.showToast(AddNewsActivity.this,"请输入您现在想说的");
                }
                else if(selectedColumn == -1)
                {
                    UiUtil.showToast(AddNewsActivity.this,"请选择要发布的话题");
                }
                else{
                    uploadDialog.setContent("正在上传");
                    uploadDialog.show();
                    files.clear();
                    for (int i = 0; i < ImageSelection.selectedPaths.size(); i++) {
                        // Takes the name between the last slash and the last dot. For example,
                        // /sdcard/lingchu/photo.jpg gives photo and the file cacheDir +
                        // photo.JPEG, the same base name the loader passed to saveBitmap. This
                        // needs every path to have a dot after its last slash.
                        String fileName = ImageSelection.selectedPaths.get(i).substring(ImageSelection.selectedPaths.get(i).lastIndexOf("/") + 1, ImageSelection.selectedPaths.get(i).lastIndexOf("."));
                        files.add(new File(ImageFileUtil.cacheDir + fileName + ".JPEG"));
                    }

                    uploadNews(files);
                }
            }
        });

    }

    /**
     * 上传话题
     */
    public void uploadNews(ArrayList<File> files){
        try
        {
            // Sends the user id, the selected column id, the raw text and the cached image files,
            // and the reply goes to uploadHandler.
            CookbookApi.savePost(
                    AppContext.getInstance().getUser().getId(),
                    selectedColumn,
                    contentEdit.getText().toString(),
                    files.toArray(new File[files.size()]),
                    uploadHandler
            );
        }catch (Exception e)
        {
            // Any exception raised while collecting the arguments or starting the request ends
            // here with the none_found_file message, and the dialog is closed so the user can try
            // again.
            UiUtil.showToastRes(AddNewsActivity.this, R.string.none_found_file);

            uploadDialog.dismiss();
        }
    }

    /**
     * Path the camera was told to write to. takePhoto sets it and onActivityResult reads it,
     * taking the path from this field rather than from the result intent.
     */
    private String photoPath = "";
    private final AsyncHttpResponseHandler uploadHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiUtil.showToastRes(AddNewsActivity.this, R.string.access_server_failed);
            uploadDialog.dismiss();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String responseString = new String(responseBody);
            try
            {
                JSONObject obj = new JSONObject(responseString);
                // Both statuses show the server's msg and then go on to leave the screen.
                if(obj.getString("status").equals("success"))
                {
                    UiUtil.showToast(AddNewsActivity.this,obj.getString("msg"));
                }else{
                    UiUtil.showToast(AddNewsActivity.this,obj.getString("msg"));
                }
                // Clears the cache and the shared selection so the next visit starts empty; only a
                // reply that fails to parse keeps the screen open.
                uploadDialog.dismiss();
                ImageFileUtil.clearCache();
                ImageSelection.loadedCount = 0;
                ImageSelection.selectedPaths.clear();
                ImageSelection.bitmaps.clear();
                finish();
            }catch (JSONException e)
            {
                UiUtil.showToastRes(AddNewsActivity.this, R.string.abnormal_data_format);
                uploadDialog.dismiss();
            }
        }
    };

    /**
     * 判断发布内容是否为空。
     * @return 返回布尔类型true不为空false为空
     */
    public Boolean isContentNotEmpty()
    {
        // Only an empty string counts as empty, so text of spaces or line breaks alone passes as
        // content.
        if(contentEdit.getText().toString().equals(""))
        {
            return false;
        }else{
            return true;
        }
    }

    //启动摄像功能并保存图片
    @SuppressLint("SdCardPath")
    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Named after the current time in milliseconds, so each shot gets a new file in the
        // lingchu folder on external storage.
        File file = new File(Environment.getExternalStorageDirectory()+ "/lingchu/", String.valueOf(System.currentTimeMillis()) + ".jpg");
        photoPath = file.getPath();
        // With EXTRA_OUTPUT the camera writes the full image to this file instead of returning it
        // in the intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        // Request code 0 is matched in onActivityResult.
        startActivityForResult(intent, 0);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // The photo is added only while fewer than three are selected. Its bitmap is
                // decoded later, when onResume reloads the adapter.
                if (ImageSelection.selectedPaths.size() < 3 && resultCode == RESULT_OK) {
                    ImageSelection.selectedPaths.add(photoPath);
                }
                break;
            case 16://系统设置返回
                // Re-reads whichever permission useStoragePermission selects. If it is still
                // denied, the settings dialog is shown again, so the prompt repeats until access
                // is granted or the user cancels.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int result;
                    if (useStoragePermission) {
                        result = ContextCompat.checkSelfPermission(this, storagePermissions[0]);
                    } else {
                        result = ContextCompat.checkSelfPermission(this, cameraPermissions[0]);
                    }

                    if (result != PackageManager.PERMISSION_GRANTED) {
                        showPermissionDeniedDialog();
                    } else {
                        if (permissionDialog != null && permissionDialog.isShowing()) {
                            permissionDialog.dismiss();
                        }
                        Toast.makeText(AddNewsActivity.this, "权限获取成功", Toast.LENGTH_SHORT).show();
                        // Same cache reset as after a granted permission request: the cache is
                        // cleared only when fileExists reports true and no photo is selected, and
                        // then createDir is called.
                        if (ImageFileUtil.fileExists("") && ImageSelection.selectedPaths.isEmpty()) {
                            ImageFileUtil.clearCache();
                        }
                        try {
                            ImageFileUtil.createDir("");
                        } catch (IOException e) {
                            UiUtil.showToast(AddNewsActivity.this, "创建目录失败");
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // setContentLayout must run before initView, which looks up its views in this layout.
        setContentLayout(R.layout.activity_add_news);
        initView();
    }

    @Override
    protected void onResume() {
        // Each time the screen comes back from the camera, album or preview screen (after any
        // camera result), paths added meanwhile are decoded here before the grid redraws.
        photoAdapter.reload();
        super.onResume();
    }

    /**
     * Grid adapter over ImageSelection.bitmaps plus one trailing add tile; it keeps no list of its
     * own.
     */
    public class PublishGridAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public PublishGridAdapter(Context context) {
            inflater=LayoutInflater.from(context);
        }


        /**
         * reload only delegates to loadPhotosAsync, and each call starts a new thread.
         */
        public void reload(){
            loadPhotosAsync();
        }

        /**
         * Built on the main thread along with the adapter, so its messages are handled there. The
         * loader thread sends what 1 to have the grid redrawn, since views may only change on that
         * thread.
         */
        Handler refreshHandler= new  Handler()
        {

            public  void  handleMessage(Message msg) {
                switch  (msg.what) {
                    case 1:
                        photoAdapter.notifyDataSetChanged();
                        break ;
                }
                super .handleMessage(msg);
            }
        };

        public void loadPhotosAsync() {
            new Thread(new Runnable() {

                @Override
                public void run()
                {
                    // Decodes from index loadedCount to the end of selectedPaths, so only paths
                    // added since the last run are processed. For example, with loadedCount 1 and
                    // three paths, indexes 1 and 2 are decoded and loadedCount ends at 3.
                    while(ImageSelection.loadedCount!= ImageSelection.selectedPaths.size())
                    {
                        try
                        {
                            String imageName=ImageSelection.selectedPaths.get(ImageSelection.loadedCount);
                            System.out.println(imageName);
                            Bitmap bitmap= ImageSelection.decodeBitmap(imageName);
                            // bitmaps grows in the same order as selectedPaths, so a grid index is
                            // also an index into the path list.
                            ImageSelection.bitmaps.add(bitmap);
                            String baseName=imageName.substring(imageName.lastIndexOf("/") + 1, imageName.lastIndexOf("."));
                            ImageFileUtil.saveBitmap(bitmap, baseName);
                            ImageSelection.loadedCount++;
                            Message message=new Message();
                            message.what=1;
                            // Redraws after each photo, so tiles appear one at a time rather than
                            // all at the end.
                            refreshHandler.sendMessage(message);
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            // An unreadable image leaves the selection, so the loop moves on.
                            ImageSelection.selectedPaths.remove(ImageSelection.loadedCount);
                        }
                    }
                    // A final refresh runs even when nothing was decoded, so the grid also redraws
                    // after paths have been removed.
                    Message message=new Message();
                    message.what=1;
                    refreshHandler.sendMessage(message);
                }
            }).start();
        }

        /**
         * One more than the number of decoded bitmaps, to make room for the add tile; for example,
         * two photos give three cells.
         */
        public int getCount() {
            return ImageSelection.bitmaps.size() +1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            GridItemHolder holder ;
            // Reuses the recycled cell view and keeps its ImageView in a holder tag, so the lookup
            // runs only when a cell is first inflated.
            if (view == null) {
                view = inflater.inflate(R.layout.item_published_grida, viewGroup,false);
                holder = new GridItemHolder();
                holder.imageView=(ImageView) view.findViewById(R.id.item_grida_image);
                view.setTag(holder);
            } else{
                holder = (GridItemHolder) view.getTag();
            }
            if(i == ImageSelection.bitmaps.size()){
                holder.imageView.setImageBitmap(BitmapFactory.decodeResource( getResources(), R.drawable.icon_addpic_unfocused));
                // Index 3 means three photos are already shown, the most the camera path accepts,
                // so the add tile is hidden.
                if(i==3){
                    holder.imageView.setVisibility(View.GONE);
                }
            }else{
                holder.imageView.setImageBitmap(ImageSelection.bitmaps.get(i));
            }
            return view;
        }

        public  class  GridItemHolder
        {
            public ImageView imageView;
        }

    }

    /**
     * Full-screen popup anchored at the bottom of the given view, offering camera, album or
     * cancel. It shows itself during construction, so creating one is all a caller does.
     */
    public class PhotoSourcePopup extends PopupWindow {
        public PhotoSourcePopup(Context mContext, View parent) {
            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
            setWidth(LayoutParams.FILL_PARENT);
            setHeight(LayoutParams.FILL_PARENT);
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
            Button camera = (Button) view .findViewById(R.id.item_popupwindows_camera);
            Button photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            Button cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
            camera.setOnClickListener(new View.OnClickListener() {

                //按下从系统相机拍摄图片
                public void onClick(View v) {
                    // Switches the permission flow to the camera before any check, so any
                    // rationale, request or settings return that follows deals with the camera
                    // permission.
                    useStoragePermission = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(AddNewsActivity.this, cameraPermissions[0])
                                != PackageManager.PERMISSION_GRANTED) {
                            showPermissionRationale();
                        } else {
                            takePhoto();
                        }
                    } else {
                        takePhoto();
                    }
                    // The popup closes in every branch, including when the rationale dialog
                    // appears instead of the camera.
                    dismiss();
                }
            });
            photo.setOnClickListener(new View.OnClickListener() {

                //点击进入图片选择界面
                public void onClick(View v) {
                    // When this screen resumes, the adapter reload decodes any paths added to
                    // selectedPaths in the meantime.
                    Intent intent = new Intent(AddNewsActivity.this,PhotoAlbumActivity.class);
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
    protected void onStart() {
        super.onStart();
        // Expects a "columnList" extra; buttons past its last column (all of them before the
        // columns have loaded) are hidden. The buttons get their names and take their ids, and
        // those ids become selectedColumn values. onStart runs on every return to the screen, so
        // this is reapplied each time.
        columnList = (List<Column>)getIntent().getSerializableExtra("columnList");
        column0Button.setVisibility(columnList.size() > 0 ? View.VISIBLE : View.GONE);
        column1Button.setVisibility(columnList.size() > 1 ? View.VISIBLE : View.GONE);
        column2Button.setVisibility(columnList.size() > 2 ? View.VISIBLE : View.GONE);
        if (columnList.isEmpty())
            return;
        column0Button.setText(columnList.get(0).getColumnName());
        column0Button.setId(columnList.get(0).getId());

        // Each early return stops at the last column present. With two columns, buttons 0 and 1
        // get names and ids, and button 2 stays hidden.
        if (columnList.size() < 2)
            return;
        column1Button.setText(columnList.get(1).getColumnName());
        column1Button.setId(columnList.get(1).getId());

        if (columnList.size() < 3)
            return;
        column2Button.setText(columnList.get(2).getColumnName());
        column2Button.setId(columnList.get(2).getId());
    }
}
