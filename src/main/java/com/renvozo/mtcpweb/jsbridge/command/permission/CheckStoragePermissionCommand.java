/*
 * Reports one overall storage permission status to a web page: 3 when at least one permission in
 * the checked set is granted, 2 when none is, and -1 for unusable input.
 * CheckStoragePermissionRequestCallback maps the page's level to a permission set by API level. It
 * then calls checkAnyGranted or sends a fixed status through sendStatus.
 */
package com.renvozo.mtcpweb.jsbridge.command.permission;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.jsbridge.command2.BaseJsCommand;
import app.jsbridge.dispatch.JsScripts;

import java.util.HashMap;

public class CheckStoragePermissionCommand extends BaseJsCommand {

    public CheckStoragePermissionCommand(@NonNull Activity activity,
									@NonNull CommonWebView webView,
									@NonNull Uri protocolUri) {
		super(activity, webView, protocolUri);
	}

	@Override
	public void run() {
		requestParams(new CheckStoragePermissionRequestCallback(this, Model.class));
	}

	public final void checkAnyGranted(String[] permissions) {
		Activity activity = getActivity();
		if (permissions != null && activity != null) {
			boolean anyGranted = false;
			// Any single grant is enough. For example, READ_MEDIA_IMAGES granted with
			// READ_MEDIA_VIDEO denied gives 3. An empty array gives 2.
			for (String permission : permissions) {
				int curState = ContextCompat.checkSelfPermission(activity, permission);
				if (curState == PERMISSION_GRANTED) {
					anyGranted = true;
				}
			}
			if (anyGranted) {
				sendStatus(3);
			} else {
				sendStatus(2);
			}
		} else {
			// -1 covers a null permission array or a missing activity.
			sendStatus(-1);
		}
	}

	public final void sendStatus(int status) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The reply is a single-entry map such as {"status": 3}, posted under this command's
        // handler code.
        map.put("status", status);
		postJs(JsScripts.buildPostMessage(getHandlerCode(), map));
	}

	/**
	 * 提供给 JSBridge 调用的数据 model
	 * level 1表示写存储空间权限，2表示读存储空间权限
	 */
	public static class Model implements UnProguard {
		public int level;
	}
}
