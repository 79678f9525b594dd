/*
 * Opens the native phone binding screen when a page asks, and builds the scripts that report the
 * bound number back. handle stores the handler name statically. With a handler code it waits for
 * BindPhoneCallback to supply allow_assoc; otherwise it reads allow_assoc from the query. Both
 * paths call handleBindPhone, which may allow associated phones and asks the page listener to
 * start the bind intent for a result. buildPhoneScript and buildAssocPhoneScript address the page
 * by the handle_code extra of the intent they are given.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renvozo.library.account.common.enums.BindUIMode;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import account.api.MeltaZa;
import app.account.ui.GsonUtil;
import account.webjs.UriHandler;
import account.webjs.WebRequestHandler;

import java.util.HashMap;

import org.json.JSONObject;

public class MeltaZaJsFunBindPhone extends UriHandler {

    /**
     * Handler name of the latest request, kept static so BindPhoneCallback can read it through
     * getHandler.
     */
    public static String handler;

    public MeltaZaJsFunBindPhone() {

    }

    public static String getHandler(){
        return handler;
    }

    public static void forwardBindPhone(MeltaZaJsFunBindPhone bindPhone, Activity hostActivity, int allowAssoc, String handlerCode) {
        bindPhone.handleBindPhone(hostActivity, allowAssoc, handlerCode);
    }

    /**
     * HashMap iteration order is not fixed, so the field order inside the data object can vary
     * between calls.
     */
    public static String buildAssocPhoneScript(Intent data, String assocPhoneCc, String assocPhone, String assocUid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("assoc_phone_cc", assocPhoneCc);
        params.put("assoc_phone", assocPhone);
        params.put("assoc_uid", assocUid);
        // A missing handle_code extra turns into a bare null handler literal in the script.
        return "javascript:WebviewJsBridge.postMessage({" +
                "handler: " + toScriptValue(data.getStringExtra("handle_code")) + ", " +
                "data:" + GsonUtil.toJson(params) +
                "});";
    }

    public static String buildPhoneScript(Intent data, String phoneCc, String phone) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("phone_cc", phoneCc);
        return "javascript:WebviewJsBridge.postMessage({" +
                "handler: " + toScriptValue(data.getStringExtra("handle_code")) + ", " +
                "data:" + GsonUtil.toJson(params) +
                "});";
    }

    /**
     * Same conversion as in the notice handler: null stays null, digits-only values such as 42
     * stay bare numbers, and other text is quoted.
     */
    private static String toScriptValue(String value) {
        if (value == null) {
            return "null";
        }
        if (value.matches("-?\\d+")) {
            return value;
        }
        return JSONObject.quote(value);
    }

    @Override
    public void onStart(Uri uri) {

    }

    @Override
    public void onFinish(Uri uri) {

    }

    @Override
    public boolean handle(Uri uri, Activity hostActivity, CommonWebView webview) {
        if (hostActivity == null) {
            return false;
        }
        WebRequestHandler requestHandler = new WebRequestHandler(hostActivity, webview, uri);
        boolean needCallBack = requestHandler.hasHandlerCode();
        handler = getQueryParam(uri, "handler");
        if (needCallBack) {
            requestHandler.requestWith(new BindPhoneCallback(this, requestHandler, Model.class,
                    hostActivity));
        } else {
            int allowAssoc;
            try {
                // A missing or non-numeric allow_assoc, e.g. "yes", makes parseInt throw and falls
                // back to 0, which does not allow association.
                allowAssoc = Integer.parseInt(getQueryParam(uri, "allow_assoc"));
            } catch (NumberFormatException e) {
                allowAssoc = 0;
            }
            // Passes this request's handler name on, so the bind screen's result can be addressed
            // to it.
            handleBindPhone(hostActivity, allowAssoc, handler);
        }
        return true;
    }

    public final void handleBindPhone(Activity hostActivity, int allowAssoc, String handlerCode) {
        // Only 1 turns association on. Other values leave the existing setting unchanged rather
        // than turning it off.
        if (allowAssoc == 1) {
            MeltaZa.setAssocPhoneAllowed(true);
        }
        Listener listener = this.getPageListener();
        if (null != listener) {
            // With no listener the screen is not opened. The UI mode is always CANCEL_AND_BIND
            // here.
            listener.startIntentForResult(MeltaZa.createBindIntent(hostActivity, BindUIMode.CANCEL_AND_BIND, handlerCode));
        }
    }


    public static class Model implements UnProguard {
    }
}
