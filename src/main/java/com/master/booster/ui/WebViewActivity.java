/*
 * Shows a web page in a WebView, with the address and the title passed as intent extras by the
 * static start method. onCreate reads both extras and hands off to initWebView, which sets up the
 * WebView and loads the address. The back key walks back through the page history before it falls
 * through to the default handling.
 */
package com.master.booster.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.view.TopBarView;

import app.util.BaseActivity;

public class WebViewActivity extends BaseActivity {
    private static final String URL_TAG_KEY = "url_tag";
    private static final String TITLE_TAG_KEY = "title_tag";
    private static TopBarView topBar;
    private WebView webView;
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        topBar =  findViewById(R.id.topBarView);
        topBar.setTitle(getString(
                R.string.about_privacy_statement));
        webView =  findViewById(R.id.web_view);
        url = getIntent().getStringExtra(URL_TAG_KEY);
        // The title from the intent replaces the resource title set just above.
        topBar.setTitle(getIntent().getStringExtra(TITLE_TAG_KEY));
        initWebView();
    }

    private void initWebView() {
        webView.setVerticalScrollbarOverlay(true);
        if (webView != null){
            // Below KitKat, this removes the three named JavaScript interfaces and turns off
            // password saving before JavaScript is enabled further down.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
                webView.getSettings().setSavePassword(false);
            }
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setSupportZoom(false);
        // With LOAD_NO_CACHE, each load fetches from the network and does not reuse cached copies.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.loadUrl(url);
    }

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(URL_TAG_KEY, url);
        intent.putExtra(TITLE_TAG_KEY, title);
        // Callers pass the application context, which can start an activity only in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, Back goes to the previous page and the key is consumed.
        // Only when no history is left does the activity get the default Back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
