/*
 * Receives the parsed open-app parameters for an MTCommandOpenAppScript and decides whether to ask
 * the user first. When the target package differs from the host app's own package and tips text is
 * present, a confirm dialog is shown and openApp runs only on confirmation. Otherwise openApp runs
 * at once.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.renvozo.webview.core.CommonWebView;

import app.webview.js.BaseScript;

import kotlin.Unit;

public class AppRequestCallback extends BaseScript.ParamCallback<MTCommandOpenAppScript.Model> {
    private final MTCommandOpenAppScript script;

    public AppRequestCallback(MTCommandOpenAppScript script, Class<MTCommandOpenAppScript.Model> aClass) {
        // ParamCallback is an inner class of BaseScript, so this qualified super call binds the
        // callback to the given script instance.
        script.super(aClass);
        this.script = script;
    }

    @Override
    public void onReceiveValue(MTCommandOpenAppScript.Model model) {
        Activity activity = script.getActivity();
        CommonWebView webView = script.getWebView();
        if (webView == null || !(activity instanceof FragmentActivity)) return;
        if (!TextUtils.equals(activity.getPackageName(), model.packageName)
                && !TextUtils.isEmpty(model.tips)) {
            script.getAppCommandScriptListener().showConfirmDialog((FragmentActivity) activity, model.tips, it -> onTipConfirmed(activity, webView, model, it));
        } else {
            MTCommandOpenAppScript.dispatchOpenApp(script, (FragmentActivity) activity, webView, model);
        }
    }

    /**
     * Returns Unit because the dialog expects a Kotlin function; a false result drops the request.
     */
    private Unit onTipConfirmed(Activity activity, CommonWebView webView, MTCommandOpenAppScript.Model model, Boolean confirmed) {
        if (confirmed) {
            MTCommandOpenAppScript.dispatchOpenApp(script, (FragmentActivity) activity, webView, model);
        }
        return Unit.INSTANCE;
    }
}
