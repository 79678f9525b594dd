/*
 * Starts the phone binding flow and later reports its outcome to the page. run() only dispatches
 * the start; the result arrives as a BindResultEvent through onEvent, which sends result "true" or
 * "false" under this command's handler.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.jsbridge.command2.BaseJsCommand;
import app.share.ShareDispatcher;
import app.share.TokenStore;

import java.util.HashMap;

/**
 * 绑定手机号
 */

public class PopupBindPhoneCommand extends BaseJsCommand {

	public final Fragment fragment ;

	public PopupBindPhoneCommand(@NonNull Activity activity, @NonNull Fragment fragment , @NonNull CommonWebView webView, @NonNull Uri uri) {
		super(activity, webView, uri);
		this.fragment = fragment ;
	}

	@Override
	public void onEvent(@NonNull Object event) {
		if (event instanceof BindResultEvent) {
			// The event is dropped if the fragment is detached or its activity is finishing, so no
			// reply goes to a page that is going away.
			if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
				return;
			}

			//已登录
			if (TokenStore.hasToken()) {
				// Without a stored token, no reply is sent at all.
				sendBindResult(((BindResultEvent) event).success);

			}
		}
	}

	@Override
		public void run() {
		// 开启手机号登录
				ShareDispatcher.dispatchShareStart(activity);
		}

		///发送绑定结果
	public void sendBindResult(boolean success) {

		HashMap<String, String> paramsToWeb = new HashMap<>();
		String result = success ? "true" : "false";
		paramsToWeb.put("result", result);
		postJs(buildJs(paramsToWeb));
	}


	/**
	 * Carries the binding outcome delivered to onEvent.
	 */
	public static class BindResultEvent implements UnProguard {
		public BindResultEvent(boolean success) {
			this.success = success;
		}

		public boolean success;
	}
}
