/*
 * Turns URIs and launch parameters into Android navigation. handleSchemeUri picks a case by URI
 * host: an in-app web view, the multi-page web screen, an external viewer, or a user page. openUri
 * places that step between MtecRouter and ShareDispatcher and falls back to ACTION_VIEW. Every
 * activity launch goes through startIntent. createOnlineFragment turns the menu off when the
 * device is offline.
 */
package app.webbridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.mtcpweb.BaseWebActivity;
import com.renvozo.mtcpweb.LaunchWebParams;
import com.renvozo.mtcpweb.MultiWebActivity;
import com.renvozo.mtcpweb.R;
import com.renvozo.mtcpweb.WebOnlineFragment;
import com.renvozo.mtcpweb.WebViewActivity;

import app.network.NetworkUtils;
import app.scheme.MtecRouter;
import app.share.ShareDispatcher;
import app.image.util.ActivityUtils;
import app.image.util.ToastUtils;
import app.image.util.WebUrlUtils;

public class WebNavigator {

    /**
     * Returns true once a host case claims the URI, even if opening it failed and was only logged.
     * Returns false for a null argument, a missing or unknown host, or a web/webview URI whose
     * scheme does not start with mtec, mtwallet or mtui.
     */
    public static boolean handleSchemeUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return false;
        }
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        switch (host) {
            case "web":
            case "webview": {
                String scheme = uri.getScheme();
                if (TextUtils.isEmpty(scheme)) {
                    return false;
                }
                if (scheme.startsWith("mtec") || scheme.startsWith("mtwallet") || scheme.startsWith("mtui")) {
                    try {
                        String url = uri.getQueryParameter("url");
                        String share = uri.getQueryParameter("share");
                        String close = uri.getQueryParameter("close");
                        if (!TextUtils.isEmpty(url)) {
                            // A nested mtec URL is routed directly instead of being loaded in a
                            // web view.
                            if (url.startsWith("mtec")) {
                                try {
                                    Uri outUri = Uri.parse(url);
                                    MtecRouter.getInstance().route(context, outUri);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // The menu is shown when share is absent, empty or "1"; any other
                                // value hides it.
                                LaunchWebParams.Builder builder = new LaunchWebParams.Builder(WebUrlUtils.encodeInvalidPercent(url), "");
                                builder.setShowMenu(TextUtils.isEmpty(share) || "1".equals(share));
                                WebNavigator.openWebView(context, builder.build());
                            }
                        }
                        // The finish happens after the new screen has been started, so the old
                        // screen is replaced rather than left behind.
                        if ("1".equals(close) && context instanceof BaseWebActivity) {
                            ((Activity) context).finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }
            // Reached only for web/webview URIs with another scheme, which then return false.
            break;

            case "mwp": {
                try {
                    String mwpParam = uri.getQueryParameter("param");
                    // The raw param string, possibly null, is passed to MultiWebActivity as the
                    // "param" extra.
                    WebNavigator.openMultiWeb(context, mwpParam);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            case "openurl": {
                try {
                    String url = uri.getQueryParameter("url");
                    // A missing url makes Uri.parse throw; the exception is caught and logged, and
                    // the case still returns true.
                    startIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            case "user": {
                String authId = uri.getQueryParameter("id");
                ShareDispatcher.handleUriWithTitle(context, authId, uri);
                return true;
            }

        }
        return false;
    }

    /**
     * Tries handlers in order: MtecRouter for mtec URIs, then handleSchemeUri, then
     * ShareDispatcher, and finally a system ACTION_VIEW intent if none of them claimed the URI.
     * Nothing happens for a null URI or a context that ActivityUtils reports as not alive.
     */
    public static void openUri(@NonNull Context context, @NonNull Uri uri) {
        if (uri == null) {
            return;
        }
        if (!ActivityUtils.isActivityAlive(context)) {
            return;
        }
        try {
            if (WebUrlUtils.isMtecUri(uri)) {
                MtecRouter.getInstance().route(context, uri);
            } else {
                if (!handleSchemeUri(context, uri)) {
                    if (!ShareDispatcher.canHandleUri(context, uri)) {
                        startIntent(context, new Intent(Intent.ACTION_VIEW, uri));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The illegal-URL toast is shown only when the WebHook reports debug mode.
            if (WebConfig.checkEnabled()) {
                ToastUtils.showToastResId(R.string.web_illegal_url);
            }
        }
    }

    public static void openMultiWeb(@NonNull Context context, String requestParam) {
        Intent intent = new Intent(context, MultiWebActivity.class);
        intent.putExtra("param", requestParam);
        startIntent(context, intent);
    }

    public static void openWebView(@NonNull Context context, @NonNull LaunchWebParams builder) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // LaunchWebParams goes in as the "param" extra, so it must be a type that Intent extras
        // accept.
        intent.putExtra("param", builder);
        startIntent(context, intent);
    }

    public static void startIntent(@NonNull Context context, @NonNull Intent intent) {
        // Starting an activity from an Application context requires FLAG_ACTIVITY_NEW_TASK,
        // because there is no calling task.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static WebOnlineFragment createOnlineFragment(@NonNull LaunchWebParams request) {
        LaunchWebParams finalModel = request;
        // When the menu is requested but the device is offline, the params are rebuilt with the
        // menu off. The rebuild copies url, title, checkUrl, the top-bar flag, transData and the
        // advertise model.
        if (request.showMenu && !NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
            LaunchWebParams.Builder privateModel = new LaunchWebParams.Builder(finalModel.url, finalModel.title);
            privateModel.setCheckUrl(finalModel.checkUrl);
            privateModel.setShowMenu(false);
            privateModel.setShowTopBar(finalModel.enableTopBar);
            privateModel.setTransData(finalModel.transData);
            privateModel.setAdvertiseWebModel(finalModel.getAdvertiseWebModel());
            finalModel = privateModel.build();
        }
        return WebOnlineFragment.newInstance(finalModel);
    }

}
