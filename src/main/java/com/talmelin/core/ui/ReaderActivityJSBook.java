/*
 * Shows the reader engine's current book as a local HTML page in a WebView. launch builds the
 * page's file path and passes it as an intent extra. onCreate applies the book's orientation and
 * picks the path from saved state or the intent. onStart configures the WebView and loads the
 * page, keeping every navigation inside it and showing load errors as toasts.
 */
package com.talmelin.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talmelin.core.R;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.models.book.v2.Content;

public class ReaderActivityJSBook extends Activity {
    /**
     * Extra key used both in the launch intent and in the saved-state bundle.
     */
    public static final String PAGE_PATH = "PAGE_PATH";
    String pagePath;
    private WebView webView;

    /**
     * ReaderEngine must already hold a book with at least one content entry. For example, a book
     * directory from buildBookPath plus the first entry's local path "index.html" gives "<book
     * dir>/index.html". SINGLE_TOP reuses this activity if it is already on top instead of
     * stacking a second one.
     */
    public static void launch(Context context) {
        Book book = ReaderEngine.getInstance().getBook();
        String pagePath = ContentManager.getInstance().buildBookPath(book.getId()) + "/" + ((Content) book.getContents().get(0)).getLocalPath();

        Intent intent = new Intent(context, ReaderActivityJSBook.class);
        intent.putExtra(PAGE_PATH, pagePath);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView; it does nothing when no book is loaded.
        applyOrientation();
        setContentView(R.layout.activity_reader_jsbook);
        // A saved PAGE_PATH wins only when it is non-null; otherwise the launch intent's extra is
        // used.
        pagePath = savedInstanceState != null && savedInstanceState.getString(PAGE_PATH) != null ? savedInstanceState.getString(PAGE_PATH) : getIntent().getStringExtra(PAGE_PATH);
    }

    @Override
    public void onStart() {
        super.onStart();

        webView = findViewById(R.id.webview);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(ReaderActivityJSBook.this, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded back into the same WebView; returning true tells
                // WebView that the host has handled it.
                webView.loadUrl(url);

                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The request-based overload converts its error into the older callback's
                // arguments, so both paths show the same toast.
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        });

        configureWebSettings();

        // onStart runs on each return to the foreground, so the client, the settings and the page
        // load are applied again each time.
        webView.loadUrl("file://" + pagePath);
    }

    private void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();

        // Web contents debugging is a process-wide static switch, so the config value affects
        // every WebView in the app.
        WebView.setWebContentsDebuggingEnabled(ConfigManager.getInstance().getConfigApp().screens.reader.features.debugWebView.getValue());
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        // LOAD_NO_CACHE always refetches resources.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);

        // Media in the book page may start playing without a user gesture.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
    }

    private void applyOrientation() {
        if (ReaderEngine.getInstance().getBook() == null)
            return;

        // Only LANDSCAPE and PORTRAIT force an orientation; any other value leaves the system
        // default.
        switch (ReaderEngine.getInstance().getBook().getOrientation()) {
            case LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                break;
        }
    }
}
