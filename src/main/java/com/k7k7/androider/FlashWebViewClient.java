package com.k7k7.androider;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class FlashWebViewClient extends WebViewClient {
	private FlashPlayView view;
	
	FlashWebViewClient(FlashPlayView view) {
		this.view = view;
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView paramWebView, String url) {
		return super.shouldOverrideUrlLoading(paramWebView, url);
	}

	@Override
	public final void onLoadResource(WebView paramWebView, String url) {
		super.onLoadResource(paramWebView, url);
	}

	@Override
	public final void onPageFinished(WebView paramWebView, String paramString) {
		super.onPageFinished(paramWebView, paramString);
		paramWebView.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onPageStarted(WebView paramWebView, String url, Bitmap favicon) {
		super.onPageStarted(paramWebView, url, favicon);
	}
}
