/*
 * JS bridge command that reads its parameters from the page, optionally waits for a login result,
 * fetches a flow-allot target URL and reports the outcome back to the page as JavaScript. run()
 * starts the chain with ModelCallback, which calls checkLoginThen with a ModelRunnable, and that
 * runnable calls requestAllot. Results reach the page through buildJs and postJs: sendSuccessUrl
 * for fetched data, sendResult with a status, code and message otherwise. Allot outcomes are also
 * reported to StatHelper.
 */
package com.renvozo.finance.jsbridge;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.finance.features.auth.model.FlowAllotModel;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.finance.FinanceConfig;
import app.finance.StatHelper;
import app.sdk.finance.callback.ResultCallback;
import api.AuthApi;
import auth.callback.DataCallback;
import app.core.util.LoadingDialog2;
import app.jsbridge.command2.BaseJsCommand;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetFlowAllotCommand extends BaseJsCommand {

    public NetFlowAllotCommand(@NonNull Activity activity, @NonNull CommonWebView commonWebView, @NonNull Uri uri) {
        super(activity, commonWebView, uri);
    }

    @Override
    public void run() {

        // Asks for the page's parameters parsed as Model, and ModelCallback takes over from there.
        requestParams(new ModelCallback(this, Model.class));
    }

    /**
     * With needLogin set, the runnable waits for the registered listener's result, and a false
     * result sends code 2. If no listener is registered, nothing runs and the page gets no reply.
     * Without needLogin the runnable runs at once.
     */
    public final void checkLoginThen(boolean needLogin, Runnable runnable) {
        if (needLogin) {
            ResultCallback listener = FinanceConfig.getInstance().getListener();
            if (listener == null) {
                return;
            }
            // Lets only the first callback run the action: the flag is cleared after any callback,
            // so a later success sends the cancel result instead.
            final AtomicBoolean flag = new AtomicBoolean(true);
            listener.onResult(result -> {
                if (result && flag.get()) {
                    runnable.run();
                } else {
                    sendResult(false, 2, "用户取消登录");
                }
                flag.set(false);
            });
        } else {
            runnable.run();
        }
    }

    /**
     * Shows a loading dialog, which is dismissed in both the data and the error callbacks.
     * Non-null data always goes to sendSuccessUrl, even with an empty target URL, which is only
     * tracked as failure -1. Null data sends and tracks code -2, and a request error forwards the
     * server's code and message.
     */
    public final void requestAllot(final Activity activity, final String templateId, final boolean login, final String from) {
        final LoadingDialog2 loadingDialog = LoadingDialog2.create();
        loadingDialog.show(activity);
        AuthApi.fetchFlowAllot(templateId, login, from, new DataCallback<FlowAllotModel>() {
            @Override
            public void onData(@Nullable FlowAllotModel data) {
                loadingDialog.dismiss();
                if (data != null) {
                    if (!TextUtils.isEmpty(data.getTarget_url())) {
                        StatHelper.trackNetFlowAllotSuccess(templateId, data.getTarget_url(), true, from);
                    } else {
                        StatHelper.trackNetFlowAllotFail(templateId, true, -1, "targetUrl为空", from);
                    }
                    sendSuccessUrl(true, data.getTarget_url());

                } else {
                    sendResult(false, -2, "data数据返回为空");
                    StatHelper.trackNetFlowAllotFail(templateId, true, -2, "data数据返回为空", from);
                }
            }
        }, (code, msg, errorBean) -> {
            loadingDialog.dismiss();
            sendResult(false, code, msg);
            StatHelper.trackNetFlowAllotFail(templateId, false, code, msg, from);
        });

    }

    /**
     * errorDesc is escaped and wrapped in single quotes, while status and errorCode are added
     * without quotes, as true/false and a number. A null msg becomes the text null through
     * String.valueOf.
     */
    public final void sendResult(boolean status, int code, String msg) {
        final HashMap<String, String> param = new HashMap<>();
        param.put("status", String.valueOf(status));
        param.put("errorCode", String.valueOf(code));
        param.put("errorDesc", "'" + escapeJsString(String.valueOf(msg)) + "'");
        postJs(buildJs(param));
    }

    private static String escapeJsString(String value) {
        final StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * The URL is form-encoded as UTF-8, for example a/b?c=1 becomes a%2Fb%3Fc%3D1, and is then
     * single-quoted. A null URL leaves target_url out and sends only the status.
     */
    public final void sendSuccessUrl(boolean status, String url) {
        try {
            final HashMap<String, String> param = new HashMap<>();
            param.put("status", String.valueOf(status));
            if (url != null) {
                param.put("target_url", "'" + URLEncoder.encode(url, "UTF-8") + "'");
            }
            postJs(buildJs(param));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Parameters from the page's JS call: template_id selects the template, login says whether a
     * login check must pass first, and from is passed on to the request and to tracking.
     */
    public static class Model implements UnProguard {
        public String template_id;
        public boolean login;
        public String from;
    }
}
