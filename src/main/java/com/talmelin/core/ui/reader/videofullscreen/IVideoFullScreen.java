package com.talmelin.core.ui.reader.videofullscreen;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;

/**
 * What the reader's WebChromeClient asks for to show a page's video full screen.
 */
public interface IVideoFullScreen {
    Bitmap getDefaultVideoPoster();

    View getVideoLoadingProgressView();

    void onHideCustomView();

    /**
     * Calling the callback's onCustomViewHidden tells the web view the full screen view closed.
     */
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);
}
