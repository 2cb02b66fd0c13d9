/*
 * Passes page loading progress from the WebView to an optional LoadingProgressListener and hands
 * fullscreen video requests to an optional VideoFullScreenManager. Both are set after
 * construction. Until a manager is set, the video poster and loading view fall back to the
 * WebChromeClient defaults, and show and hide custom view requests do nothing.
 */
package com.talmelin.core.ui.reader;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.talmelin.core.ui.reader.videofullscreen.VideoFullScreenManager;

/**
 * WebChromeClient for GtWebView: forwards loading progress and
 * delegates fullscreen video handling.
 */
public class GtWebChromeClient extends WebChromeClient {

    private GtWebView webView;
    private GtWebView.LoadingProgressListener loadingProgressListener;
    private VideoFullScreenManager videoFullScreenManager;

    public GtWebChromeClient (GtWebView webView) {
        this.webView = webView;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        if (videoFullScreenManager != null) {
            return videoFullScreenManager.getDefaultVideoPoster();
        }
        return super.getDefaultVideoPoster();
    }

    public VideoFullScreenManager getVideoFullScreenManager() {
        return videoFullScreenManager;
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (videoFullScreenManager != null) {
            return videoFullScreenManager.getVideoLoadingProgressView();
        }
        return super.getVideoLoadingProgressView();
    }

    @Override
    public void onHideCustomView() {
        if (videoFullScreenManager != null)
            videoFullScreenManager.onHideCustomView();
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // The progress value is forwarded as the WebView reports it, a percentage from 0 to 100,
        // and then logged.
        if (loadingProgressListener != null)
            loadingProgressListener.onProgress(progress);

        Log.d("GtWebChromeClient", view.toString() + " Loading " + progress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        Log.i("GTWebChromeClient", "onShowCustomView");
        if (videoFullScreenManager != null)
            videoFullScreenManager.onShowCustomView(view, callback);
    }

    public void setLoadingProgressListener(GtWebView.LoadingProgressListener listener) {
        this.loadingProgressListener = listener;
    }

    /**
     * Can be called at any time; the next video callback uses the new manager, and passing null
     * brings back the default behaviour.
     */
    public void setVideoFullScreenManager (VideoFullScreenManager videoFullScreenManager) {
        this.videoFullScreenManager = videoFullScreenManager;
    }
}
