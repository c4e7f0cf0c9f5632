/*
 * Shows one in-app page, built by using BaseApi's base URL as a format pattern with
 * "scoreDesc.html", inside a BaseActivity layout. Load progress reaches a single progress bar from
 * two clients: the WebChromeClient moves its value, and ProgressWebViewClient shows it at creation
 * and hides it when a page finishes. The page title then replaces the "加载中..." placeholder unless
 * backPressed was set by the home button first.
 */
package com.bz.lingchu.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bz.lingchu.R;
import com.bz.lingchu.api.BaseApi;
import com.bz.lingchu.base.BaseActivity;

public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Set once the home item closes the screen; onPageFinished reads it and skips the title update
     * after that.
     */
    private boolean backPressed = false;

    private void initWebView() {
        setTitleText("加载中...");
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        webView.setWebViewClient(new ProgressWebViewClient(progressBar));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                Log.e("进度", "onProgressChanged: " + newProgress);
            }
        });
        // String.format puts the page name into the base URL's placeholder, so the base URL must
        // carry a format specifier.
        webView.loadUrl(String.format(BaseApi.getBaseUrl(), "scoreDesc.html"));
    }

    @Override
    public void finish() {
        super.finish();
        if (webView != null) {
            // webView stays null if finish runs before initWebView, hence the check.
            webView.stopLoading();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_web_view);
        initWebView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Set after finish so a page that completes while the screen closes no longer
                // changes the title.
                backPressed = true;
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public class ProgressWebViewClient extends WebViewClient {
        private ProgressBar progressBar;

        public ProgressWebViewClient(ProgressBar progressBar) {
            this.progressBar = progressBar;
            // The bar is shown from construction until the first onPageFinished hides it.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every followed link inside this
            // WebView instead of passing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!backPressed) {
                setTitleText(view.getTitle());
            }
            progressBar.setVisibility(View.GONE);
        }

    }
}
