/*
 * Shows a web page inside a full-screen overlay fragment. A link passed to newInstance travels in
 * the fragment arguments and is read into the link field in onCreate. It is loaded into a WebView
 * once onCreateView has inflated the layout, bound its views and configured them. The layout has a
 * translucent background and a close view whose click removes this fragment through the host
 * activity's fragment manager. The views are held in fields set only during onCreateView, so the
 * getters and setBackgroundColor rely on that call having run.
 */
package com.talmelin.core.ui.popup;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talmelin.core.R;
import com.talmelin.core.ui.reader.ExternalLinkActivity;

public class ImageViewFragment extends Fragment {
    /**
     * Stores the link under ExternalLinkActivity.ARG_LINK, the same key onCreate reads back, so
     * the link survives the fragment being recreated from its arguments.
     */
    public static ImageViewFragment newInstance(String link) {
        ImageViewFragment fragment = new ImageViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ExternalLinkActivity.ARG_LINK, link);
        fragment.setArguments(bundle);
        return fragment;
    }

    private WebView webView;
    private RelativeLayout layout;
    private String link;
    /**
     * Default overlay is black at alpha 150 out of 255, about 59% opaque.
     */
    private int backgroundColor = Color.argb(150, 0, 0, 0);
    private ImageView closeView;

    private void bindViews() {
        this.setWebView(this.getLayout().findViewById(R.id.external_link_web_view));
        this.setCloseView(this.getLayout().findViewById(R.id.external_link_close_view));
    }

    /**
     * The unused View parameter lets this method serve as the close view's click listener by
     * method reference.
     */
    private void closeFragment(View v) {
        FragmentTransaction transaction = this.getActivity().getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commit();
    }

    /**
     * Every followed link is loaded in this same WebView, because shouldOverrideUrlLoading loads
     * the URL itself and returns true.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.getWebView().setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                Log.i("ImageViewFragment", "onPageFinished: Finished loading URL: " + url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i("ImageViewFragment", "onPageStarted: Finished loading URL: " + url);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Zoom controls plus wide viewport and overview mode let a large image first appear scaled
        // to the screen width and then be zoomed.
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setAllowFileAccess(true);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public ImageView getCloseView() {
        return this.closeView;
    }

    public RelativeLayout getLayout() {
        return this.layout;
    }

    public String getLink() {
        return link;
    }

    public WebView getWebView() {
        return this.webView;
    }

    /**
     * The WebView is configured before loadUrl so its settings and client already apply to the
     * first load; a clickable layout takes touches on the overlay so they do not reach views
     * beneath it.
     */
    private void initViews() {
        this.getLayout().setBackgroundColor(getBackgroundColor());
        this.getLayout().setClickable(true);
        this.configureWebView();
        this.getCloseView().setOnClickListener(this::closeFragment);
        getWebView().loadUrl(getLink());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the link stays null, and that value is what initViews passes to
        // loadUrl.
        if (getArguments() != null) {
            this.setLink(getArguments().getString(ExternalLinkActivity.ARG_LINK));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        this.setLayout((RelativeLayout) inflater.inflate(R.layout.view_image_fragment, container, false));
        this.bindViews();
        this.initViews();
        return this.getLayout();
    }

    /**
     * Writes straight to the layout, so it must be called only after onCreateView has set it.
     */
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        this.getLayout().setBackgroundColor(this.backgroundColor);
    }

    protected void setCloseView(ImageView closeView) {
        this.closeView = closeView;
    }

    protected void setLayout(RelativeLayout layout) {
        this.layout = layout;
    }

    protected void setLink(String link) {
        this.link = link;
    }

    protected void setWebView(WebView webView) {
        this.webView = webView;
    }
}
