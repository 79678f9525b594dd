/*
 * Gives the page an access token. When a token is stored, run posts it at once; otherwise it
 * starts login, and onEvent posts the token after a LoginSuccessEvent arrives. It also defines the
 * success and cancel marker events that CallLoginCommand listens for. Cancel is not handled here,
 * so a cancelled login gets no reply from this command.
 */
package com.renvozo.mtcpweb.jsbridge.command.common;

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
 * 登录获取token
 */
public class LoginWebCommand extends BaseJsCommand {

    public LoginWebCommand(@NonNull Activity hostActivity,
                           @NonNull Fragment fragment,
                           @NonNull CommonWebView webView,
                           @NonNull Uri jsAction) {
        super(hostActivity, webView, jsAction);
    }

    @Override
    public void onEvent(@NonNull Object event) {

        if (event instanceof LoginSuccessEvent) {
            String js = buildTokenParams(TokenStore.getToken());
            postJs(js);

            return;
        }
    }

    @Override
    public void run() {
        if (TokenStore.hasToken()) {
            String js = buildTokenParams(TokenStore.getToken());
            postJs(js);
            return;
        }

        launchLogin();
    }

    /**
     * Unlike CallLoginCommand, nothing is replaced here: a null token is concatenated as the text
     * null, which gives access_token 'null'.
     */
    public final String buildTokenParams(String accessToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", "'" + accessToken + "'");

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
         * True only when auto is exactly "1".
         */
        public boolean isAutoLogin() {
            return KEY_AUTO_LOGIN.equals(this.auto);
        }

    }


    /**
     * Marker event with no fields; onEvent checks only its type.
     */
    public static class LoginSuccessEvent implements UnProguard {
    }


    public static class LoginCancelEvent implements UnProguard {
    }

}
