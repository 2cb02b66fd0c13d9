/*
 * Loads the URL passed in the intent into a WebView with JavaScript on, under an action bar with a
 * back arrow and the translated, capitalized title key. The back key steps through the page
 * history before it leaves the screen.
 */
package com.talmelin.core.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebViewClient;

import com.talmelin.core.databinding.ActivityWebviewBinding;
import com.talmelin.core.utils.StringUtils;

/**
 * Shows a web page (terms and conditions...) inside the app, with a back arrow and a translated title.
 */
public class WebViewActivity extends BaseActivity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    private ActivityWebviewBinding binding;

    /** titleKey is a translation key. */
    public static void startActivity(Context context, String url, String titleKey) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, titleKey);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity has already started the restart, so the screen stops before inflating, and
        // binding stays null.
        if (needRestartApp()) {
            return;
        }
        binding = ActivityWebviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupActionBar(true);
        setActionBarTitle(StringUtils.capitalizeFirstLetter(StringUtils.getString(getIntent().getStringExtra(EXTRA_TITLE))));
        binding.webview.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes the links the page opens load inside this WebView.
        binding.webview.setWebViewClient(new WebViewClient());
        binding.webview.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Binding is null when onCreate returned early, so back then simply closes the screen.
        if (binding != null && binding.webview.canGoBack()) {
            binding.webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setUI() {
        isEnabled = true;
    }
}
