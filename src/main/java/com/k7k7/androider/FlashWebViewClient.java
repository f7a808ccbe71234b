package com.k7k7.androider;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView client for FlashPlayView that keeps every default loading behaviour. The one change is
 * that it makes the WebView visible once a page finishes loading, so a hidden view stays hidden
 * until its content is ready.
 */
final class FlashWebViewClient extends WebViewClient {
	private FlashPlayView view;
	
	FlashWebViewClient(FlashPlayView view) {
		this.view = view;
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
		return super.shouldOverrideUrlLoading(webView, url);
	}

	@Override
	public final void onLoadResource(WebView webView, String url) {
		super.onLoadResource(webView, url);
	}

	@Override
	public final void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);
		// This runs on every finished page, so a view that gets hidden later reappears after its
		// next load.
		webView.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
		super.onPageStarted(webView, url, favicon);
	}
}
