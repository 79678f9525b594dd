/*
 * Declares one method taking an activity, a CommonWebView and a mini-program script model. Its
 * body throws a NullPointerException through throw null, so calling it without an override always
 * throws.
 */
package app.webview.callback;

import android.app.Activity;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.MTCommandMiniProgramScript;

/**
 * 打开小程序
 */
public class MiniProgramHandler {
	public void openMiniProgram(Activity activity, CommonWebView webView, MTCommandMiniProgramScript.Model model) {
		throw null;
	}
}
