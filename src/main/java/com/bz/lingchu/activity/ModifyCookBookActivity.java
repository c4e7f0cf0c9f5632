/*
 * Edits an existing recipe on the server one field at a time, and can also submit the whole
 * recipe. onCreate runs initViews and then populateViews, which fill the screen from the passed
 * ProductionInfo and load the materials and steps over HTTP. A field edit goes out through an
 * input dialog or a picker activity, and its result comes back to the screen through the
 * attributeIndex and pendingValue fields that the attribute response handler reads. The cover
 * photo is chosen through a permission check and a popup, saved as a JPEG in the cache directory
 * and uploaded at once. The save button checks every field and uploads the whole recipe, and the
 * back menu returns the updated ProductionInfo to the caller.
 */
package com.bz.lingchu.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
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
import com.bz.lingchu.adapter.EditableMaterialsAdapter;
import com.bz.lingchu.adapter.ProceduresAdapter;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.base.ImageSelection;
import com.bz.lingchu.bean.MaterialIfo;
import com.bz.lingchu.bean.Procedures;
import com.bz.lingchu.bean.ProductionInfo;
import com.bz.lingchu.listener.OnItemActionListener;
import com.bz.lingchu.listener.OnTextInputListener;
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

/**
 * Receives clicks on field rows and buttons, focus changes on the numeric fields, text typed into
 * the UiUtil input dialog (onTextInput), and edit or delete actions from step rows (onItemAction).
 * Together with the HTTP response handlers at the end of the class, these callbacks drive the
 * whole screen.
 */
public class ModifyCookBookActivity extends BaseActivity implements OnClickListener, OnFocusChangeListener, OnTextInputListener, OnItemActionListener {

    //获取照片的bitmap
    private Bitmap decodeBitmap(Uri uri){
        // Returns null when the content resolver cannot load the image. Every caller checks for
        // null, shows a toast and returns before saving anything.
        Bitmap bitmap = null;
        try{
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        }catch (Exception e) {
            Log.e("[Android]", e.getMessage());
            Log.e("[Android]", "目录为：" + uri);
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG at quality 60 to PATH/name.JPEG, and the try-with-resources
     * block closes the stream. An IOException is only printed, and the File is returned either
     * way, so the caller gets the path whether or not the write finished.
     */
    private File saveBitmap(Bitmap bm, String name, String PATH) {
        File file = new File(PATH, name + ".JPEG");
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bm.compress(Bitmap.CompressFormat.JPEG, 60, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    //判断软键盘是否打开
    private boolean isKeyboardShown() {
        // Compares the decor view's height with the bottom of the visible frame, less the
        // navigation bar. Example: decor 1920, visible bottom 1000, bar 0 gives 920, which is
        // non-zero, so the method returns true. With no keyboard the difference is 0.
        int bottom = getWindow().getDecorView().getHeight();
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        int delt = bottom - r.bottom - getNavigationBarHeight();
        return delt == 0 ? false : true;
    }

    //或得导航栏高度
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getNavigationBarHeight() {
        // getMetrics reports the usable height without the system navigation bar, and
        // getRealMetrics reports the full panel, so the difference is the bar. Example: 1920 real
        // and 1794 usable gives 126. A device with no bar gives 0.
        DisplayMetrics metrics = new DisplayMetrics();
        int usableHeight = 0;
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        usableHeight = metrics.heightPixels;
        // getRealMetrics needs API 17, which is why the method carries the TargetApi annotation.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }

    /**
     * Copies the view text back into productionInfo for the caller. The four number fields go
     * through parseFloat and the three whole-number ones are cut to int, so a decimal saved through
     * the input dialog (e.g. "12.5") gives 12; only an empty or non-numeric field throws
     * NumberFormatException from here. Both image paths are set to the local photo only when a new
     * photo was taken.
     */
    private void fillCookBookFromViews() {
        productionInfo.setCookName(cookNameView.getText().toString());
        productionInfo.setCookStyle(cookStyleView.getText().toString());
        productionInfo.setCookingMethod(cookMethodView.getText().toString());
        productionInfo.setTaste(tasteView.getText().toString());
        productionInfo.setPrepareTime((int) Float.parseFloat(prepareTimeView.getText().toString()));
        productionInfo.setCookingTime((int) Float.parseFloat(cookTimeView.getText().toString()));
        productionInfo.setMaterialPrice(Float.parseFloat(materialPriceView.getText().toString()));
        productionInfo.setCheckPoints((int) Float.parseFloat(checkPointsView.getText().toString()));
        productionInfo.setSellingPoints(sellingPointsView.getText().toString());
        if (photoFile != null) {
            productionInfo.setProductThumbDir(photoFile.getAbsolutePath());
            productionInfo.setProductImageDir(photoFile.getAbsolutePath());
        }
    }

    /**
     * Needs initViews to have run first, because it writes to the views it found and uses
     * productionInfo and materialAdapter, all of which initViews sets up.
     */
    private void populateViews() {
        // Registering this activity on the UiUtil instance is what routes text typed into its
        // input dialogs to onTextInput.
        dialogHelper = UiUtil.getInstance();
        dialogHelper.setListener(this);
        cookNameView.setText(productionInfo.getCookName());
        cookStyleView.setText(productionInfo.getCookStyle());
        cookMethodView.setText(productionInfo.getCookingMethod());
        tasteView.setText(productionInfo.getTaste());
        // Prefixing "" turns the numbers into text. A float price such as 12.5 shows as "12.5",
        // and the int fields show with no decimals.
        prepareTimeView.setText("" + productionInfo.getPrepareTime());
        cookTimeView.setText("" + productionInfo.getCookingTime());
        materialPriceView.setText("" + productionInfo.getMaterialPrice());
        checkPointsView.setText("" + productionInfo.getCheckPoints());
        sellingPointsView.setText(productionInfo.getSellingPoints());
        // 下载成品图
        if (productionInfo.getProductThumbDir().contains("/upload")) {
            AppContext.getImageLoader().displayImage(AppContext.getInstance().IMAGE_URL + productionInfo.getProductThumbDir(), this.coverImageView);
        } else {
            coverImageView.setImageBitmap(ImageFileUtil.decodeSampledBitmap(new File(productionInfo.getProductThumbDir())));
        }
        // The list must exist before the request starts, because parseMaterials appends to it when
        // the reply arrives.
        if (materials == null) {
            materials = new ArrayList<>();
        }
        loadMaterialsFromServer();

        if (procedures == null) {
            procedures = new ArrayList<Procedures>();
        }
        // The adapter is bound before loadProceduresFromServer runs, so parseProcedures can
        // refresh it whenever the reply comes.
        procedureAdapter = new ProceduresAdapter(this, procedures);
        procedureAdapter.setClickListener(this);
        proceduresListView.setAdapter(procedureAdapter);
        loadProceduresFromServer();
    }

    private void checkStoragePermission() {
        // Runtime permissions only exist from API 23. Below that the popup opens straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marks the permission flow as being about storage, so the rationale, request and
            // denied dialogs all refer to storage. The camera button in the popup sets this back
            // to false.
            needStoragePermission = true;
            if (ContextCompat.checkSelfPermission(ModifyCookBookActivity.this, storagePermissions[0]) != PackageManager.PERMISSION_GRANTED) {
                showPermissionRationale();
            } else {
                // The PhotoPopupWindow constructor shows the window itself, so no reference needs
                // to be kept. After a grant in onRequestPermissionsResult the popup is not
                // reopened, and the cover has to be tapped again.
                new PhotoPopupWindow(ModifyCookBookActivity.this, coverImageView);
            }
        } else {
            new PhotoPopupWindow(ModifyCookBookActivity.this, coverImageView);
        }
    }

    /**
     * 显示打开权限的对话框
     */
    private void showPermissionRationale() {
        // needStoragePermission picks whether the message is about storage or the camera. The
        // choice must match what requestPermission then asks for.
        String msg;
        if (needStoragePermission) {
            msg = "6.0手机版本以上需要启动存储权限权限；\n否则，您将无法正常使用零厨";
        } else {
            msg = "6.0手机版本以上需要启动相机权限；\n否则，您将无法正常使用零厨";
        }
        new AlertDialog.Builder(ModifyCookBookActivity.this)
                .setTitle("手机权限")
                .setMessage(msg)
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The answer arrives in onRequestPermissionsResult under
                        // PERMISSION_REQUEST_CODE.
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
     * Asks for the permission set that needStoragePermission names. Both sets use the same request
     * code, so onRequestPermissionsResult uses the same flag to tell them apart.
     */
    private void requestPermission() {
        if (needStoragePermission) {
            ActivityCompat.requestPermissions(ModifyCookBookActivity.this, storagePermissions, PERMISSION_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(ModifyCookBookActivity.this, cameraPermissions, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * 显示权限被拒绝的对话框
     */
    private void showPermissionDeniedDialog() {
        String title;
        String msg;
        if (needStoragePermission) {
            title = "存储权限不可用";
            msg = "请在-应用设置-权限-中，允许零厨使用存储权限";
        } else {
            title = "相机权限不可用";
            msg = "请在-应用设置-权限-中，允许零厨使用相机权限";
        }
        // The dialog is kept in a field so that onActivityResult can dismiss it once the user
        // comes back from settings with the permission granted.
        permissionDialog = new AlertDialog.Builder(ModifyCookBookActivity.this)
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

    /**
     * Opens this app's own details page in system settings through a package: URI. The return is
     * handled in onActivityResult under RESULT_APP_SETTINGS, which checks the permission again.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, RESULT_APP_SETTINGS);
    }

    /**
     * attributeIndex follows this order: 0 name, 1 style, 2 method, 3 taste, 4 prepare time, 5
     * cook time, 6 price, 7 check points, 8 selling points. The same order gives the codes sent in
     * onClick and onActivityResult. Any other value changes nothing.
     */
    private void updateAttributeField() {
        switch (attributeIndex) {
            case 0:
                cookNameView.setText(pendingValue);
                break;
            case 1:
                cookStyleView.setText(pendingValue);
                break;
            case 2:
                cookMethodView.setText(pendingValue);
                break;
            case 3:
                tasteView.setText(pendingValue);
                break;
            case 4:
                prepareTimeView.setText(pendingValue);
                break;
            case 5:
                cookTimeView.setText(pendingValue);
                break;
            case 6:
                materialPriceView.setText(pendingValue);
                break;
            case 7:
                checkPointsView.setText(pendingValue);
                break;
            case 8:
                sellingPointsView.setText(pendingValue);
                break;
        }
    }

    /**
     * Writes editingProcedure into the list at editingProcedureIndex, hands the list to the
     * adapter again and redraws it.
     */
    private void updateProcedureItem() {
        procedures.set(editingProcedureIndex, editingProcedure);
        procedureAdapter.setProcedures(procedures);
        procedureAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the row at editingProcedureIndex, which onItemAction set before it sent the delete
     * request.
     */
    private void removeProcedureItem() {
        procedures.remove(editingProcedureIndex);
        procedureAdapter.setProcedures(procedures);
        procedureAdapter.notifyDataSetChanged();
    }

    public void initViews() {
        // productionInfo is taken from the intent only when the extra is present. Later code reads
        // its id for every server call.
        if (getIntent().getSerializableExtra("productionInfo") != null) {
            productionInfo = (ProductionInfo) getIntent().getSerializableExtra("productionInfo");
        }
        // When matchId is present, submitCookBook saves the recipe as a match entry, and the save
        // handler sets a RESULT_CANCELED result before the activity finishes.
        matchId = getIntent().getStringExtra("matchId");
        loadingDialog = UiUtil.createProgressDialog(this, "正在上传...");
        try {
            // Creates the image directory if it is missing. On failure only a toast is shown, and
            // setup continues.
            if (ImageFileUtil.fileExists("") == false) {
                ImageFileUtil.createDir("");
            }
        } catch (IOException e) {
            UiUtil.showToast(this, "创建目录失败");
        }

        // 清空选择图片信息
        ImageSelection.loadedCount = 0;
        // Resets the shared ImageSelection state so that images chosen on an earlier screen do not
        // carry over.
        ImageSelection.bitmaps.clear();
        ImageSelection.selectedPaths.clear();

        cookNameView = (TextView) findViewById(R.id.cook_book_ev_cookName);
        cookStyleView = (TextView) findViewById(R.id.cook_book_tv_cookStyle);
        cookMethodView = (TextView) findViewById(R.id.cook_book_tv_cookMethod);
        tasteView = (TextView) findViewById(R.id.cook_book_tv_taste);
        prepareTimeView = (TextView) findViewById(R.id.cook_book_tv_prepareTime);
        cookTimeView = (TextView) findViewById(R.id.cook_book_tv__cookTime);
        materialPriceView = (TextView) findViewById(R.id.cook_book_tv_materialPrize);
        checkPointsView = (TextView) findViewById(R.id.cook_book_t_checkPoints);
        sellingPointsView = (TextView) findViewById(R.id.cook_book_ev_sellingPoints);

        cookNameLayout = (RelativeLayout) findViewById(R.id.cook_book_ly_cookName);
        cookStyleLayout = (RelativeLayout) findViewById(R.id.cook_book_ly_cookStyle);
        cookMethodLayout = (RelativeLayout) findViewById(R.id.cook_book_ly_cookMethod);
        tasteLayout = (RelativeLayout) findViewById(R.id.cook_book_ly_taste);
        prepareTimeLayout = (RelativeLayout) findViewById(R.id.cook_book_ly_prepareTime);
        cookTimeLayout = (RelativeLayout) findViewById(R.id.cook_book_ly_cookTime);
        materialPriceLayout = (RelativeLayout) findViewById(R.id.cook_book_ly_materialPrize);
        checkPointsLayout = (RelativeLayout) findViewById(R.id.cook_book_ly_checkPoints);

        coverImageView = (ImageView) findViewById(R.id.add_cook_book_iv_complete_modify);
        coverImageView.setOnClickListener(this);
        addMaterialButton = (Button) findViewById(R.id.cook_book_materials_btn_add);
        addProcedureButton = (Button) findViewById(R.id.cook_book_procedures_btn_add);
        materialsListView = (ListView) findViewById(R.id.cook_book_list_view_materials);
        proceduresListView = (ListView) findViewById(R.id.cook_book_list_view_procedures);
        confirmMaterialButton = (Button) findViewById(R.id.cook_book_materials_btn_confirm);
        saveButton = (Button) findViewById(R.id.cook_book_save_button);

        // 编辑或创建步骤的对话框
        procedureDialogView = (LinearLayout) View.inflate(this, R.layout.dialog_modify_procedures, null);
        // The procedure dialog views are inflated here, but the shown code only stores them and
        // never displays them.
        procedureImageView = (ImageView) procedureDialogView.findViewById(R.id.cook_book_procedures_iv);
        procedureDetailsEdit = (EditText) procedureDialogView.findViewById(R.id.cook_book_procedures_ev);

        // The adapter keeps parallel lists (materialNames, materialValues, materialUnits) that
        // checkMaterialErrors and submitCookBook read by index, together with a materials list
        // that the confirm button reads.
        materialAdapter = new EditableMaterialsAdapter(this, 1);
        materialsListView.setAdapter(materialAdapter);

        // Each list starts with one empty string.
        nameList = new ArrayList<String>();
        nameList.add("");
        valueList = new ArrayList<String>();
        valueList.add("");

        addMaterialButton.setOnClickListener(this);
        addProcedureButton.setOnClickListener(this);
        confirmMaterialButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        sellingPointsView.setOnClickListener(this);

        cookNameLayout.setOnClickListener(this);
        cookStyleLayout.setOnClickListener(this);
        cookMethodLayout.setOnClickListener(this);
        tasteLayout.setOnClickListener(this);
        prepareTimeLayout.setOnClickListener(this);
        cookTimeLayout.setOnClickListener(this);
        materialPriceLayout.setOnClickListener(this);
        checkPointsLayout.setOnClickListener(this);

        // Only the four numeric fields get the focus listener, which moves their text to the left
        // while editing and to the right otherwise.
        prepareTimeView.setOnFocusChangeListener(this);
        cookTimeView.setOnFocusChangeListener(this);
        materialPriceView.setOnFocusChangeListener(this);
        checkPointsView.setOnFocusChangeListener(this);

        // 设置自动获得焦点
        cookNameLayout.setFocusable(true);
        // Making the name row focusable and requesting focus on it means no input field holds
        // focus when the screen opens.
        cookNameLayout.setFocusableInTouchMode(true);
        cookNameLayout.requestFocus();
    }

    @Override
    public void onItemAction(View v, Object details, int position) {
        // Row actions are told apart by the id of the view that was tapped inside the step row.
        switch (v.getId()) {
            case R.id.cook_book_procedures_edit_area_ly:
                Intent procedureIntent = new Intent(ModifyCookBookActivity.this, ModifyProceduresActivity.class);
                // The step is passed as a serializable extra with the recipe id. The
                // REQUEST_EDIT_PROCEDURE result reloads the whole list instead of patching one
                // row.
                procedureIntent.putExtra("procedures", (Procedures) details);
                procedureIntent.putExtra("cookbookid", productionInfo.getId());
                startActivityForResult(procedureIntent, REQUEST_EDIT_PROCEDURE);
                break;
            case R.id.cook_book_procedures_iv_delete:
                // A step with id -1 was only added locally by addProcedure, so it is dropped
                // without a server call. A step with a real id is removed only after the server
                // confirms.
                if (((Procedures)details).getId() == -1) {
                    procedures.remove(position);
                    procedureAdapter.setProcedures(procedures);
                    procedureAdapter.notifyDataSetChanged();
                } else {
                    // The position is stored before the request so that removeProcedureItem knows
                    // which row to drop when procedureDeleteResponseHandler succeeds.
                    editingProcedureIndex = position;
                    try {
                        CookbookApi.deleteCookbookProcedures(((Procedures)details).getId(), procedureDeleteResponseHandler);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onTextInput(String content) {
        // Only stores the text. The matching view changes in updateAttributeField, and only after
        // the server has accepted the edit.
        Log.i("输入的内容", content);
        pendingValue = content;
    }

    public void parseMaterials(JSONArray json) throws JSONException {
        // Appends one MaterialIfo per JSON object, reading materialName, materialValue and unit,
        // without clearing the list first. In the shown code it runs from populateViews, so it
        // starts from an empty list.
        for (int index = 0; index < json.length(); index++) {
            JSONObject jsonObject = json.getJSONObject(index);
            materials.add(new MaterialIfo
                                      (jsonObject.getString("materialName"),
                                       jsonObject.getString("materialValue"),
                                       jsonObject.getString("unit")));
        }
        materialAdapter.setMaterials(materials);
        materialAdapter.notifyDataSetChanged();
    }

    public void loadMaterialsFromServer() {
        try {
            // The reply is handled by materialsResponseHandler, which passes the "result" array to
            // parseMaterials.
            CookbookApi.getCookMaterialList(this.productionInfo.getId(), materialsResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void parseProcedures(JSONArray json) throws JSONException {
        // The list is cleared before refilling, so a reload after a step edit replaces the rows
        // instead of adding copies.
        if (procedures.size() > 0) {
            procedures.clear();
        }
        for (int index = 0; index < json.length(); index++) {
            JSONObject jsonObject = json.getJSONObject(index);
            procedures.add(new Procedures(jsonObject.getInt("id"),
                                          jsonObject.getString("details"),
                                          jsonObject.getString("imageDir"),
                                          jsonObject.getString("thumbDir"),
                                          jsonObject.getInt("orderNumber")));
        }
        procedureAdapter.setProcedures(procedures);
        procedureAdapter.notifyDataSetChanged();
    }

    public void loadProceduresFromServer() {
        try {
            // The request sends both the current user's id and the recipe id. Its reply goes to
            // parseProcedures through proceduresResponseHandler.
            CookbookApi.getCookProcedureList(AppContext.getInstance().getUser().getId(), productionInfo.getId(), proceduresResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addMaterial() {
        // A new blank row is added only when every existing row is complete, so at most one
        // unfinished row exists at a time.
        String errorInfo = checkMaterialErrors();
        if (errorInfo.equals("")) {
            materials.add(new MaterialIfo("", "", ""));
            materialAdapter.setMaterials(materials);
            materialAdapter.notifyDataSetChanged();
        } else {
            UiUtil.showToast(ModifyCookBookActivity.this, errorInfo);
        }
    }

    public String checkMaterialErrors() {
        String errorInfo = "";
        // Stops at the first incomplete row and checks name, then amount, then unit. Example: row
        // 2 has a name and amount but no unit, so the message is "第2条材料，单位没有选择". An empty list
        // returns "".
        for (int index = 0; index < materialAdapter.getCount(); index++) {
            if (materialAdapter.materialNames.get(index).equals("")) {
                errorInfo = "第" + (index + 1) + "条材料，材料名没有填写";
                break;
            }
            if (materialAdapter.materialValues.get(index).equals("")) {
                errorInfo = "第" + (index + 1) + "条材料，数量没有填写";
                break;
            }
            if (materialAdapter.materialUnits.get(index).equals("")) {
                errorInfo = "第" + (index + 1) + "条材料，单位没有选择";
                break;
            }
        }
        return errorInfo;
    }
    /**
     * The new step's order number is the last step's plus one. Example: if the last step is 3, the
     * new one gets 4. With no steps yet, the new one is step 1. Id -1 marks a step that exists only
     * locally, and onItemAction relies on that marker.
     */
    public void addProcedure() {
        String errorInfo = checkProcedureErrors();
        if (errorInfo.equals("")) {
            procedures.add(new Procedures(-1, "", "", "", procedures.isEmpty() ? 1 : procedures.get(procedures.size() - 1).getOrderNum() + 1));
            procedureAdapter.setProcedures(procedures);
            procedureAdapter.notifyDataSetChanged();
        } else {
            UiUtil.showToast(this, errorInfo);
        }
    }

    public String checkProcedureErrors() {
        String errorInfo = "";
        // There is no break, so the message names the last empty step. Example: steps 2 and 4 are
        // empty, so the message asks for step 4. With no empty steps the result is "".
        for (int index = 0; index < procedureAdapter.getCount(); index++) {
            if (procedureAdapter.procedures.get(index).getDetails().length() == 0) {
                errorInfo = "请填写第" + (index + 1) + "条步骤";
            }
        }
        return errorInfo;
    }

    public String checkRequiredFields() {
        String errorInfo = "";
        // Missing field names are joined with "、", and "不能为空" is added at the end. Example: name
        // and taste empty gives "菜谱名称、口味不能为空". When nothing is missing the result is "".
        if (cookNameView.getText().toString().equals("")) {
            errorInfo += "菜谱名称";
        }
        if (cookStyleView.getText().toString().equals("")) {
            if (!errorInfo.equals("")) {
                errorInfo += "、";
            }
            errorInfo += "菜系";
        }
        if (cookMethodView.getText().toString().equals("")) {
            if (!errorInfo.equals("")) {
                errorInfo += "、";
            }
            errorInfo += "工艺";
        }
        if (tasteView.getText().toString().equals("")) {
            if (!errorInfo.equals("")) {
                errorInfo += "、";
            }
            errorInfo += "口味";
        }
        if (prepareTimeView.getText().toString().equals("")) {
            if (!errorInfo.equals("")) {
                errorInfo += "、";
            }
            errorInfo += "准备时间";
        }
        if (cookTimeView.getText().toString().equals("")) {
            if (!errorInfo.equals("")) {
                errorInfo += "、";
            }
            errorInfo += "制作时间";
        }
        if (materialPriceView.getText().toString().equals("")) {
            if (!errorInfo.equals("")) {
                errorInfo += "、";
            }
            errorInfo += "材料成本";
        }
        if (checkPointsView.getText().toString().equals("")) {
            if (!errorInfo.equals("")) {
                errorInfo += "、";
            }
            errorInfo += "查看积分";
        }
        if (sellingPointsView.getText().toString().equals("")) {
            if (!errorInfo.equals("")) {
                errorInfo += "、";
            }
            errorInfo += "卖点";
        }
        // photoFile is set only when a photo is picked or taken on this screen, so saving always
        // needs a new photo even if the recipe already has one.
        if (photoFile == null) {
            if (!errorInfo.equals("")) {
                errorInfo += "、";
            }
            errorInfo += "成品图";
        }
        if (!errorInfo.equals("")) {
            errorInfo += "不能为空";
        }
        return errorInfo;
    }

    public void submitCookBook() {
        // The progress dialog opens first. The catch block below or the save handler closes it.
        loadingDialog.show();
        try {
            JSONArray materialsJSON = new JSONArray();
            ArrayList<File> imagesTemp = new ArrayList<File>();
            ArrayList<String> imageNames = new ArrayList<String>();
            // The materials JSON is built from the adapter's parallel lists under the keys mName,
            // mValue and mUnit, one object per row.
            for (int index = 0; index < materialAdapter.getCount(); index++) {
                JSONObject json = new JSONObject();
                json.put("mName", materialAdapter.materialNames.get(index));
                json.put("mValue", materialAdapter.materialValues.get(index));
                json.put("mUnit", materialAdapter.materialUnits.get(index));
                materialsJSON.put(json);
            }
            // 拼接好所有要上传的图片
            imagesTemp.add(photoFile);
            // Only the cover photo is uploaded, under the name "00成品图". The loop below just logs
            // each path.
            imageNames.add("00成品图");
            for (int index = 0; index < imagesTemp.size(); index++) {
                Log.i("文件的路径", imagesTemp.get(index).getAbsolutePath());
            }
            // A null matchId sends a plain save. Otherwise matchId is parsed as an int and the
            // match save is used.
            if (matchId == null) {
                // These fields use Integer.parseInt, so a value like "12.5" that the input dialog
                // accepted throws NumberFormatException. The catch block below then shows the
                // data-format toast instead of uploading.
                CookbookApi.saveCookbook(AppContext.getInstance().getUser().getId(),
                                             cookNameView.getText().toString(),
                                             sellingPointsView.getText().toString(),
                                             cookStyleView.getText().toString(),
                                             cookMethodView.getText().toString(),
                                             tasteView.getText().toString(),
                                             Integer.parseInt(prepareTimeView.getText().toString()),
                                             Integer.parseInt(cookTimeView.getText().toString()),
                                             Float.parseFloat(materialPriceView.getText().toString()),
                                             Integer.parseInt(checkPointsView.getText().toString()),
                                             materialsJSON,
                                             imagesTemp.toArray(new File[imagesTemp.size()]),
                                             imageNames,
                                             saveResponseHandler);
            } else {
                CookbookApi.saveMatchCookbook(AppContext.getInstance().getUser().getId(),
                                                  Integer.parseInt(matchId),
                                                  cookNameView.getText().toString(),
                                                  sellingPointsView.getText().toString(),
                                                  cookStyleView.getText().toString(),
                                                  cookMethodView.getText().toString(),
                                                  tasteView.getText().toString(),
                                                  Integer.parseInt(prepareTimeView.getText().toString()),
                                                  Integer.parseInt(cookTimeView.getText().toString()),
                                                  Float.parseFloat(materialPriceView.getText().toString()),
                                                  Integer.parseInt(checkPointsView.getText().toString()),
                                                  materialsJSON,
                                                  imagesTemp.toArray(new File[imagesTemp.size()]),
                                                  imageNames,
                                                  saveResponseHandler);
            }
        } catch (Exception e) {
            // Any exception raised while building the request, including a parse failure, ends
            // here. The dialog is hidden and no request is sent.
            e.printStackTrace();
            UiUtil.showToast(ModifyCookBookActivity.this, "数据格式出错，请反馈客服");
            loadingDialog.hide();
        }
    }

    // 打开相册，选取照片
    protected void pickImageFromGallery() {//调用系统图册
        // The gallery result returns under PHOTO_REQUEST_GALLERY, and onActivityResult reads its
        // content URI.
        Intent getImage = new Intent(Intent.ACTION_PICK);//ACTION_PICK
        getImage.setType("image/*");
        startActivityForResult(getImage, PHOTO_REQUEST_GALLERY);
    }

    // 使用相机拍照承载器，承载拍摄的照片
    protected void captureImage() {
        String status = Environment.getExternalStorageState();
        // The camera opens only when external storage is mounted. The intent carries no output
        // URI, so the result may hold only a small bitmap in the "data" extra, which
        // onActivityResult handles.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            // SDCard已装入
            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intentFromCapture, PHOTO_REQUEST_CAMERA);
        } else {
            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestValue, int resultValue, Intent data) {
        // RESULT_RETURN is checked before any request code. A picker result is recognised by this
        // result code and its "attribute" extra, which matters because style and method share
        // request code 1 with the gallery.
        if (resultValue == RESULT_RETURN) {
            String attribName = data.getExtras().getString("attribute");
            String value = data.getExtras().getString("value");
            // An attribute name other than style, method or taste leaves itemFlag at -1, and no
            // case below runs.
            int itemFlag = -1;
            switch (attribName) {
                case "style":
                    itemFlag = 0;
                    break;
                case "method":
                    itemFlag = 1;
                    break;
                case "taste":
                    itemFlag = 2;
                    break;
            }
            switch (itemFlag) {
                // In each case attributeIndex is the flag plus one, so style maps to 1, method to
                // 2 and taste to 3. The same number is the code sent to the server, and
                // updateAttributeField applies the value once the server agrees.
                case 0:
                    attributeIndex = 1;
                    pendingValue = value;
                    try {
                        CookbookApi.editCookbookBaseInfo("" + productionInfo.getId(), value, 1, attributeResponseHandler);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    attributeIndex = 2;
                    pendingValue = value;
                    try {
                        CookbookApi.editCookbookBaseInfo("" + productionInfo.getId(), value, 2, attributeResponseHandler);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    attributeIndex = 3;
                    pendingValue = value;
                    try {
                        CookbookApi.editCookbookBaseInfo("" + productionInfo.getId(), value, 3, attributeResponseHandler);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else if ((requestValue == PHOTO_REQUEST_GALLERY) && (resultValue) == RESULT_OK) {//判断请求码是否为相册返回
            // The picked image is decoded in full, written to the cache directory as a JPEG named
            // by the current time, shown from the saved file, and uploaded at once as the new
            // cover.
            Log.i("相册选取图片", "yes");
            //获取选中图片的路径
            Uri uri = data.getData();
            // The file name is the current time in milliseconds, so two picks never share a name.
            String fileName = String.valueOf(System.currentTimeMillis());
            Bitmap picked = decodeBitmap(uri);
            if (picked == null) {
                Toast.makeText(getApplicationContext(), "出错了", Toast.LENGTH_LONG).show();
                return;
            }
            // The saved copy is what gets uploaded and stored in photoFile, not the original URI.
            File file = saveBitmap(picked, fileName, ImageFileUtil.cacheDir);
            // photoEnabled starts true and the cover click sets it true again. Only while it is
            // true does a result replace the cover and upload it.
            if (photoEnabled) {
                photoFile = file;
                coverImageView.setImageBitmap(ImageFileUtil.decodeSampledBitmap(file));
                try {
                    CookbookApi.editCookbookProductImage("" + productionInfo.getId(), photoFile, photoResponseHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (requestValue == PHOTO_REQUEST_CAMERA && (resultValue) == RESULT_OK) {//判断请求码是否为摄像头返回
            // Camera results come in two forms. Some return a content URI, and others return no
            // URI and only a bitmap in the extras.
            Log.i("切割图片", "yes");
            Uri uri = data.getData();
            // With no URI, the bitmap under "data" is saved the same way as a gallery pick. If
            // there are no extras at all, an error toast is the only result.
            if (uri == null) {
                //use bundle to get data
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Bitmap photoCamera = (Bitmap) bundle.get("data");//get bitmap
                    String fileName = String.valueOf(System.currentTimeMillis());
                    File file = saveBitmap(photoCamera, fileName, ImageFileUtil.cacheDir);
                    if (photoEnabled) {
                        photoFile = file;
                        coverImageView.setImageBitmap(ImageFileUtil.decodeSampledBitmap(file));
                        try {
                            CookbookApi.editCookbookProductImage("" + productionInfo.getId(), photoFile, photoResponseHandler);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "出错了", Toast.LENGTH_LONG).show();
                }
            }else{
                Log.i("拍照", "yes");
                String fileName = String.valueOf(System.currentTimeMillis());
                // With a URI, the full image is decoded through decodeBitmap. A null result stops
                // the handler after a toast.
                Bitmap bm = decodeBitmap(uri);
                if (bm == null) {
                    Toast.makeText(getApplicationContext(), "出错了", Toast.LENGTH_LONG).show();
                    return;
                }
                File file = saveBitmap(bm, fileName, ImageFileUtil.cacheDir);
                if (photoEnabled) {
                    photoFile = file;
                    // This path shows the decoded bitmap directly, while the other paths show a
                    // sampled decode of the saved file.
                    coverImageView.setImageBitmap(bm);
                    try {
                        CookbookApi.editCookbookProductImage("" + productionInfo.getId(), photoFile, photoResponseHandler);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestValue == REQUEST_EDIT_PROCEDURE) {
            // After a step has been edited on the other screen, the whole list is fetched again,
            // and parseProcedures replaces it.
            if (resultValue == RESULT_OK) {
                try {
                    CookbookApi.getCookProcedureList(AppContext.getInstance().getUser().getId(), productionInfo.getId(), proceduresResponseHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestValue == RESULT_APP_SETTINGS) {
            // On return from settings the permission is checked again. If it is still missing, the
            // denied dialog is shown again. If it was granted, the dialog is dismissed and the
            // image directory is ensured.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Check the permission that was requested
                int permissionCheck = PackageManager.PERMISSION_DENIED;
                if (needStoragePermission) {
                    permissionCheck = ContextCompat.checkSelfPermission(ModifyCookBookActivity.this, storagePermissions[0]);
                } else {
                    permissionCheck = ContextCompat.checkSelfPermission(ModifyCookBookActivity.this, cameraPermissions[0]);
                }

                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDeniedDialog();
                } else {
                    // The dialog may already be gone, so it is dismissed only when it still exists
                    // and is showing.
                    if (permissionDialog != null && permissionDialog.isShowing()) {
                        permissionDialog.dismiss();
                    }
                    Toast.makeText(ModifyCookBookActivity.this, "权限获取成功", Toast.LENGTH_SHORT).show();
                    // Initialize folders
                    try {
                        if (ImageFileUtil.fileExists("") == false) {
                            ImageFileUtil.createDir("");
                        }
                    } catch (IOException e) {
                        UiUtil.showToast(this, "创建目录失败");
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent is built for every click, but only the three picker cases use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.cook_book_ly_cookStyle:
                intent.setClass(ModifyCookBookActivity.this, CookBookAttributeActivity.class);
                intent.putExtra("attribute", "style");
                startActivityForResult(intent, REQUEST_COOK_BOOK_STYLE_CHANGE);
                break;
            case R.id.cook_book_ly_cookMethod:
                intent.setClass(ModifyCookBookActivity.this, CookBookAttributeActivity.class);
                intent.putExtra("attribute", "method");
                startActivityForResult(intent, REQUEST_COOK_BOOK_METHOD_CHANGE);
                break;
            case R.id.cook_book_ly_taste:
                intent.setClass(ModifyCookBookActivity.this, CookBookAttributeActivity.class);
                intent.putExtra("attribute", "taste");
                startActivityForResult(intent, REQUEST_COOK_BOOK_TASTE_CHANGE);
                break;
            case R.id.cook_book_ly_prepareTime:
                // attributeIndex is set before the dialog opens, and the same code is passed to
                // showInputAndPost, so the server update and the later updateAttributeField call
                // both target the prepare time field.
                attributeIndex = 4;
                dialogHelper.showInputAndPost
                        (this,
                         15,
                         getString(R.string.prepare_time_ip),
                         getString(R.string.prepare_time),
                         prepareTimeView.getText().toString(),
                         false,
                         productionInfo.getId() + "",
                         4,
                         attributeResponseHandler);
                break;
            case R.id.cook_book_ly_cookTime:
                attributeIndex = 5;
                dialogHelper.showInputAndPost
                        (this,
                         15,
                         getString(R.string.cook_time_ip),
                         getString(R.string.cook_time),
                         cookTimeView.getText().toString(),
                         false,
                         productionInfo.getId() + "",
                         5,
                         attributeResponseHandler);
                break;
            case R.id.cook_book_ly_materialPrize:
                attributeIndex = 6;
                dialogHelper.showInputAndPost
                        (this,
                         15,
                         getString(R.string.material_price_ip),
                         getString(R.string.material_price),
                         materialPriceView.getText().toString(),
                         false,
                         productionInfo.getId() + "",
                         6,
                         attributeResponseHandler);
                break;
            case R.id.cook_book_ly_checkPoints:
                attributeIndex = 7;
                dialogHelper.showInputAndPost
                        (this,
                         15,
                         getString(R.string.check_point_ip),
                         getString(R.string.check_point),
                         checkPointsView.getText().toString(),
                         false,
                         productionInfo.getId() + "",
                         7,
                         attributeResponseHandler);
                break;
            case R.id.cook_book_ev_sellingPoints:
                attributeIndex = 8;
                // The selling points field has no row layout. Its own view is the click target,
                // and it is the only field given 500 here instead of 15.
                dialogHelper.showInputAndPost
                        (this,
                         500,
                         getString(R.string.selling_point_ip),
                         getString(R.string.selling_point),
                         sellingPointsView.getText().toString(),
                         false,
                         productionInfo.getId() + "",
                         8,
                         attributeResponseHandler);
                break;
            case R.id.cook_book_ly_cookName:
                attributeIndex = 0;
                dialogHelper.showInputAndPost
                        (this,
                         15,
                         "请输入菜谱名称",
                         "菜谱名称",
                         cookNameView.getText().toString(),
                         false,
                         productionInfo.getId() + "",
                         0,
                         attributeResponseHandler);
                break;
            case R.id.add_cook_book_iv_complete_modify:
                // Re-enables photo replacement before the permission check and the popup.
                photoEnabled = true;
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden first only when isKeyboardShown sees it.
                if (isKeyboardShown()) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                }
                Log.i("点解了第一个", "yes");
                checkStoragePermission();
                break;
            case R.id.cook_book_materials_btn_add:
                addMaterial();
                break;
            case R.id.cook_book_materials_btn_confirm:
                try {
                    String errorInfo = checkMaterialErrors();
                    if (errorInfo.equals("")) {
                        JSONArray materialsJSON = new JSONArray();
                        // The confirm path reads the adapter's MaterialIfo objects, while
                        // submitCookBook reads the adapter's parallel string lists. It also
                        // replaces this activity's materials list with the adapter's list.
                        materials = materialAdapter.materials;
                        for (int index = 0; index < materials.size(); index++) {
                            JSONObject json = new JSONObject();
                            json.put("mName", materials.get(index).getMaterialName());
                            json.put("mValue", materials.get(index).getMaterialValue());
                            json.put("mUnit", materials.get(index).getUnit());
                            materialsJSON.put(json);
                        }
                        // The material list update reuses photoResponseHandler, whose success path
                        // only shows a toast.
                        CookbookApi.editCookMaterialList("" + productionInfo.getId(), materialsJSON, photoResponseHandler);
                    } else {
                        UiUtil.showToast(this, errorInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.cook_book_procedures_btn_add:
                addProcedure();
                break;
            case R.id.cook_book_save_button:
                // All three checks run, but only one message is shown, in this order: required
                // fields, then materials, then steps.
                String errorInfo = checkRequiredFields();
                String materialsError = checkMaterialErrors();
                String proceduresError = checkProcedureErrors();
                if (errorInfo.equals("") && materialsError.equals("") && proceduresError.equals("")) {
                    submitCookBook();
                } else {
                    if (!errorInfo.equals("")) {
                        UiUtil.showToast(this, errorInfo);
                    } else if (!materialsError.equals("")) {
                        UiUtil.showToast(this, materialsError);
                    } else if (!proceduresError.equals("")) {
                        UiUtil.showToast(this, proceduresError);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title and content layout must be set before initViews looks up the views, and
        // initViews must finish before populateViews fills them.
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.modify_cook_book));
        setContentLayout(R.layout.activity_modify_cook_book);
        initViews();
        populateViews();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // The cast needs each registered view to be an EditText instance in the layout, even
            // though the fields are declared as TextView.
            EditText tempText = (EditText) v;
            tempText.setGravity(Gravity.LEFT);
        } else {
            EditText tempText = (EditText) v;
            tempText.setGravity(Gravity.RIGHT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i("后退", "后退");
        // Any menu item, not only back, writes the views into productionInfo, returns it with
        // RESULT_OK and finishes.
        fillCookBookFromViews();
        Intent intent = new Intent();
        intent.putExtra("productionInfo", productionInfo);
        setResult(RESULT_OK, intent);
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        // Only the first result is read, because each request asks for a single permission.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResult.length > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (grantResult[0] != PackageManager.PERMISSION_GRANTED) {
                    boolean showRationale = false;
                    if (needStoragePermission) {
                        showRationale = shouldShowRequestPermissionRationale(storagePermissions[0]);
                    } else {
                        showRationale = shouldShowRequestPermissionRationale(cameraPermissions[0]);
                    }
                    // shouldShowRequestPermissionRationale returns false after the user chose not
                    // to be asked again, so the only way forward is the settings dialog. When it
                    // returns true, nothing more is shown.
                    if (!showRationale) {
                        // 手机里面拒绝后
                        showPermissionDeniedDialog();
                    }
                } else {
                    // On a grant the image directory is ensured, but the popup or camera is not
                    // started automatically.
                    Toast.makeText(ModifyCookBookActivity.this, "权限获取成功", Toast.LENGTH_SHORT).show();
                    // Initialize folders
                    try {
                        if (ImageFileUtil.fileExists("") == false) {
                            ImageFileUtil.createDir("");
                        }
                    } catch (IOException e) {
                        UiUtil.showToast(this, "创建目录失败");
                    }
                }
            }
        }
    }

    /**
     * 该项目的相册窗口
     */
    public class PhotoPopupWindow extends PopupWindow {

        /**
         * The constructor builds, animates and shows the window over the parent at once, so
         * creating an instance is enough to open it.
         */
        public PhotoPopupWindow(Context mContext, View parent) {

            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

            setWidth(LayoutParams.FILL_PARENT);
            setHeight(LayoutParams.FILL_PARENT);
            // With an empty BitmapDrawable as the background, touches outside the window and the
            // back key can dismiss it, together with the focusable and outside-touchable settings.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button camera = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button photo = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button cancel = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            camera.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches the permission flow to the camera before checking, so the
                    // rationale, request and denied dialogs name the camera permission.
                    needStoragePermission = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(ModifyCookBookActivity.this, cameraPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
                            showPermissionRationale();
                        } else {
                            captureImage();
                        }
                    } else {
                        captureImage();
                    }
                    dismiss();
                }
            });
            photo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery button starts the picker without checking any permission.
                    pickImageFromGallery();
                    dismiss();
                }
            });
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * 上传菜谱的回调方法
     */
    private final AsyncHttpResponseHandler saveResponseHandler
            = new AsyncHttpResponseHandler() {
        // On a network failure the progress dialog is hidden but the screen stays open, so the
        // user can try again.
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {
            loadingDialog.hide();
            UiUtil.showToastRes(ModifyCookBookActivity.this, R.string.access_server_failed);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] data) {
            String result = new String(data);
            JSONObject json;
            try {
                json = new JSONObject(result);
                // Only a "status" of "success" closes the screen. Any other status shows the
                // server's "msg" text and leaves the dialog hidden.
                if (json.getString("status").equals("success")) {
                    loadingDialog.dismiss();
                    // For a match save, RESULT_CANCELED is set with an empty intent before
                    // finishing. A plain save sets no result here.
                    if (ModifyCookBookActivity.this.matchId != null) {
                        Intent returnData = new Intent();
                        ModifyCookBookActivity.this.setResult(RESULT_CANCELED, returnData);
                    }
                    ModifyCookBookActivity.this.finish();
                    UiUtil.showToast(ModifyCookBookActivity.this, "上传成功");
                } else {
                    loadingDialog.hide();
                    UiUtil.showToast(ModifyCookBookActivity.this, json.getString("msg"));
                }
            } catch (JSONException e) {
                loadingDialog.hide();
                UiUtil.showToastRes(ModifyCookBookActivity.this, R.string.abnormal_data_format);
            }
        }
    };

    /**
     * Handles the material list request started in populateViews. On success it hands the "result"
     * array to parseMaterials.
     */
    private final AsyncHttpResponseHandler materialsResponseHandler
            = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {
            UiUtil.showToastRes(ModifyCookBookActivity.this, R.string.access_server_failed);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] data) {
            String result = new String(data);
            Log.i("材料清单", result);
            JSONObject json;
            try {
                json = new JSONObject(result);
                if (json.getString("status").equals("success")) {
                    parseMaterials(json.getJSONArray("result"));
                } else {
                    UiUtil.showToast(ModifyCookBookActivity.this, json.getString("msg"));
                }
            } catch (JSONException e) {
                UiUtil.showToastRes(ModifyCookBookActivity.this, R.string.abnormal_data_format);
            }
        }
    };

    /**
     * Serves both the first load and the reload after a step edit. In both cases parseProcedures
     * clears the list and refills it.
     */
    private final AsyncHttpResponseHandler proceduresResponseHandler
            = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {
            UiUtil.showToastRes(ModifyCookBookActivity.this, R.string.access_server_failed);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] data) {
            String result = new String(data);
            Log.i("步骤清单", result);
            JSONObject json;
            try {
                json = new JSONObject(result);
                if (json.getString("status").equals("success")) {
                    parseProcedures(json.getJSONArray("result"));
                } else {
                    UiUtil.showToast(ModifyCookBookActivity.this, json.getString("msg"));
                }
            } catch (JSONException e) {
                UiUtil.showToastRes(ModifyCookBookActivity.this, R.string.abnormal_data_format);
            }
        }
    };

    /**
     * Shared by every single-field edit. On success it applies pendingValue to the field that
     * attributeIndex names, so a second edit started before the first reply overwrites both values
     * and the earlier reply then applies the newer ones.
     */
    private final AsyncHttpResponseHandler attributeResponseHandler
            = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {
            UiUtil.showToastRes(ModifyCookBookActivity.this, R.string.access_server_failed);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] data) {
            String result = new String(data);
            Log.i("修改状况", result);
            JSONObject json;
            try {
                json = new JSONObject(result);
                if (json.getString("status").equals("success")) {
                    UiUtil.showToast(ModifyCookBookActivity.this, getString(R.string.modify_success));
                    // The view changes only after the server has accepted the edit. A failure
                    // leaves the old text in place.
                    updateAttributeField();
                } else {
                    UiUtil.showToast(ModifyCookBookActivity.this, json.getString("msg"));
                }
            } catch (JSONException e) {
                UiUtil.showToastRes(ModifyCookBookActivity.this, R.string.abnormal_data_format);
            }
        }
    };

    /**
     * Used for both the cover upload and the material list update. On success it only shows a
     * toast and changes no local state.
     */
    private final AsyncHttpResponseHandler photoResponseHandler
            = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {
            UiUtil.showToastRes(ModifyCookBookActivity.this, R.string.access_server_failed);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] data) {
            String result = new String(data);
            Log.i("修改状况", result);
            JSONObject json;
            try {
                json = new JSONObject(result);
                if (json.getString("status").equals("success")) {
                    UiUtil.showToast(ModifyCookBookActivity.this, getString(R.string.modify_success));
                } else {
                    UiUtil.showToast(ModifyCookBookActivity.this, json.getString("msg"));
                }
            } catch (JSONException e) {
                UiUtil.showToastRes(ModifyCookBookActivity.this, R.string.abnormal_data_format);
            }
        }
    };

    /**
     * On success writes editingProcedure back into the list at editingProcedureIndex through
     * updateProcedureItem.
     */
    private final AsyncHttpResponseHandler procedureEditResponseHandler
            = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {
            UiUtil.showToastRes(ModifyCookBookActivity.this, R.string.access_server_failed);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] data) {
            String result = new String(data);
            Log.i("修改状况", result);
            JSONObject json;
            try {
                json = new JSONObject(result);
                if (json.getString("status").equals("success")) {
                    UiUtil.showToast(ModifyCookBookActivity.this, getString(R.string.modify_success));
                    updateProcedureItem();
                } else {
                    UiUtil.showToast(ModifyCookBookActivity.this, json.getString("msg"));
                }
            } catch (JSONException e) {
                UiUtil.showToastRes(ModifyCookBookActivity.this, R.string.abnormal_data_format);
            }
        }
    };

    /**
     * On success removes the step at editingProcedureIndex. If the server refuses, the row stays
     * and the server's message is shown.
     */
    private final AsyncHttpResponseHandler procedureDeleteResponseHandler
            = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {
            UiUtil.showToastRes(ModifyCookBookActivity.this, R.string.access_server_failed);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] data) {
            String result = new String(data);
            Log.i("修改状况", result);
            JSONObject json;
            try {
                json = new JSONObject(result);
                if (json.getString("status").equals("success")) {
                    UiUtil.showToast(ModifyCookBookActivity.this, getString(R.string.modify_success));
                    removeProcedureItem();
                } else {
                    UiUtil.showToast(ModifyCookBookActivity.this, json.getString("msg"));
                }
            } catch (JSONException e) {
                UiUtil.showToastRes(ModifyCookBookActivity.this, R.string.abnormal_data_format);
            }
        }
    };

    private TextView cookNameView;
    private TextView cookStyleView;
    private TextView cookMethodView;
    private TextView tasteView;
    private TextView prepareTimeView;
    private TextView cookTimeView;
    private TextView materialPriceView;
    private TextView checkPointsView;
    private TextView sellingPointsView;

    private RelativeLayout cookNameLayout;
    private RelativeLayout cookStyleLayout;
    private RelativeLayout cookMethodLayout;
    private RelativeLayout tasteLayout;
    private RelativeLayout prepareTimeLayout;
    private RelativeLayout cookTimeLayout;
    private RelativeLayout materialPriceLayout;
    private RelativeLayout checkPointsLayout;

    private ImageView coverImageView;
    private ListView materialsListView;
    private ListView proceduresListView;

    private EditableMaterialsAdapter materialAdapter;
    private ProceduresAdapter procedureAdapter;
    public List<String> nameList;
    public List<String> valueList;

    //照片
    private File photoFile;
    /**
     * Checked before a picked or captured image replaces the cover. It is set true at creation and
     * again on each cover click.
     */
    private Boolean photoEnabled = true; // 判断是否在修改照片

    private ProductionInfo productionInfo;
    private LinearLayout procedureDialogView;
    private ImageView procedureImageView;
    private EditText procedureDetailsEdit;

    /**
     * Holds a value from 0 to 8 in the order that updateAttributeField switches on. Every edit
     * path sets it before the server call.
     */
    private int attributeIndex;
    /**
     * Set by onTextInput or by a picker result, and written into a view only when
     * attributeResponseHandler sees a success.
     */
    private String pendingValue;

    /**
     * Style and method share code 1, which is also PHOTO_REQUEST_GALLERY. Picker results are told
     * apart by the "attribute" extra and RESULT_RETURN, not by these codes.
     */
    public static final int REQUEST_COOK_BOOK_STYLE_CHANGE = 1; //菜系修改，返回请求码
    public static final int REQUEST_COOK_BOOK_METHOD_CHANGE = 1; //工艺修改，返回请求码
    public static final int REQUEST_COOK_BOOK_TASTE_CHANGE = 3; //口味修改，返回请求码
    public static final int REQUEST_EDIT_PROCEDURE = 10; // 修改步骤，请求码

    /**
     * Result code a picker activity returns with "attribute" and "value" extras. onActivityResult
     * checks it before any request code.
     */
    public static final int RESULT_RETURN = 3; // 菜谱属性修改返回数据请求码
    /**
     * Request code for the app settings page. Its return triggers a fresh permission check.
     */
    public static final int RESULT_APP_SETTINGS = 16; // 应用设置页面
    private static final int PHOTO_REQUEST_GALLERY = 1;// 从相册中选择
    private static final int PHOTO_REQUEST_CAMERA = 2;// 从相机拍摄
    /**
     * Shared by the storage and camera requests. needStoragePermission tells the two apart in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 15; // 系统授权码

    private List<MaterialIfo> materials;// 原材料
    private List <Procedures> procedures;// 步骤

    private Button addMaterialButton;
    private Button addProcedureButton;
    private Button confirmMaterialButton;
    private Button saveButton;

    private MaterialDialog loadingDialog;

    private UiUtil dialogHelper;
    private String matchId;

    /**
     * Row index used by the step delete and edit handlers. It is set in onItemAction before a
     * server delete is sent.
     */
    private int editingProcedureIndex = 0;
    private Procedures editingProcedure;

    /**
     * Only the first element of each array is checked or used in rationale checks.
     */
    private String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String[] cameraPermissions = {Manifest.permission.CAMERA};
    /**
     * Selects storage (true) or camera (false) for every permission dialog and check.
     * checkStoragePermission and the popup's camera button set it.
     */
    private boolean needStoragePermission = false;

    /**
     * Holds the last settings dialog so that a successful return from settings can dismiss it.
     */
    private AlertDialog permissionDialog;
}
