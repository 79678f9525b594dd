/*
 * Completes a login that a page reports. The login result JSON arrives either through
 * LoginConnectedCallback or from the URI's "data" query parameter. handleConnected checks that the
 * page URL is allowed, parses the result into a MeltaZaLoginSuccessBean, and passes a bean that
 * has a user to LoginSuccessHandler. The page URL is read once when the URI is handled, so both
 * paths check the same URL.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean;
import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.account.ui.GsonUtil;
import app.account.ui.KeyboardUtils;
import app.login.helper.LoginSuccessHandler;
import account.webjs.UriHandler;
import account.webjs.WebRequestHandler;
import app.webview.media.UrlUtils;

/**
 * 处理登录成功之后的流程
 *
 */
public class MeltaZaJsFunLoginConnected extends UriHandler {

    @Override
    public void onStart(Uri uri) {
    }

    @Override
    public boolean handle(Uri uri, Activity activity, final CommonWebView webView) {
        if (activity == null) {
            return false;
        }
        final Activity realActivity = activity;
        // A null web view leaves url null, and handleConnected then skips the white-list check.
        final String url = webView != null ? webView.getUrl() : null;
        final WebRequestHandler webRequestHandler = new WebRequestHandler(activity, webView, uri);
        boolean hasHandlerCode = webRequestHandler.hasHandlerCode();
        if (hasHandlerCode) {
            webRequestHandler.requestWith(new LoginConnectedCallback(this, webRequestHandler, Model.class, realActivity, url));
        } else {
            String data = getQueryParam(uri, "data");
            handleConnected(realActivity, data, url);

        }
        return true;
    }

    public final void handleConnected(Activity realActivity, String data, @Nullable String url) {
        // Empty or null data stops here with no log.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.verbose(">>>> dealJsWithAction: url=" + url + " <<<<<");
        }
        // The white list applies only when a URL is known. An empty URL passes, while a non-empty
        // one must satisfy UrlUtils.isWhiteListUrl.
        if (!TextUtils.isEmpty(url) && !UrlUtils.isWhiteListUrl(url)) {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.info(">>>> dealJsWithAction failed ! url is not in WhiteList <<<<");
            }
            return;
        }
        // The keyboard is hidden before parsing, so it closes even when the result turns out to
        // have no user.
        KeyboardUtils.hideKeyboard(realActivity);
        MeltaZaLoginSuccessBean loginResponseBean = GsonUtil.fromJson(data, MeltaZaLoginSuccessBean.class);
        // A null bean, or a bean without a user, counts as failure and only logs a warning.
        if (loginResponseBean != null && loginResponseBean.getUser() != null) {
            // Success is passed on only from a FragmentActivity. Any other activity drops a valid
            // result without logging.
            if (!(realActivity instanceof FragmentActivity)) {
                return;
            }

            LoginSuccessHandler.handleLoginSuccessWithFlag(realActivity, "", loginResponseBean, true);
        } else {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.warn("login failed. loginResponseBean: null");
            }
        }
    }

    @Override
    public void onFinish(Uri uri) {
    }

    public static class Model implements UnProguard {
    }
}
