/*
 * A web fragment that builds its view through a TitleWebFragment. It reports to one listener
 * whenever a page load ends, whether the load succeeded or failed.
 */
package com.renvozo.mtcpweb;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import app.webview.TitleWebFragment;
import app.webview.WebFragmentApi;

public class WebOnlineFragment extends AbsWebViewFragment {
	private OnPageLoadCompleteListener onPageLoadCompleteListener;

	public interface OnPageLoadCompleteListener {
		void onLoadComplete();
	}

	public static WebOnlineFragment newInstance(@NonNull LaunchWebParams params) {
		WebOnlineFragment fragment = new WebOnlineFragment();
		Bundle args = new Bundle();
		// Stored under "param", the same key WebViewActivity reads its launch extra from.
		args.putSerializable("param", params);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public WebFragmentApi onCreateViewHolder() {
		return new TitleWebFragment();
	}

	@Override
	public void onLoadPageError(WebView webView, int errorCode, String description, String failUrl) {
		if (onPageLoadCompleteListener != null) {
			onPageLoadCompleteListener.onLoadComplete();
		}
	}

	@Override
	public void onLoadPageSuccess(WebView webView, String url) {
		if (onPageLoadCompleteListener != null) {
			onPageLoadCompleteListener.onLoadComplete();
		}
	}

	public void refresh() {
		handleRefreshContent();
	}


	/**
	 * Holds a single listener: a later call replaces the earlier one, and passing null stops
	 * notifications.
	 */
	public void setOnPageLoadCompleteListener(OnPageLoadCompleteListener onPageLoadCompleteListener) {
		this.onPageLoadCompleteListener = onPageLoadCompleteListener;
	}
}
