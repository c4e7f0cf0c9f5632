/*
 * Shows one match's description as HTML in a WebView. onCreate sets the layout and calls initView,
 * which reads the matchId extra, prepares the WebView and then calls loadDetail to request the
 * detail for the current user and that match. The response handler parses the JSON reply and, on a
 * success status, renders result.introduction in the WebView. The progress dialog closes either
 * when the page finishes loading or on any failure path.
 */
package com.bz.lingchu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.util.UiUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveDetailActivity extends BaseActivity{
    private MaterialDialog progressDialog;
    private WebView webView;
    private String introduction;
    private int matchId;

    private void initView()
    {
        setTitleText("活动详情");
        progressDialog = UiUtil.createProgressDialog(this,"正在加载...");
        Intent intent = getIntent();
        // A missing extra yields 0, and that 0 is still sent as the match id.
        matchId = intent.getIntExtra("matchId",0);
        webView = (WebView) findViewById((R.id.wv_activity));
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is attached before loadDetail runs, so its onPageFinished is in place before
        // the introduction is loaded; on the success path that callback is what closes the dialog.
        webView.setWebViewClient(
                new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        progressDialog.dismiss();
                    }
                }
        );

        loadDetail();
    }

    private void loadDetail() {
        try {
            progressDialog.show();
            // Any exception thrown while starting the request, including while looking up the
            // current user, is only printed and is not shown to the user.
            CookbookApi.getMatchDetail(AppContext.getInstance().getUser().getId(),matchId,responseHandler);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_active_detail);
        initView();
    }

    private final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            progressDialog.hide();
            UiUtil.showToastRes(ActiveDetailActivity.this, R.string.access_server_failed);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String responseString = new String(responseBody);
            try
            {
                JSONObject obj = new JSONObject(responseString);
                // Any other status shows the server's msg text. A reply that is not JSON, or that
                // lacks these keys, lands in the JSONException branch.
                if(obj.getString("status").equals("success"))
                {
                    introduction= obj.getJSONObject("result").getString("introduction");
                    // Loaded as it is (not read as a URL, so # and % stay text); the explicit
                    // charset makes non-ASCII text in the introduction decode as UTF-8.
                    webView.loadDataWithBaseURL(null, introduction, "text/html", "UTF-8", null);
                }else{
                    progressDialog.hide();
                    UiUtil.showToast(ActiveDetailActivity.this,obj.getString("msg"));
                }
            }catch (JSONException e)
            {
                progressDialog.hide();
                UiUtil.showToastRes(ActiveDetailActivity.this, R.string.abnormal_data_format);
            }
        }
    };
}
