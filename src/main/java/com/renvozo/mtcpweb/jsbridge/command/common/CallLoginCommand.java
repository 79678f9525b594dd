/*
 * Answers a page's login request. If a token is already stored, it posts a script with the login
 * state, uid and token at once. Otherwise it starts the login flow and replies later, when onEvent
 * receives a LoginWebCommand success or cancel event. Every reply is built by buildLoginParams,
 * which turns empty or "null" values into empty strings and quotes them for the script.
 */
package com.renvozo.mtcpweb.jsbridge.command.common;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.jsbridge.command2.BaseJsCommand;
import app.share.ShareDispatcher;
import app.share.TokenStore;

import java.util.HashMap;

/**
 * 调起登录并回传登录状态
 */
public class CallLoginCommand extends BaseJsCommand {

    public CallLoginCommand(@NonNull Activity hostActivity,
                            @NonNull Fragment fragment,
                            @NonNull CommonWebView webView,
                            @NonNull Uri jsAction) {
        super(hostActivity, webView, jsAction);
    }

    @Override
    public void onEvent(@NonNull Object event) {
        // On success the stored values are read again, so the reply carries what the login has
        // just saved.
        if (event instanceof LoginWebCommand.LoginSuccessEvent) {
            String js = buildLoginParams(true, TokenStore.getTokenSecret(), TokenStore.getToken());
            postJs(js);
            return;
        }

        // Cancel replies with state "1" and empty quoted uid and token; any other event type is
        // ignored.
        if (event instanceof LoginWebCommand.LoginCancelEvent) {
            String js = buildLoginParams(false, "", "");
            postJs(js);
            return;
        }
    }

    @Override
    public void run() {
        if (TokenStore.hasToken()) {
            String js = buildLoginParams(true, TokenStore.getTokenSecret(), TokenStore.getToken());
            postJs(js);
        } else {
            launchLogin();
        }
    }

    /**
     * state is "0" when logged in and "1" otherwise, and uid and token are wrapped in single
     * quotes so they become string literals in the script; for example (false, null, "null") gives
     * state "1", uid "''" and token "''".
     */
    public final String buildLoginParams(boolean login, String uid, String accessToken) {
        if ("null".equals(uid) || TextUtils.isEmpty(uid)) {
            uid = "";
        }

        if ("null".equals(accessToken) || TextUtils.isEmpty(accessToken)) {
            accessToken = "";
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("state", login ? "0" : "1");
        params.put("uid", "'" + uid + "'");
        params.put("token", "'" + accessToken + "'");

        return buildJs(params);
    }

    public final void launchLogin() {
        ShareDispatcher.handleShareError(activity, 0, "");
    }

    public static class Model implements UnProguard {
        @SuppressWarnings("SpellCheckingInspection")
        private static final String KEY_AUTO_LOGIN = "1";
        public String auto;

        /**
         * True only when auto is exactly "1"; null or any other value gives false.
         */
        public boolean isAutoLogin() {
            return KEY_AUTO_LOGIN.equals(this.auto);
        }

    }

}
