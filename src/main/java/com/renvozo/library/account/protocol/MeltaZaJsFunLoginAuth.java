/*
 * Carries third-party login requests between a page and native code. handle registers a
 * LoginAuthCallback whose parsed model reaches performLogin. performLogin picks a page-listener
 * method by the login type string and passes on a numeric action. dispatchThirdPartyCallback works
 * the other way and reports a login result to the page. It either moves the page to a
 * login_callback hash route with the tokens in its query, or dispatches a JSON event through the
 * page's JS bridge.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.renvozo.library.account.activity.MeltaZaWebViewActivity;
import com.renvozo.library.account.bean.MeltaZaPlatform;
import com.renvozo.library.account.open.PlatformToken;
import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import account.api.MeltaZa;
import account.webjs.UriHandler;
import account.webjs.WebRequestHandler;
import app.webview.media.UrlUtils;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接登录的协议
 *
 */
public class MeltaZaJsFunLoginAuth extends UriHandler {

    @Override
    public void onStart(Uri uri) {
    }

    /**
     * login_auth uri 处理
     *
     * @param uri      链接
     * @param activity 上下文
     * @param webView  webview
     * @return 是否成功执行
     */
    @Override
    public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
        // No activity check is made here, and the callback is registered whatever hasHandlerCode
        // returns, so this handler always reports true.
        WebRequestHandler request = new WebRequestHandler(activity, webView, uri);
        request.hasHandlerCode();
        request.requestWith(new LoginAuthCallback(this, request, Model.class));
        return true;
    }

    /**
     * 构建登录对象
     *
     * @param loginTypeStr     登陆类型如：weibo、qq 等
     * @param loginActionIndex 登陆操作
     */
    public final void performLogin(final String loginTypeStr, final String loginActionIndex, int cnMode) {
        // An empty or null type calls no listener. This check also keeps null out of the string
        // switch below, which would otherwise throw.
        if (TextUtils.isEmpty(loginTypeStr)) {
            return;
        }

        // The action defaults to 0 when its string is empty, null or not an integer. For example,
        // "2" gives 2 and "x" gives 0.
        int loginAction = 0;
        if (!TextUtils.isEmpty(loginActionIndex)) {
            try {
                loginAction = Integer.parseInt(loginActionIndex);
            } catch (NumberFormatException e) {
                loginAction = 0;
            }
        }

        MeltaZaLog.debug("loginAction:" + loginAction + ", loginType:" + loginTypeStr);

        // The listener comes from the UriHandler base. When it is null, every case does nothing.
        // Type strings with no matching case go to default and also do nothing.
        Listener listener = getPageListener();

        switch (loginTypeStr) {
            case "weibo":
                if (listener != null) {
                    listener.onSinaLogin(loginAction);
                }
                break;
            case "qq":
                if (listener != null) {
                    listener.onQqLogin(loginAction);
                }
                break;
            case "huawei":
                if (listener != null) {
                    listener.onHuaweiLogin(loginAction);
                }
                break;
            case "wechat":
                if (listener != null) {
                    listener.onWechatLogin(loginAction);
                }
                break;
            case "facebook":
                if (listener != null) {
                    listener.onFacebookLogin(loginAction);
                }
                break;
            case "google":
                if (listener != null) {
                    listener.onGoogleLogin(loginAction);
                }
                break;
            case "yy":
                if (listener != null) {
                    listener.onYYLogin(loginAction);
                }
                break;
            // Only this type also passes cnMode. The other types receive only the action.
            case "cn_cyber_identity":
                if (listener != null) {
                    listener.onCnCyberIdentityRequested(loginAction, cnMode);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinish(Uri uri) {
    }

    /**
     * 第三方登录 webview 回调处理。
     *
     * @param dispatchAction 情况码
     * @param token          访问 token 信息
     * @param platform       所使用的第三方登录
     * @param jsAction       在第三方登录过程中触发的操作
     */
    public static void dispatchThirdPartyCallback(CommonWebView webView, int dispatchAction, PlatformToken token, MeltaZaPlatform platform, JSONObject jsAction) {
        // Action 0 takes the navigation path. Any other value is sent to the page as an event that
        // carries the action.
        if (dispatchAction == 0) {
            String baseUrl = MeltaZaWebViewActivity.getBaseUrl();
            if (TextUtils.isEmpty(baseUrl)) {
                baseUrl = "file://" + UrlUtils.buildLocalPath(MeltaZa.getClientId(), MeltaZa.getIndexPage());
            }

            // The access and refresh tokens are URI-encoded, while expires_in and the platform
            // value are appended as they are.
            String params = "external_token=" + Uri.encode(token.getAccessToken()) + "&refresh_token=" + Uri.encode(token.getRefreshToken())
                    + "&expires_in=" + token.getExpiresIn() + "&platform=" + platform.getValue();
            URL url = null;
            try {
                url = new URL(baseUrl + "#/login_callback?" + params);
                String ref = url.getRef();

                if (ref == null) {
                    ref = "";
                }
                // JSONObject.quote turns the fragment into a quoted JavaScript string literal with
                // quotes and backslashes escaped, so those characters stay inside the literal.
                String jHashJump = "location.hash=" + JSONObject.quote(ref);
                MeltaZaLog.debug("execute hash jump: " + jHashJump);
                webView.evaluateJavascript(jHashJump, null);
            } catch (MalformedURLException e) {
                // A malformed URL, such as a base URL with an unknown scheme, is only logged, and
                // the page is not told.
                MeltaZaLog.error(e.toString(), e);
            }
        } else {
            // When jsAction is given, that same object is extended in place. Its own keys are sent
            // along with the added ones, and the caller's object changes too.
            JSONObject jData = jsAction;
            if (jData == null) {
                jData = new JSONObject();
            }
            try {
                // put replaces any key of the same name already in jsAction.
                jData.put("action", dispatchAction);
                jData.put("platform", platform.getValue());
                // Token fields are added only when non-empty, while cn_mode is always sent.
                if (!TextUtils.isEmpty(token.getAccessToken())) {
                    jData.put("external_token", token.getAccessToken());
                }
                if (!TextUtils.isEmpty(token.getExpiresIn())) {
                    jData.put("expires_in", token.getExpiresIn());
                }
                if (!TextUtils.isEmpty(token.getRefreshToken())) {
                    jData.put("refresh_token", token.getRefreshToken());
                }

                jData.put("cn_mode", token.getCnMode());
                if (!TextUtils.isEmpty(token.getCnBizSeq())) {
                    jData.put("cn_biz_seq", token.getCnBizSeq());
                }

                // The JSON object's text is placed directly into a WebviewJsBridge.dispatchEvent
                // call under the fixed event name.
                webView.evaluateJavascript("javascript:WebviewJsBridge.dispatchEvent('_account_third_party_callback_dispatch_', " + jData + ");", null);
            } catch (JSONException e) {
                MeltaZaLog.error(e.toString(), e);
            }
        }
    }

    /**
     * Holds the page's request values. When Gson reads it, the JSON key cn_mode fills cnMode, and
     * a missing key leaves cnMode at 0.
     */
    public static class Model implements UnProguard {

        public String type;

        public String action;

        @SerializedName("cn_mode")
        public int cnMode;
    }
}
