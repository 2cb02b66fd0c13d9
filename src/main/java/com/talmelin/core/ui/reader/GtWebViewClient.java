/*
 * Routes the navigation and load events of a GtWebView. Both shouldOverrideUrlLoading overloads go
 * through handleUri, which ends any text action mode, URL-decodes the link and either opens it in
 * an external app or lets ReaderEngine intercept it. A page start hides the view, marks it
 * Loading, locks swiping and clears the network alert flag; a page finish reports back to the
 * GtWebView. Errors on requests for .html resources set the alert flag, which callers read with
 * hasAlertNetwork and clear with resetAlertNetwork.
 */
package com.talmelin.core.ui.reader;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.exceptions.UrlException;
import com.talmelin.core.managers.ReaderActionModeManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The GtWebViewClient that provide communication between JavaScript
 * and GtWebView
 */
public class GtWebViewClient extends WebViewClient
	{
		/**
		 * The owning GtWebView; the callbacks act on this field rather than on the WebView
		 * argument they receive, except handleUri, which passes its argument on to ReaderEngine.
		 */
		private GtWebView webView;
        /**
         * True once an .html request has failed since the last page start or reset.
         */
        private boolean alertNetwork;

        /**
         * Set in onPageStarted and subtracted in onPageFinished to log the load time in
         * milliseconds.
         */
        private long loadStartTime;

        public GtWebViewClient(GtWebView webView)
	    {
		    this.webView = webView;
	    }

		/**
		 * Decode a url encoded by java.net.URLEncoder.encode().
		 * @throws UrlException if the url is badly encoded
		 */
		private static String decodeUrl(final String url) throws UrlException
		{
			try
			{
				// URLDecoder turns '+' into a space and %XX sequences into bytes read as UTF-8; an
				// incomplete or non-hex escape such as %zz throws IllegalArgumentException, which
				// becomes a UrlException.
				return URLDecoder.decode(url, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				throw new UrlException("The given url : \"" + url + "\" is badly encoded.", e);
			}
			catch (IllegalArgumentException e)
			{
				throw new UrlException("The given url : \"" + url + "\" is badly encoded.", e);
			}
		}
	
		/**
		 * Handle an uri.
		 *
		 * @param uri
		 *            The uri of the clicked link.
		 * @return true if the uri has been handled
		 */
		public boolean handleUri(final WebView webView, final Uri uri)
	    {
            ReaderActionModeManager.getInstance().finishActionMode();

			Log.i("GtWebViewClient", "uri " + uri);

			try
			{
				final String url = decodeUrl(uri.toString());
				final String urlLowerCase = url.toLowerCase();

                // Matching uses the decoded URL in lower case: an http or https link containing
                // external_opening=true anywhere goes to an ACTION_VIEW intent and leaves the
                // reader.
                if (urlLowerCase.contains("external_opening=true") && (urlLowerCase.startsWith("http:") || urlLowerCase.startsWith("https:")))
                {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    this.webView.getActivity().startActivity(intent);
                    return true;
                }
				// Anything else is left to ReaderEngine; if it declines, or the URL fails to
				// decode, returning false lets the WebView load the URL itself.
				if (ReaderEngine.getInstance().shouldOverrideUrlLoading(webView, url, this.webView.getActivity()))
					return true;
			}
			catch (UrlException e)
			{
				e.printStackTrace();
			}
			return false;
		}

        public boolean hasAlertNetwork() {
            Log.d("OFFLINE", "hasAlertNetwork " + this+ " : " + this.alertNetwork);
            return this.alertNetwork;
        }

        public void onLoadResource(WebView webView, String s)
	    {}

		@Override
		public void onPageFinished(final WebView webView, final String url)
	    {
			super.onPageFinished(webView, url);
			Log.d("GtWebViewClient", "onPageFinished " + url);
            Log.d("GtWebViewClient", "WebView Loading Time = " + (System.currentTimeMillis() - this.loadStartTime));
			this.webView.onPageFinished(url);
            Log.d("GtWebViewClient", "WebView Loading Time = " + (System.currentTimeMillis() - this.loadStartTime));
		}

		@Override
		public void onPageStarted(final WebView webView, final String url, final Bitmap bitmap)
	    {
			super.onPageStarted(webView, url, bitmap);
            this.loadStartTime = System.currentTimeMillis();
			Log.d("GtWebViewClient", "onPageStarted " + url);
			this.webView.setState(GtWebView.LoadingState.Loading);
			this.webView.setVisibility(View.INVISIBLE);
            this.webView.lockSwipe(true);
            this.alertNetwork = false;
            Log.d("OFFLINE", "onPageStarted " + this);
		}

		@Override
		public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError resource)
	    {
            super.onReceivedError(view, request, resource);
            String url = request.getUrl().toString();
            // Only failures of .html resources raise the alert, so a missing image or script on a
            // page that otherwise loads does not.
            if (url.endsWith(".html")) {
                this.alertNetwork = true;
            }
        }

		@Override
		public void onScaleChanged(final WebView view, final float oldScale, final float newScale)
		{
			super.onScaleChanged(view, oldScale, newScale);
			this.webView.setScale(newScale);
			Log.d("GtWebViewClient", "Scale changed oldScale=" + oldScale + " newScale" + newScale);
		}

        public void resetAlertNetwork() {
            Log.d("OFFLINE", "resetAlertNetwork " + this);
            this.alertNetwork = false;
        }

        @Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url)
		{
			return this.handleUri(view, Uri.parse(url));
		}
	
		/**
		 * The WebView calls this overload from API 24 on, and the String overload on older
		 * versions; both end in handleUri.
		 */
		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request)
	    {
			return this.handleUri(view, request.getUrl());
		}
	}
