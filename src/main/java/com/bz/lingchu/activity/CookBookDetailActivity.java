/*
 * Shows one cookbook entry taken from the "productionInfo" extra and fills three sections from
 * separate requests started in onCreate: the material grid, the paid procedure steps, and the
 * first five comments for the chosen filter tag. Each request has its own response handler, which
 * reads the reply's "status", "result" and "msg" fields and either fills its section or shows a
 * toast. initViews must run before the loads, because it sets cookBookId and the views the
 * handlers write to. Clicks on the procedure title, the comment button, the author image and the
 * collect label need a user id other than -1; otherwise a login dialog opens, and its answer comes
 * back through onResult.
 */
package com.bz.lingchu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.adapter.CookBookCommentAdapter;
import com.bz.lingchu.adapter.CookMaterialAdapter;
import com.bz.lingchu.adapter.CookProcedureAdapter;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.base.NoScrollGridView;
import com.bz.lingchu.bean.ProceduresComment;
import com.bz.lingchu.bean.ProductionInfo;
import com.bz.lingchu.util.AppUtil;
import com.bz.lingchu.util.UiUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CookBookDetailActivity extends BaseActivity implements View.OnClickListener ,UiUtil.ResultCallback{

    private TextView cookNameText;
    private ImageView cookImage;
    private ImageView userImage;
    private RatingBar scoreBar;
    private RatingBar stabilityBar;
    private TextView sellingPointsText;
    private TextView cookStyleText;
    private TextView cookingMethodText;
    private TextView tasteText;
    private TextView cookingTimeText;
    private TextView collectedText;
    private TextView moreCommentsText;
    private TextView commentEmptyText;
    private Button commentButton;

    private NoScrollGridView materialGrid;
    /**
     * Holds material names; materialValues holds the amount at the same index, and parseMaterials
     * rebuilds both lists together.
     */
    private List<String> materialNames;
    private List<String> materialValues;
    private LinearLayout procedureTitleLayout;
    private LinearLayout procedureDetailLayout;
    private ListView procedureList;
    /**
     * Holds step texts; procedureImageDirs holds the image path at the same index, so
     * CookProcedureAdapter pairs them by position.
     */
    private List<String> procedureDetails;
    private List<String> procedureImageDirs;
    private ListView commentList;
    /**
     * Backs the comment list; it is emptied both by a filter change and by parseComments.
     */
    private List<ProceduresComment> comments;

    private RelativeLayout commentButtonLayout;
    private RadioGroup commentFilterGroup;
    /**
     * Holds the text of the checked filter button; it is sent as the comment tag and used in the
     * empty-list message.
     */
    private String commentType = "一般";

    /**
     * Holds the "matchStatus" extra; only the value "1" changes anything, by hiding the comment
     * button.
     */
    private String matchStatus;
    private ProductionInfo production;

    /**
     * Tracks whether the entry is collected. It starts from production.getIfCollected(), flips
     * only after a successful collect reply, and its negation is the state sent with the next
     * collect request.
     */
    private Boolean collected;

    // 当前菜谱的ID
    int cookBookId;

    /**
     * Expects the "productionInfo" extra to be present, and a filter button checked in the layout,
     * since both are read before any request is made.
     */
    public void initViews() {
        production = (ProductionInfo) getIntent().getSerializableExtra(
                "productionInfo");
        matchStatus = getIntent().getStringExtra("matchStatus"); //匹配状态
        cookNameText = (TextView) findViewById(R.id.procedures_detail_cook_name);
        cookImage = (ImageView) findViewById(R.id.procedures_detail_iv_cook);
        userImage = (ImageView) findViewById(R.id.procedures_detail_iv_user);
        scoreBar = (RatingBar) findViewById(R.id.procedures_detail_rb_score);
        stabilityBar = (RatingBar) findViewById(R.id.procedures_detail_rb_stability);
        sellingPointsText = (TextView) findViewById(R.id.procedures_detail_tv_sellingPoints);
        cookStyleText = (TextView) findViewById(R.id.procedures_detail_cook_style);
        cookingMethodText = (TextView) findViewById(R.id.procedures_detail_cooking_method);
        tasteText = (TextView) findViewById(R.id.procedures_detail_taste);
        cookingTimeText = (TextView) findViewById(R.id.procedures_detail_cooking_time);
        collectedText = (TextView) findViewById(R.id.procedures_detail_tv_collected);
        moreCommentsText = (TextView) findViewById(R.id.procedures_detail_tv_more);
        commentEmptyText = (TextView) findViewById(R.id.procedures_detail_tv_title_more);
        userImage.setOnClickListener(this);
        commentButton = (Button) findViewById(R.id.procedures_detail_btn_comment);
        commentButton.setOnClickListener(this);
        moreCommentsText.setOnClickListener(this);

        materialGrid = (NoScrollGridView) findViewById(R.id.procedures_detail_grid_Cook_material);

        procedureTitleLayout = (LinearLayout) findViewById(R.id.procedures_detail_layout_procedure_title);
        procedureDetailLayout = (LinearLayout) findViewById(R.id.procedures_detail_layout_procedure_detail);
        procedureList = (ListView) findViewById(R.id.procedures_detail_list_view_procedure);
        procedureTitleLayout.setOnClickListener(this);

        commentButtonLayout = (RelativeLayout) findViewById(R.id.procedures_detail_btn_comment_layout);
        // Putting the constant first makes a missing "matchStatus" extra count as not "1", so the
        // button stays visible.
        if("1".equals(matchStatus)){
            commentButtonLayout.setVisibility(View.GONE);
        }

        comments = new ArrayList<>();
        commentFilterGroup = (RadioGroup) findViewById(R.id.procedures_detail_btGroup);
        commentList = (ListView) findViewById(R.id.procedures_detail_list_view_comment);

        // Reads the first tag from the button checked in the layout, so the opening loadComments
        // asks for that tag.
        commentType = ((RadioButton) findViewById(commentFilterGroup
                .getCheckedRadioButtonId())).getText().toString();
        commentFilterGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        commentType = ((RadioButton) findViewById(commentFilterGroup
                                .getCheckedRadioButtonId())).getText().toString();
                        // parseComments clears the list again when the response arrives. The shown
                        // adapter (none before the first reply) is told now, as its list is emptied.
                        comments.clear();
                        if (commentList.getAdapter() != null) {
                            ((CookBookCommentAdapter) commentList.getAdapter()).notifyDataSetChanged();
                        }
                        // Reloads the first five comments for the new tag; an earlier reply that
                        // arrives late can still overwrite the list.
                        loadComments();
                    }
                });

        // Fills every header field from the passed object, so the header needs no request; only
        // materials, steps and comments come from the server.
        cookBookId = production.getId();
        cookNameText.setText(production.getCookName());
        ImageLoader.getInstance().displayImage(
                "http://www.server.example:8080/app" + production.getProductImageDir(),
                cookImage, AppContext.getInstance().imageOptions);
        scoreBar.setRating(production.getScore());
        stabilityBar.setRating(production.getStability());
        ImageLoader.getInstance().displayImage(
                "http://www.server.example:8080/app" + production.getUserPortraitDir(),
                userImage, AppContext.getInstance().imageOptions);
        sellingPointsText.setText(production.getSellingPoints());
        cookStyleText.setText(production.getCookStyle());
        cookingMethodText.setText(production.getCookingMethod());
        tasteText.setText(production.getTaste());
        // Concatenating with "" passes a string, so the value is shown as text.
        cookingTimeText.setText(production.getCookingTime() + "");
        // Both branches make the label visible; only its text and the collected flag differ.
        if (production.getIfCollected()) {
            collectedText.setText("已收藏");
            collectedText.setVisibility(View.VISIBLE);
            collected = true;
        } else {
            collectedText.setText("收藏");
            collectedText.setVisibility(View.VISIBLE);
            collected = false;
        }
        collectedText.setOnClickListener(this);
    }

    /**
     * Called back by the confirm dialogs that get this activity as their callback. The buy dialog
     * uses the tag "buyCookProcedures"; login dialogs use their action name as the tag, so any
     * other tag leads to the login screen.
     */
    @Override
    public void onResult(String tag) {
        if (tag.equals("buyCookProcedures")) {
            buyProcedures();
        } else {
            AppUtil.startLoginAndFinish(this);
        }
    }

    /**
     * Handles the material list reply; on success the grid is rebuilt from the fresh lists.
     */
    private final AsyncHttpResponseHandler detailHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            UiUtil.showToastRes(CookBookDetailActivity.this,
                    R.string.access_server_failed);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            String response = new String(responseBody);
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("success")) {
                    parseMaterials(jsonObject.getJSONArray("result"));
                    showMaterials();
                } else {
                    UiUtil.showToast(CookBookDetailActivity.this,
                            jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                UiUtil.showToastRes(CookBookDetailActivity.this,
                        R.string.abnormal_data_format);
            }
        }

    };

    /**
     * Builds new lists on each call, so a reload never duplicates rows. Each value joins amount
     * and unit, so a materialValue of 200 with unit "g" becomes "200g". A missing key throws
     * before showMaterials runs, so the grid keeps its previous contents.
     */
    public void parseMaterials(JSONArray result) throws JSONException {
        materialNames = new ArrayList<>();
        materialValues = new ArrayList<>();
        for (int i = 0; i < result.length(); i++) {
            JSONObject dataJson = result.getJSONObject(i);
            materialNames.add(dataJson.getString("materialName"));
            materialValues.add(dataJson.getInt("materialValue")
                    + dataJson.getString("unit"));
        }
    }

    /**
     * Exceptions thrown while starting the request are only printed; the grid then stays empty.
     */
    public void loadDetail() {
        try {
            CookbookApi.getCookMaterialList(cookBookId, detailHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A new adapter is built for each reply rather than notifying an existing one.
     */
    public void showMaterials() {
        materialGrid.setAdapter(new CookMaterialAdapter(this, materialNames,
                materialValues));
    }

    /**
     * On success, hides the title row (the buy prompt) and shows the step list. A non-success
     * status changes nothing and shows no toast, so the prompt stays in place.
     */
    private final AsyncHttpResponseHandler procedureHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            UiUtil.showToastRes(CookBookDetailActivity.this,
                    R.string.access_server_failed);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            String response = new String(responseBody);
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("success")) {
                    procedureTitleLayout.setVisibility(View.GONE);
                    procedureDetailLayout.setVisibility(View.VISIBLE);
                    parseProcedures(jsonObject.getJSONArray("result"));
                    showProcedures();
                }
            } catch (JSONException e) {
                UiUtil.showToastRes(CookBookDetailActivity.this,
                        R.string.abnormal_data_format);
            }
        }

    };

    /**
     * On success, fetches the steps again; procedureHandler then swaps the buy prompt for the step
     * list.
     */
    private final AsyncHttpResponseHandler buyHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            UiUtil.showToastRes(CookBookDetailActivity.this,
                    R.string.access_server_failed);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            String response = new String(responseBody);
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("success")) {
                    UiUtil.showToast(CookBookDetailActivity.this, "购买成功");
                    loadProcedures();
                } else {
                    UiUtil.showToast(CookBookDetailActivity.this,
                            jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                UiUtil.showToastRes(CookBookDetailActivity.this,
                        R.string.abnormal_data_format);
            }
        }

    };

    /**
     * Flips the label from the current flag before flipping the flag itself. The server's "msg" is
     * shown whether or not the change succeeded.
     */
    private final AsyncHttpResponseHandler collectHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            UiUtil.showToastRes(CookBookDetailActivity.this,
                    R.string.access_server_failed);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            String response = new String(responseBody);
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("success")) {
                    if (collected) {
                        collectedText.setText("收藏");
                    } else {
                        collectedText.setText("已收藏");
                    }
                    collected = !collected;
                    UiUtil.showToast(CookBookDetailActivity.this,
                            jsonObject.getString("msg"));
                } else {
                    UiUtil.showToast(CookBookDetailActivity.this,
                            jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                UiUtil.showToastRes(CookBookDetailActivity.this,
                        R.string.abnormal_data_format);
            }
        }
    };

    /**
     * Rebuilds both lists on each reply. Index i of each list comes from the same step object, so
     * the text and the image stay paired.
     */
    public void parseProcedures(JSONArray result) throws JSONException {
        procedureDetails = new ArrayList<>();
        procedureImageDirs = new ArrayList<>();
        for (int i = 0; i < result.length(); i++) {
            JSONObject dataJson = result.getJSONObject(i);
            procedureDetails.add(dataJson.getString("details"));
            procedureImageDirs
                    .add(dataJson.getString("imageDir") == "" ? "" : dataJson
                            .getString("imageDir"));
        }
    }

    /**
     * Also runs on start, before any purchase; whether the steps appear depends only on whether
     * the server replies with a success status.
     */
    public void loadProcedures() {
        try {
            CookbookApi.getCookProcedureList(AppContext.getInstance().getUser().getId(),
                    cookBookId, procedureHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showProcedures() {
        procedureList.setAdapter(new CookProcedureAdapter(this, procedureDetails, procedureImageDirs));
    }

    /**
     * Reached only through onResult after the buy confirm dialog; a success reply leads to
     * loadProcedures.
     */
    public void buyProcedures() {
        try {
            CookbookApi.buyCookProcedures(AppContext.getInstance().getUser().getId(),
                    cookBookId, buyHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles the comment reply for the current tag; parsing and display happen only on a success
     * status.
     */
    private final AsyncHttpResponseHandler commentHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            UiUtil.showToastRes(CookBookDetailActivity.this,
                    R.string.access_server_failed);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            String response = new String(responseBody);
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("success")) {
                    parseComments(jsonObject.getJSONArray("result"));
                    showComments();
                } else {
                    UiUtil.showToast(CookBookDetailActivity.this,
                            jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                UiUtil.showToastRes(CookBookDetailActivity.this,
                        R.string.abnormal_data_format);
            }
        }
    };

    /**
     * Replaces rather than appends, since this screen shows only the first page. A row without
     * roleId fails with JSONException.
     */
    public void parseComments(JSONArray result) throws JSONException {
        comments.clear();
        for (int i = 0; i < result.length(); i++) {
            JSONObject dataJson = result.getJSONObject(i);
            ProceduresComment comment = new ProceduresComment();
            comment.setId(dataJson.getInt("id"));
            comment.setApprovalTotal(dataJson.getInt("approvalTotal"));
            comment.setDisapprovalTotal(dataJson.getInt("disapprovalTotal"));
            comment.setCreateTime(dataJson.getString("createTime"));
            comment.setContent(dataJson.getString("content"));
            comment.setImageDirs(UiUtil.toStringArray(dataJson
                    .getJSONArray("imageDirs")));
            comment.setThumbDirs(UiUtil.toStringArray(dataJson
                    .getJSONArray("thumbDirs")));
            comment.setUserId(dataJson.getInt("userId"));
            comment.setUserName(dataJson.getString("userName"));
            comment.setUserPortraitDir(dataJson.getString("userPortraitDir"));
            comment.setRoleId(dataJson.getInt("roleId"));
            comments.add(comment);
        }
    }

    /**
     * Always asks for page 0 with a page size of 5, the same size that showComments checks to
     * decide on the more link.
     */
    public void loadComments() {
        try {
            CookbookApi.getCookCommentsByTag(cookBookId, 5, 0, commentType,
                    commentHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A new adapter is set on each reply. The more link appears only when exactly five rows came
     * back: 5 rows show it, 3 rows hide it, and a tag with exactly five comments also shows it.
     * With no rows, the message includes the tag, for example "暂无一般评论信息".
     */
    public void showComments() {
        commentList.setAdapter(new CookBookCommentAdapter(this, comments));
        if (comments.size() == 5) {
            moreCommentsText.setVisibility(View.VISIBLE);
        } else {
            moreCommentsText.setVisibility(View.GONE);
        }
        if (comments.size() == 0) {
            commentEmptyText.setText("暂无" + commentType + "评论信息");
            commentEmptyText.setVisibility(View.VISIBLE);
        } else {
            commentEmptyText.setVisibility(View.GONE);
        }
    }

    /**
     * A null result intent, such as returning without a set result, skips the reload. An intent
     * without "update" counts as true and reloads the comments.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.getBooleanExtra("update", true)) {
            loadComments();
        }
    }

    /**
     * One Intent is shared by the branches; each branch that starts an activity sets its own
     * target and extras.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.procedures_detail_layout_procedure_title:
                // A user id of -1 is treated as not logged in, so the login dialog opens in place
                // of the purchase prompt.
                if (AppContext.getInstance().getUser().getId() == -1) {
                    showLoginDialog("procedures");
                } else {
                    UiUtil.showConfirmDialog(CookBookDetailActivity.this,
                            "购买查看权限", "需要花费" + production.getCheckPoints()
                                    + "积分", "确认", "取消", "buyCookProcedures", this);
                }
                break;
            case R.id.procedures_detail_btn_comment:
                if (AppContext.getInstance().getUser().getId() == -1) {
                    showLoginDialog("comment");
                } else {
                    intent.setClass(CookBookDetailActivity.this,
                            CookBookCommentActivity.class);
                    // Passes the id as a string under "cookId"; request code 0 brings the result
                    // back to onActivityResult.
                    intent.putExtra("cookId", production.getId() + "");
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.procedures_detail_tv_more:
                // Passes the id as a string, which the all-comments screen parses back to a
                // number; this branch needs no login.
                intent.putExtra("cookBookId", production.getId() + "");
                intent.setClass(CookBookDetailActivity.this,
                        CookBookCommentDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.procedures_detail_iv_user:
                if (AppContext.getInstance().getUser().getId() == -1) {
                    showLoginDialog("user");
                } else {
                    intent.putExtra("userId", production.getUserId() + "");
                    intent.setClass(CookBookDetailActivity.this,
                            UserDetailActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.procedures_detail_tv_collected:
                if (AppContext.getInstance().getUser().getId() == -1) {
                    showLoginDialog("collected");
                } else {
                    // Sends the opposite of the current flag, so one tap collects an entry that is
                    // not collected and removes one that is.
                    try {
                        CookbookApi.collectCookbook(AppContext.getInstance().getUser().getId(),
                                production.getId(), !collected, collectHandler);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The chosen phrase is used both in the message and as the dialog tag given to onResult. An
     * unknown value leaves it empty, and such a tag still leads to login.
     */
    public void showLoginDialog(String data) {
        String param = "";
        switch (data) {
            case "procedures":
                param += "购买查看权限";
                break;
            case "comment":
                param += "评论";
                break;
            case "collected":
                param += "收藏";
                break;
            case "user":
                param += "查看用户信息";
                break;
            default:
                break;
        }
        UiUtil.showConfirmDialog(CookBookDetailActivity.this, "需要登录", "需要登录才能"
                + param + "，是否马上登录？", "确认", "取消", param, this);
    }

    /**
     * The three loads run in sequence without waiting for each other, so their replies may arrive
     * in any order; each one writes only to its own section.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_cook_book_detail);
        setTitleText("菜谱详情");
        initViews();
        loadDetail();
        loadProcedures();
        loadComments();

    }
}
