/*
 * Shows a web page's full-screen video by wrapping the view handed over by a WebChromeClient in a
 * black, touch-absorbing cover layout and adding it to the activity window's decor view, then
 * removing it on hide. onShowCustomView and onHideCustomView share coverLayout, customView and the
 * callback. customView is non-null while the cover is shown. Each change posts a
 * VideoFullScreenEvent on the event bus, so listeners can read isFullScreen. The loading view is
 * inflated on first request, and setVideoLoadingProgressView can replace it.
 */
package com.talmelin.core.ui.reader.videofullscreen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.talmelin.core.R;
import com.talmelin.core.managers.EventsManager;

public class VideoFullScreenManager implements IVideoFullScreen
{

    /**
     * The cover uses these params inside the decor view, and the video uses them inside the cover,
     * so both fill their parent.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
    );

    private final String tag = "VideoFullScreenManager";
    private VideoCoverLayout coverLayout;
    private View videoLoadingProgressView;
    private final Activity activity;
    private View customView;
    private boolean fullScreen;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public VideoFullScreenManager(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return null;
    }

    @Override
    public View getVideoLoadingProgressView()
    {
        // The view is inflated once and cached, so later calls return the same view until the
        // setter replaces it.
        if (videoLoadingProgressView == null) {
            videoLoadingProgressView = LayoutInflater.from(activity).inflate(R.layout.video_loading_view, null);
        }
        return videoLoadingProgressView;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public void onHideCustomView()
    {
        // With nothing shown there is no cover to remove and no callback to notify, so a repeated
        // hide call returns here.
        if (customView == null) {
            return;
        }

        ((FrameLayout)activity.getWindow().getDecorView()).removeView(coverLayout);
        coverLayout = null;
        customView = null;
        // The web side is told the view is hidden only after the local state is cleared, so a new
        // show request arriving from it is accepted.
        customViewCallback.onCustomViewHidden();
        fullScreen = false;

        EventsManager.getEventBus().post(new VideoFullScreenEvent(this));
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback){
        // Only one custom view can be shown at a time. A second request is refused by reporting
        // its view as hidden at once, and the current cover stays.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        // The cast requires the window's decor view to be a FrameLayout.
        FrameLayout decorView = (FrameLayout)activity.getWindow().getDecorView();
        coverLayout = new VideoCoverLayout(activity);
        coverLayout.addView(view, COVER_SCREEN_PARAMS);

        // It is added as the last child of the decor view, so it draws above the activity content
        // and covers the whole window.
        decorView.addView(coverLayout, COVER_SCREEN_PARAMS);

        customView = view;
        customViewCallback = callback;
        fullScreen = true;
        EventsManager.getEventBus().post(new VideoFullScreenEvent(this));
    }

    public void setVideoLoadingProgressView(View videoLoadingProgressView)
    {
        this.videoLoadingProgressView = videoLoadingProgressView;
    }

    /**
     * This is the black backdrop that holds the video. Returning true from onTouchEvent consumes
     * touches that no child handles, so they do not reach the views underneath.
     */
    private class VideoCoverLayout extends FrameLayout
    {

        public VideoCoverLayout(Context context)
        {
            super(context);
            setBackgroundColor(Color.BLACK);
        }


        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            return true;
        }

    }

}
