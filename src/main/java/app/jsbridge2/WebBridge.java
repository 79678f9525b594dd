/*
 * Connects one fragment's CommonWebView to native handling of page commands, script callbacks and
 * sharing. The constructor installs a WebViewProtocol listener on the web view and subscribes the
 * instance to the default EventBus, so release() has to be called to unsubscribe and drop state.
 * dispatchCommand turns a command URI into a BaseJsCommand through the CommandFactory, keeps it in
 * pendingCommands under the URI host and runs it. Later lifecycle calls and EventBus results are
 * fanned out to every kept command. Share configs that the page saves are stored per page URL and
 * read back when the page is shared or a share result arrives.
 */
package app.jsbridge2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mtcpweb.LaunchWebParams;
import com.renvozo.mtcpweb.entity.PurchaseVipResultEvent;
import com.renvozo.mtcpweb.jsbridge.command.PopupBindPhoneCommand;
import com.renvozo.mtcpweb.jsbridge.command.ShareCommand;
import com.renvozo.mtcpweb.jsbridge.command.common.LoginWebCommand;
import com.renvozo.mtcpweb.jsbridge.command.common.ShareConfigCommand;
import com.renvozo.mtcpweb.share.SharePlatform;
import com.renvozo.mtcpweb.share.ShareTypePlatform;
import com.renvozo.mtcpweb.share.ShareWebpageParams;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.fragment.RequestPermissionDialogFragment;
import com.renvozo.webview.mtscript.MTCommandOpenAppScript;
import com.renvozo.webview.protocol.ChooseImageParams;
import com.renvozo.webview.protocol.DialogProtocol;
import com.renvozo.webview.protocol.LoadingProtocol;
import com.renvozo.webview.protocol.ToastProtocol;

import app.webbridge.WebNavigator;
import app.net.http.HttpClient2;
import app.lib.web.http.request.RequestBuilder;
import app.jsbridge.command2.BaseJsCommand;
import app.jsbridge.dispatch.CommandFactory;
import app.jsbridge.dispatch.JsScripts;
import app.share.ShareDispatcher;
import app.share.ShareManager;
import mtcp.web.callback.JsBridgeHandler;
import mtcp.web.share.ShareListener;
import app.image.util.StringUtils;
import app.image.util.WebLog;
import app.webview.callback.WebViewProtocol;
import app.webview.callback.WebViewProtocolKt;
import app.webview.js.RequestConfig;
import app.webview.js.ToggleConfig;
import app.coroutine.scope.JsValueCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.webview.permission.WebViewPermissionBean;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebBridge {

    private static final String logTag = "";

    private final Fragment fragment;
    private final CommonWebView webView;
    private final CommandFactory commandFactory;
    /**
     * Commands are keyed by the URI host that started them, so a second command with the same host
     * replaces the first. Entries leave only through release(), and every access locks on this
     * map.
     */
    private final HashMap<String, BaseJsCommand> pendingCommands = new HashMap<>();
    /**
     * Null until setJsExecuteListener is called. While it is null, dispatchCommand consumes
     * command URLs without running them, and the protocol callbacks that use the listener do
     * nothing.
     */
    private JsExecuteListener jsExecuteListener;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this bridge. Here
     * it is only used by release() to drop queued callbacks and messages.
     */
    private Handler handler = new Handler();

    /**
     * Page share settings, keyed by the web view's URL at the time they were saved. Lookups use
     * the current URL, so a config applies only while getUrl() returns that same string.
     */
    private Map<String, ShareConfigCommand.Model> shareConfigs = new LinkedHashMap<>();

    /**
     * Registering with EventBus keeps this instance reachable from the bus, and it keeps receiving
     * events until release() unregisters it.
     */
    public WebBridge(@NonNull Fragment fragment, @NonNull CommonWebView webView, @NonNull CommandFactory commandFactory) {
        this.fragment = fragment;
        this.webView = webView;
        this.commandFactory = commandFactory;
        registerScriptListener();
        EventBus.getDefault().register(this);
    }

    /**
     * Tears down in this order: no more EventBus events, no kept commands, no queued handler work
     * (a null token removes all of it), and no saved share configs.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        synchronized (pendingCommands) {
            pendingCommands.clear();
        }
        handler.removeCallbacksAndMessages(null);
        shareConfigs.clear();
    }

    /**
     * Returns true when the URL is taken by the bridge: always while no listener is set, always
     * for the openapp host, and otherwise only if the factory built a command. Url is used only in
     * the log line. For example, an openapp URI that the factory does not recognise runs only
     * MTCommandOpenAppScript and still returns true.
     */
    public boolean dispatchCommand(@NonNull  String Url, @NonNull  Uri uri) {
        if (jsExecuteListener == null) {
            return true;
        }
        // The host is both the command name and the key in pendingCommands. A URI without a host
        // gives null, which a HashMap accepts as a key.
        final String command = uri.getHost();
        BaseJsCommand commands = commandFactory.create(fragment, webView, uri, jsExecuteListener);
        WebLog.debugForClass(WebBridge.class, "execute page:" + Url + "; command:" + command);
        if (commands != null) {
            WebLog.debugForClass(WebBridge.class, "handle work:" + command);
            synchronized (pendingCommands) {
                // The command is stored before run() so that results arriving while it runs,
                // through events or activity callbacks, already find it.
                pendingCommands.put(command, commands);
            }
            commands.run();
        }
        // Checked separately from the factory, so an openapp URI also runs MTCommandOpenAppScript
        // even when a command was built for it. The case-insensitive compare accepts spellings
        // such as OpenApp.
        if ("openapp".equalsIgnoreCase(uri.getHost())) {
            FragmentActivity activity = fragment.getActivity();
            // The empty braces make an anonymous subclass. getActivity() is null when the fragment
            // is not attached to an activity.
            MTCommandOpenAppScript mtCommandOpenAppScript = new MTCommandOpenAppScript(activity, webView, uri) {};
            mtCommandOpenAppScript.execute();
            return true;
        }
        return commands == null ? false : true;
    }

    /**
     * Calls onReset on every kept command without removing any of them, so they still receive
     * later intents, results and events.
     */
    public void pauseCommands() {
        synchronized (pendingCommands) {
            for (Map.Entry<String, BaseJsCommand> entry : pendingCommands.entrySet()) {
                BaseJsCommand command = entry.getValue();
                command.onReset();
            }
        }
    }

    /**
     * Every kept command sees the intent, and each one has to decide for itself whether it
     * applies.
     */
    public void dispatchNewIntent(Intent intent) {
        synchronized (pendingCommands) {
            for (Map.Entry<String, BaseJsCommand> entry : pendingCommands.entrySet()) {
                BaseJsCommand command = entry.getValue();
                command.onNewIntent(intent);
            }
        }
    }

    /**
     * Forwarded to every kept command regardless of which one started the activity, so each
     * command must match requestCode itself.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        synchronized (pendingCommands) {
            for (Map.Entry<String, BaseJsCommand> entry : pendingCommands.entrySet()) {
                BaseJsCommand command = entry.getValue();
                command.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Shares a page that H5 names, in the given share mode (0 share sheet, 2 direct).
     */
    public void shareWebpage(int mode, String title, String subtitle, String shareUrl, String imageUrl,
                             String trackDelivery) {
        // Always uses platform index 0 with the webpage type. The subtitle goes into the last slot
        // of ShareWebpageParams, the description.
        ShareWebpageParams params = new ShareWebpageParams(ShareTypePlatform.SHARE_WEBPAGE,
            SharePlatform.getSharePlatform(0), title, shareUrl, imageUrl, subtitle);
        ShareDispatcher.startShareWithType(fragment.getActivity(), params, mode);
    }

    /**
     * Tries the share sources in order: first a config saved for the current URL, then meta data
     * read from the page by script. fetchShareConfig returns true once the script is queued, so on
     * that path the share starts later from the script callback, which also handles the default.
     */
    public void handleOpenUrl(String shareTitle) {
        if (shareConfigured()) return;
        if (fetchShareConfig(shareTitle)) return;
        shareDefault(shareTitle);
    }

    /**
     * Uses the saved config only when it exists for the current URL, enable is exactly 1, and both
     * link and title are non-empty. For example, a config saved with enable 0 returns false, and
     * the caller goes on to read the page meta data. A usable config is shared in mode 2, with
     * image and description passed as saved.
     */
    private boolean shareConfigured() {
        ShareConfigCommand.Model model = shareConfigs.get(webView.getUrl());
        if (model == null || model.enable != 1 || StringUtils.isEmptyOrNull(model.link) || StringUtils
            .isEmptyOrNull(model.title)) return false;
        // 触发分享配置类型
        ShareTypePlatform shareType = ShareTypePlatform.SHARE_WEBPAGE;
        SharePlatform platform = SharePlatform.getSharePlatform(0);
        ShareWebpageParams params = new ShareWebpageParams(shareType, platform, model.title, model.link, model.image, model.description);
        ShareDispatcher.startShareWithType(fragment.getActivity(), params, 2);
        return true;
    }

    /**
     * Shares the current page URL with the given title, the default icon and an empty description,
     * in mode 0. It always returns true.
     */
    private boolean shareDefault(String title) {
        String shareUrl = webView.getUrl();
        ShareTypePlatform shareType = ShareTypePlatform.SHARE_WEBPAGE;
        SharePlatform platform = SharePlatform.getSharePlatform(0);
        ShareWebpageParams params =
            new ShareWebpageParams(shareType, platform, title, shareUrl,
                "https://cdn.example/static/bucket/share_default_icon.png", "");
        ShareDispatcher.startShareWithType(fragment.getActivity(), params, 0);
        return true;
    }

    /**
     * Runs the meta script in the page and shares from its JSON result once the callback fires. An
     * empty or null result shares the default. Otherwise a missing title, link or image is filled
     * from the title argument, the web view's URL at callback time, or the default icon, while
     * description stays as parsed. Any exception, from parsing or from starting the share, also
     * falls back to the default. A result of "null" makes Gson return a null model, so reading
     * model.title throws and the default share runs.
     */
    private boolean fetchShareConfig(final String title) {
        webView.executeJavascriptWithCallback(JsScripts.buildMetaScript(), new JsValueCallback() {
            @Override
            public void onResult(String value) {
                if (StringUtils.isEmptyOrNull(value)) {
                    shareDefault(title);
                } else {
                    try {
                        Gson gson = new Gson();
                        ShareConfigCommand.Model model = gson.fromJson(value, ShareConfigCommand.Model.class);
                        if (TextUtils.isEmpty(model.title)) model.title = title;
                        if (TextUtils.isEmpty(model.link)) model.link = webView.getUrl();
                        if (TextUtils.isEmpty(model.image))
                            model.image = "https://cdn.example/static/bucket/share_default_icon.png";
                        ShareTypePlatform shareType = ShareTypePlatform.SHARE_WEBPAGE;
                        SharePlatform platform = SharePlatform.getSharePlatform(0);
                        ShareWebpageParams params =
                            new ShareWebpageParams(shareType, platform, model.title, model.link, model.image, model.description);
                        ShareDispatcher.startShareWithType(fragment.getActivity(), params, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        shareDefault(title);
                    }
                }
            }
        });
        return true;
    }

    /**
     * Replaces any earlier config for the same URL. on3EventShare later uses eventName to tell the
     * page the share result.
     */
    public void saveShareConfig(int enable, String eventName, String title, String link, String imageUrl,
        String description) {
        ShareConfigCommand.Model model = new ShareConfigCommand.Model(enable, eventName, title, link, imageUrl, description);
        shareConfigs.put(webView.getUrl(), model);
    }

    /**
     * The listener is an anonymous WebViewProtocol. Most callbacks pass themselves to the default
     * implementations in WebViewProtocolKt, a few answer directly, and those that use
     * jsExecuteListener read the field at call time.
     */
    private void registerScriptListener() {
        webView.setMTCommandScriptListener(new WebViewProtocol() {// 注册MTScriptCallBack回调接口

            @Override
            public void onToggle(Context appContext, boolean isLogin, String url, String title, ToggleConfig config) {
                if (appContext == null) {
                    return;
                }
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                boolean hasTitle = true, allowDeleteCookies = true, showMenu = true;
                if (config != null) {
                    hasTitle = config.enabled;
                    allowDeleteCookies = !config.cancelable;
                    showMenu = config.showShareButton;
                }
                LaunchWebParams.Builder bp = new LaunchWebParams.Builder(url, "");
                bp.setShowMenu(showMenu);
                bp.setHasTitle(hasTitle);
                bp.setAllowDeleteCookies(allowDeleteCookies);
                WebNavigator.openWebView(appContext, bp.build());
            }

            @Override
            public void openWithParams(Context appContext, String url, HashMap<String, String> paramMap) {

            }


            @Override
            public void setOrientation(int orientation) {
                WebViewProtocolKt.setOrientation(this, orientation);
            }

            @Override
            public Map<String, String> getCustomHeaders() {
                if (ShareManager.getInstance().getWebviewHandler() != null) {
                    return ShareManager.getInstance().getWebviewHandler().getParams();
                }
                return null;
            }

            @Override
            public void injectScript(Context context, WebView webView, String script) {
                if (ShareManager.getInstance().getPageHandler() != null) {
                    ShareManager.getInstance().getPageHandler().inject(context, webView, script);
                }
            }

            @Override
            public String fetchWithParams(Context appContext, String url, HashMap<String, String> header,
                                          HashMap<String, String> data, RequestConfig config) {
                String result = "";
                JsBridgeHandler handler = ShareManager.getInstance().getPageHandler();
                if (handler != null) {
                    result = handler.handleAsync(appContext, url, data, header, config);
                } else {
                    RequestBuilder builder = new RequestBuilder("post", url, header, data);
                    result = HttpClient2.getInstance().callSync(builder);
                }
                return result;
            }

            @Override
            public String fetchWithConfig(Context appContext, String url, HashMap<String, String> data, RequestConfig config) {
                String result = "";
                JsBridgeHandler handler = ShareManager.getInstance().getPageHandler();
                if (handler != null) {
                    result = handler.handleSync(appContext, url, data, config);
                } else {
                    RequestBuilder builder = new RequestBuilder("get", url, data);
                    result = HttpClient2.getInstance().callSync(builder);
                }
                return result;
            }

            @Override
            public void setLoadingEnabled(Context activity, boolean enable) {
                if (jsExecuteListener != null) {
                    jsExecuteListener.onLoginState(enable,"");
                }
            }

            @Override
            public void setStatusBarVisible(Context activity, boolean enable) {
                if (jsExecuteListener != null) {
                    jsExecuteListener.setBackEnabled(enable);
                }
            }

            @Override
            public boolean showDialog(DialogProtocol.DialogData dialogData, ChooseCallback callback) {
                return WebViewProtocolKt.showDialog(this, dialogData, callback);
            }

            @Override
            public boolean showToast(ToastProtocol.ToastData toastData) {
                return WebViewProtocolKt.showToast(this, toastData);
            }

            @Override
            public boolean showLoading(LoadingProtocol.LoadingData loadingData) {
                return WebViewProtocolKt.showLoading(this, loadingData);
            }

            @Override
            public void dismissProgress() {
                WebViewProtocolKt.dismissProgress(this);
            }

            @Override
            public void dismissAllDialogs() {
                WebViewProtocolKt.dismissAllDialogs(this);
            }

            @Override
            public void chooseMultipleImages(FragmentActivity activity, CommonWebView webView, ChooseImageParams params,
                Function2<Intent, List<Uri>, Unit> callback) {
                WebViewProtocolKt.chooseMultipleImages(this, activity, webView, params, callback);
            }

            @Override
            public void requestPermissions(FragmentActivity activity, List<WebViewPermissionBean> permissions,
                RequestPermissionDialogFragment.PermissionCallback callback) {
                WebViewProtocolKt.requestPermissions(this, activity, permissions, callback);
            }

            @Override
            public boolean openIntent(Context context, Intent intent) {
                return WebViewProtocolKt.openIntent(this, context, intent);
            }

            @Override
            public void setFullScreen(boolean enable) {
                WebViewProtocolKt.setFullScreen(this, enable);
            }

            @Override
            public void notifyEvent(Context activity, String url, String data, int callbackId,
                ResultCallback resultCallback) {
            }

            @Override
            public boolean isAppInstalled(Context activity, String pkg) {
                Debug.d(logTag, "onOpenCamera:" + pkg);
                return false;
            }

            @Override
            public boolean isSchemeSupported(Context activity, String scheme) {
                return false;
            }

            @Override
            public void showShareDialog(Context activity, String url, String data, String path, String scheme,
                ResultCallback resultCallback) {
                if (jsExecuteListener != null) {
                    if (StringUtils.isEmptyOrNull(scheme)) return;
                    if (StringUtils.isEmptyOrNull(data)) data = "";
                    if (StringUtils.isEmptyOrNull(url)) url = "";
                    if (StringUtils.isEmptyOrNull(path)) path = "";
                    jsExecuteListener
                        .showShareDialog(scheme, data, url, path, true, new ShareListener() {});
                }
            }

            @Override
            public void requestPermission(Context activity, String url, String callbackId, PermissionCallback callback) {

            }

            @Override
            public Object getJsBridge() {
                return WebViewProtocolKt.getJsBridge(this);
            }

            @Override
            public void openWebPage(Activity activity, CommonWebView currentWebView, String uri) {
                WebViewProtocolKt.openWebPage(this, activity, currentWebView, uri);
            }

            @Override
            public void exitPage(Activity activity) {
                WebViewProtocolKt.exitPage(this, activity);
            }

            @Override
            public void clearData() {
                WebViewProtocolKt.clearData(this);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                WebViewProtocolKt.onPageFinished(this, webView, url);
            }

            @Override
            public void releaseResources() {
                WebViewProtocolKt.releaseResources(this);
            }

            @Override
            public void chooseImage(FragmentActivity activity, CommonWebView webView, ChooseImageParams params,
                Function2<Intent, Uri, Unit> callback) {
                WebViewProtocolKt.chooseImage(this, activity, webView, params, callback);
            }

        });
    }

    /**
     * The field is read on each dispatch and protocol callback, so the listener can be swapped at
     * any time. Setting null makes dispatchCommand return true without running anything.
     */
    public void setJsExecuteListener(JsExecuteListener jsExecuteListener) {
        this.jsExecuteListener = jsExecuteListener;
    }

    /**
     * 分享结果
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventShare(ShareCommand.ShareResultEvent event) {
        // ShareDispatcher.shareSource picks the route. A value of 1 or 3 sends the result to the
        // kept commands, and 2 sends it to the page through the eventName of the config saved for
        // the current URL. Any other value, or 2 with no saved config, drops the result.
        int source = ShareDispatcher.shareSource;
        if (source == 1 || source == 3) {
            postEventToCommands(event);
        } else if (source == 2) {
            ShareConfigCommand.Model model = shareConfigs.get(webView.getUrl());
            if (model == null) return;
            // Loading the built script as a URL runs it in the current page.
            webView.loadUrl(JsScripts.buildDispatchEvent(model.eventName, event));
        }
    }

    /**
     * 绑定手机号事件
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventBindPhone(PopupBindPhoneCommand.BindResultEvent event) {
        postEventToCommands(event);
    }

    /**
     * 购买会员事件
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventPurchaseVip(PurchaseVipResultEvent event) {
        postEventToCommands(event);
    }

    /**
     * 登录事件
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventLogin(LoginWebCommand.LoginSuccessEvent event) {
        // EventBus picks between the two on3EventLogin overloads by event class. On success, the
        // page is first asked to refresh through the update script, and then the kept commands get
        // the event.
        if (event != null) {
            webView.loadUrl(JsScripts.buildUpdateEvent());
        }
        postEventToCommands(event);
    }

    /**
     * 登录事件
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventLogin(LoginWebCommand.LoginCancelEvent event) {
        // A cancel reaches only the kept commands; no script is sent to the page.
        postEventToCommands(event);
    }


    /**
     * A null event is ignored and null entries are skipped. Each command receives every event and
     * decides in onEvent whether it applies, and the lock is held while the commands run.
     */
    private void postEventToCommands(Object event) {
        if (event == null) {
            return;
        }

        synchronized (pendingCommands) {
            for (Map.Entry<String, BaseJsCommand> entry : pendingCommands.entrySet()) {
                BaseJsCommand command = entry.getValue();
                if (command == null) {
                    continue;
                }
                command.onEvent(event);
            }
        }
    }

    /**
     * True when any kept command's shouldIntercept() is true, and false for an empty map. Because
     * the call comes first in the ||, shouldIntercept() runs on every command rather than stopping
     * at the first true.
     */
    public boolean hasRunningCommand() {
        synchronized (pendingCommands) {
            boolean hasRunning = false;
            for (Map.Entry<String, BaseJsCommand> entry : pendingCommands.entrySet()) {
                BaseJsCommand command = entry.getValue();
                hasRunning = command.shouldIntercept() || hasRunning;
            }
            return hasRunning;
        }
    }


}
