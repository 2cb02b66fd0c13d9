/*
 * Full-screen activity that loads the URL from its ARG_LINK intent extra into a WebView, with a
 * toolbar back button that finishes it. onCreate first asks ApplicationUtils whether the app must
 * restart; if so it starts the restart and sets no layout, so no views are bound and no link is
 * loaded.
 */
package com.talmelin.core.ui.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.talmelin.core.R;
import com.talmelin.core.utils.ApplicationUtils;

public class ExternalLinkActivity extends Activity {
    /**
     * ImageViewFragment uses this same key in its arguments bundle, so both carry the link under
     * one name.
     */
    public static final String ARG_LINK = "link";
    private String link;
    private WebView webView;

    private void bindViews() {
        this.webView = this.findViewById(R.id.external_link_web_view);
    }

    private void configureWebView() {
        // Returns early when the layout has no view with the web view id; loadLink checks the same
        // field again before loading.
        if (this.webView == null) {
            return;
        }

        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                Log.i("ExternalLinkActivity", "onPageFinished: Finished loading URL: " + url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i("ExternalLinkActivity", "onPageStarted: Finished loading URL: " + url);
            }

            // Loading the URL here and returning true keeps every followed link inside this
            // WebView instead of handing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void loadLink() {
        this.configureWebView();

        if (this.webView != null) {
            this.webView.loadUrl(this.link);
        }
    }

    private void onNavigationClicked(View view) {
        this.finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ApplicationUtils.needRestartApp(this)) {
            ApplicationUtils.initiateRestartApp(this);
        } else {
            this.setContentView(R.layout.activity_external_link);

            Toolbar toolbar = (Toolbar) this.findViewById(R.id.filters_toolbar);
            // The theme-aware getDrawable overload exists from API 21; older devices fall back to
            // the one-argument form.
            toolbar.setNavigationIcon(Build.VERSION.SDK_INT >= 21 ? this.getResources().getDrawable(R.drawable.ic_generic_back, this.getBaseContext().getTheme()) : this.getResources().getDrawable(R.drawable.ic_generic_back));
            toolbar.setNavigationOnClickListener(this::onNavigationClicked);

            this.link = this.getIntent().getStringExtra(ARG_LINK);

            this.bindViews();
            this.loadLink();
        }
    }
}
