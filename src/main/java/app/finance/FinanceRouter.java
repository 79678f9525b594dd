/*
 * Turns finance scheme URIs into screens. route dispatches on the URI host to web pages, the red
 * envelope screen, phone binding or template flows, and ignores unknown hosts. Flows that need a
 * login go through checkLoginThen, which asks the configured result callback and continues only on
 * success. Web links are handed to the general scheme router, opened in a finance web activity, or
 * sent through a permission check first.
 */
package app.finance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.finance.ui.FinanceWebActivity;
import com.renvozo.finance.ui.redenvelope.RedEnvelopeActivity;
import com.renvozo.mtcpweb.LaunchWebParams;
import com.renvozo.mtcpweb.WebViewActivity;

import app.scheme.MtecRouter;
import app.auth.permission.PermissionJumper;
import app.core.util.ActivityUtils;
import app.core.util.LogUtils;
import app.share.ShareManager;
import app.webbridge.WebNavigator;
import app.sdk.finance.callback.ResultCallback;
import mtcp.web.callback.ExtraParamsProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FinanceRouter {
    private static final String FROM = "from";
    private static final String HOST_WEB = "web";

    /**
     * A login is required when the login query value is "1" or forceLogin is set; otherwise
     * success runs at once. The flag is cleared after the first answer, so success runs at most
     * once and only if that first answer is true: answers true, true run it once, while false,
     * true never run it. A required login with no callback set does nothing.
     */
    public static void checkLoginThen(Uri uri, boolean forceLogin, final Runnable success) {
        try {
            if ("1".equals(uri.getQueryParameter("login")) || forceLogin) { //1代表需要登陆
                ResultCallback listener = FinanceConfig.getInstance().getListener();
                if (listener != null) {
                    final AtomicBoolean hasActionNotFinished = new AtomicBoolean(true);
                    listener.onResult(isSuccess -> {
                        if (isSuccess && hasActionNotFinished.get()) {
                            success.run();
                        }
                        hasActionNotFinished.set(false);
                    });
                }
            } else { //不需要登陆
                success.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void route(Context context, Uri uri) {
        if (context == null || uri == null) {
            return;
        }
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return;
        }
        // Dispatches on the host. bindPhone forces a login and is dropped with a debug log when
        // templateID is empty.
        switch (host) {
            case HOST_WEB:
                // The web host requires a login only when its own login query value is "1".
                checkLoginThen(uri, false, () -> openWebScheme(context, uri));

                break;
            case "redEnvelop":
                openRedEnvelope(context);
                break;
            case "bindPhone":
                final String templateID = uri.getQueryParameter("templateID");
                if (TextUtils.isEmpty(templateID)) {
                    LogUtils.debug("mtf", "模版id异常为空串");
                } else {
                    checkLoginThen(uri, true, () -> openBindPhone(context, uri));
                }

                break;
            case "flowAllot":
                openTemplate(context, uri);
                break;
        }
    }

    public static void openWeb(Context context, String url, String title) {
        openWebActivity(context, url, title, false, false);
    }

    /**
     * When closeCurrentPage is set, only a context that is a WebViewActivity is finished; other
     * contexts stay open. Any failure while building the params or starting the activity is
     * printed and swallowed.
     */
    public static void openWebActivity(Context context, String url, String title, boolean shareEnable, boolean closeCurrentPage) {
        try {
            LaunchWebParams params = new LaunchWebParams.Builder(url, title)
                    .setShareEnable(shareEnable)
                    .build();
            Intent intent = new Intent(context, FinanceWebActivity.class);
            intent.putExtra("param", params);
            WebNavigator.startIntent(context, intent);
            if (closeCurrentPage && context instanceof WebViewActivity) {
                ((Activity) context).finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openTemplate( Context context, Uri uri) {
        try {
            final String templateID = uri.getQueryParameter("templateID");
            // An absent login value gives false, "false" or "0" give false, and any other value
            // gives true. This flag is passed to the template screen, while checkLoginThen
            // separately checks for exactly "1".
            final boolean needLogin = uri.getBooleanQueryParameter("login", false);
            final String from = uri.getQueryParameter(FROM);
            if (TextUtils.isEmpty(templateID)) {
                // An empty templateID is reported as a failed allotment with error code -3, and
                // the flow stops.
                StatHelper.trackNetFlowAllotFail(
                        templateID, false, -3, "模版id异常为空串", from);
                return;
            }
            checkLoginThen(uri, false, () -> PermissionJumper.openTemplateLogin(context, templateID, needLogin, from));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openRedEnvelope(Context context) {
        Intent intent = new Intent(context, RedEnvelopeActivity.class);

        ActivityUtils.startActivitySafely(context, intent);
    }

    public static void openBindPhone(Context context, Uri uri) {
        String templateID = uri.getQueryParameter("templateID");
        String from = uri.getQueryParameter(FROM);
        if (TextUtils.isEmpty(templateID)) {
            LogUtils.debug("mtf", "模版id异常为空串");
            return;
        }
        PermissionJumper.openBindPhone(context, templateID, from);
    }

    public static void openWebScheme( Context context, Uri uri) {
        String url = uri.getQueryParameter("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // URLs beginning with mtec go to the general scheme router instead of a web page, and
        // routing errors are printed and swallowed.
        if (url.startsWith("mtec")) {
            try {
                MtecRouter.getInstance().route(context,Uri.parse(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        final String title = "";
        final String uxShare = uri.getQueryParameter("share");
        final String closeParam = uri.getQueryParameter("close");
        final String permissionSn = uri.getQueryParameter("per_sn");
        String clientID = uri.getQueryParameter("clientID");
        // The provider is registered on the share manager before the page opens. Each getParams
        // call builds a fresh map that holds the clientID query value, which may be null, under
        // the key clientId.
        ExtraParamsProvider paramsProvider = new ExtraParamsProvider() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> extras = new HashMap<>();
                extras.put("clientId", clientID);
                LogUtils.error("webLauncher", "getSubModuleInfo");
                return extras;
            }
        };
        ShareManager.getInstance().setWebviewHandler(paramsProvider);
        // Only the exact value "1" turns on sharing or closing the current page; any other or
        // missing value leaves them off.
        final boolean shareEnable = "1".equals(uxShare);
        final boolean closeCurrentPage = "1".equals(closeParam);
        if ((TextUtils.isEmpty(permissionSn))) {
            //直接打开h5页面
            openWebActivity(context, url, title, shareEnable, closeCurrentPage);
        } else {
            // A per_sn value that is not a decimal integer makes parseInt throw
            // NumberFormatException.
            PermissionJumper.checkPermissionsThenOpen(context, Integer.parseInt(permissionSn), url, shareEnable, closeCurrentPage);
        }
    }


}
