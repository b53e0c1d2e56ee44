/*
 * Loads the address from the intent's url extra into the injected WebView with JavaScript enabled,
 * and sets the inherited backIsFinish flag from the extra of that name, false when it is absent.
 */
package com.telvilia.www.app.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvilia.www.app.R;
import com.telvilia.www.app.base.BaseAppCompatActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Fuction:在应用内打开网页
 */
@ContentView(R.layout.activity_web)
public class WebActivity extends BaseAppCompatActivity {
    @ViewInject(R.id.webView)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backIsFinish = getIntent().getBooleanExtra("backIsFinish", false);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
