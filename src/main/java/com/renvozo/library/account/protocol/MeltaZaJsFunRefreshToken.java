/*
 * Lets a web page hand fresh login data to the app so it is stored on the device. handle refuses
 * the call with false when there is no activity. It ends the call early when the page URL is known
 * and not on the white list. Otherwise the JSON reaches dealWithJsAction, either through
 * RefreshTokenCallback.notify or straight from the data query parameter. dealWithJsAction parses
 * the JSON into a MeltaZaLoginSuccessBean, saves its token, saves the device password under the
 * uid when there is one, and posts a LoginSuccessHolder on the default EventBus.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import account.api.MeltaZa;
import app.account.login.LoginSuccessHolder;
import app.account.ui.AccountTokenStore;
import app.account.ui.AccountUserStore;
import app.account.ui.GsonUtil;
import app.webview.media.UrlUtils;
import account.webjs.UriHandler;
import account.webjs.WebRequestHandler;
import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean;
import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import org.greenrobot.eventbus.EventBus;

public class MeltaZaJsFunRefreshToken extends UriHandler {

    @Override
    public void onStart(Uri uri) {
    }

    @Override
    public void onFinish(Uri uri) {
    }

    @Override
    public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
        if (activity == null) {
            return false;
        }
        String url = webView != null ? webView.getUrl() : null;
        // A null webView or an empty URL skips the white-list test. Only a known URL that fails it
        // ends the call here, and it still returns true, so nothing is parsed or stored.
        if (!TextUtils.isEmpty(url) && !UrlUtils.isWhiteListUrl(url)) {
            return true;
        }
        WebRequestHandler webRequestHandler = new WebRequestHandler(activity, webView, uri);

        // With a handler code, the JSON comes back through RefreshTokenCallback.notify. Without
        // one, it is read from the data query parameter of the URI.
        if (webRequestHandler.hasHandlerCode()) {
            webRequestHandler.requestWith(new RefreshTokenCallback(this, webRequestHandler, Model.class));
        } else {
            String data = getQueryParam(uri, "data");
            dealWithJsAction(data);
        }
        return true;
    }

    public final void dealWithJsAction(String data) {
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.info("-->>> dealWithJsAction");
        }
        // Null or empty input does nothing: no token is saved and no event is posted.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        if (!TextUtils.isEmpty(data)) {
            String uid;
            String device_login_pwd;
            MeltaZaLoginSuccessBean meltaZaLoginSuccessBean = GsonUtil.fromJson(data, MeltaZaLoginSuccessBean.class);
            // If the JSON does not parse into a bean, GsonUtil's result is not used and the method
            // ends silently.
            if (meltaZaLoginSuccessBean != null) {
                AccountTokenStore.saveToken(meltaZaLoginSuccessBean, MeltaZa.getContext());
                device_login_pwd = meltaZaLoginSuccessBean.getDevice_login_pwd();
                // The password is kept only when it is non-empty. It is keyed by the uid as text,
                // so uid 42 is stored under "42".
                if (!TextUtils.isEmpty(device_login_pwd)) {
                    uid = String.valueOf(meltaZaLoginSuccessBean.getUid());
                    AccountUserStore.saveUserPassword(uid, device_login_pwd);
                }
                // The event is posted whether or not a password was saved.
                EventBus.getDefault().post(new LoginSuccessHolder(meltaZaLoginSuccessBean));
            }
        }
    }

    public static class Model implements UnProguard {
    }
}
