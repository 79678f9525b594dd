/*
 * Serves as the base for commands that a web page sends to the app as a protocol URI. Each script
 * keeps weak references to its activity and web view, so a script never keeps them alive. Its
 * getters read query parameters from the URI, and the evaluate methods post JavaScript back to the
 * page on the UI thread. Subclasses supply execute() and isNeedProcessInterval(). requestParams
 * either asks the page through MTJs.getParams when a handler id was sent, or serializes the URI's
 * own query parameters into a model. Shared listeners come from the WebViewRegistry singleton.
 */
package app.webview.js;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.webview.bridge.WebViewResult;
import app.webview.callback.EventListener;
import app.webview.callback.FileUploader;
import app.webview.callback.MiniProgramHandler;
import app.webview.callback.PermissionHandler;
import app.webview.callback.VideoHandler;
import app.webview.callback.WebViewProtocol;
import app.webview.callback.WebViewRegistry;
import app.webview.media.GsonUtil;
import app.webview.media.UrlUtils;
import app.webview.media.WebViewUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.MTAppCommandScriptListener;
import com.renvozo.webview.utils.UnProguard;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseScript {

    /**
     * Log tag shared by this class and its subclasses, for example NetworkTypeScript's debug logs.
     */
    public static final String TAG = "MTScript";

    /**
     * Set through setCommandScriptListener; CloseActivityScript uses it to leave the page and
     * falls back to finish() while it is null.
     */
    public WebViewProtocol mCommandScriptListener;

    /**
     * 根据时机的不同，当前的activity有不同的可能
     */
    private final WeakReference<Activity> mActivity;

    /**
     * 根据时机的不同，当前的WebView有不同的可能
     */
    private final WeakReference<CommonWebView> mWebView;

    /**
     * May be null; then getParam, getParamMap, getOriginalUrl and getUriString return null and
     * getProtocolString returns "".
     */
    private final Uri mProtocolUri;

    /**
     * Weak references mean getActivity() and getWebView() can return null once the activity or
     * view has been collected, so every caller checks for null.
     */
    public BaseScript(Activity activity, CommonWebView webView, Uri protocolUri) {
        this.mActivity = new WeakReference<>(activity);
        this.mWebView = new WeakReference<>(webView);
        this.mProtocolUri = protocolUri;
    }

    /**
     * 将"@_@"还原成"#"
     *
     * @param encodeContext
     * @return
     */
    private String decodeString(String encodeContext) {
        // Reverses encodeString after the query has been parsed; "@_@" has no regex
        // metacharacters, so replaceAll acts literally, e.g. "1@_@2" becomes "1#2". A value that
        // really contained "@_@" also comes back as "#".
        return encodeContext.replaceAll("@_@", "#");
    }

    /**
     * Does nothing once the view is gone or detached from its window; the loadUrl branch relies on
     * the script being a "javascript:" URL.
     */
    private void executeScript(String script) {
        CommonWebView wv = mWebView.get();
        if (wv == null || !wv.isAttachedToWindow()) {
            return;
        }
        if (wv.isEvaluateJavascriptEnabled()) {
            wv.evaluateJavascript(script, null);
        } else {
            wv.loadUrl(script);
        }
    }

    /**
     * 将"#"替换成"@_@"，以便解析查询参数
     *
     * @param needEncodeString
     * @return
     */
    private String encodeString(String needEncodeString) {
        return needEncodeString.replaceAll("#", "@_@");
    }

    /**
     * Unlike executeScript, this skips the attach check and always uses evaluateJavascript.
     */
    private void runScriptOnView(String script) {
        CommonWebView wv = mWebView.get();
        if (wv != null) {
            wv.evaluateJavascript(script, null);
        }
    }

    /**
     * 执行脚本，运行具体功能的真正方法
     *
     * @return 执行是否成功 true：运行成功 false：运行失败
     */
    public abstract boolean execute();

    /**
     * 是否需要处理重复协议拦截
     *
     * @return true 需要处理 false 不需要
     */
    public abstract boolean isNeedProcessInterval();

    /**
     * Hands the script the web view's command handler before it executes (SchemeProtocol); a
     * script that answers through it overrides this.
     */
    public void handleEvent(MiniProgramHandler handler) {
    }

    /**
     * Empty scripts are ignored; synchronized covers only the posting, while the script itself
     * runs later on the UI thread.
     */
    @Deprecated
    public synchronized void doJsPostMessage(final String script) {
        if (!TextUtils.isEmpty(script)) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    executeScript(script);
                }
            });
        }
    }

    public synchronized void evaluateJavascript(@NonNull WebViewResult response) {
        // Gson turns the response into a JS object literal inside the call, then the String
        // overload posts it on the UI thread.
        evaluateJavascript("javascript:MTJs.postMessage(" + GsonUtil.getGson().toJson(response) + ");");
    }

    /**
     * 获取default的message消息，便于开发
     *
     * @return
     */
    public String getDefaultCmdJsPost() {
        // With handler=12 this gives javascript:MTJs.postMessage({handler: 12}); with handler=abc
        // it gives {handler: "abc"}; with no handler it uses "0".
        return "javascript:MTJs.postMessage({" + PARAM_HANDLER + ": " + toJsLiteral(getHandlerCode()) + "});";
    }

    private static String toJsLiteral(String value) {
        // Only optional minus, digits and an optional fraction pass bare, e.g. "-3" or "1.5";
        // "1e5" and all other text go through JSONObject.quote, which escapes the value and wraps
        // it in quotes.
        if (value != null && value.matches("-?\\d+(\\.\\d+)?")) {
            return value;
        }
        return JSONObject.quote(value);
    }

    public PermissionHandler getAbTestingListener() {
        // These listener getters read the process-wide WebViewRegistry on each call and hold no
        // state of this script.
        return WebViewRegistry.INSTANCE.getAbTestingListener();
    }

    public Activity getActivity() {
        return mActivity.get();
    }

    public MTAppCommandScriptListener getAppCommandScriptListener() {
        return WebViewRegistry.INSTANCE.getCommandListener();
    }


    public EventListener getEventListener() {
        return WebViewRegistry.INSTANCE.getStatsListener();
    }

    /**
     * 获取协议中handler的值
     *
     * @return 协议中handler的值
     */
    public String getHandlerCode() {
        String _ret = getParam(PARAM_HANDLER);
        // An absent or empty handler becomes "0", so the result is never empty; use hasHandlerCode
        // to learn whether the page actually sent one.
        if (TextUtils.isEmpty(_ret)) {
            _ret = "0";
        }
        return _ret;
    }

    /**
     * @return 经过URL Decode的协议地址
     */
    public String getOriginalUrl() {
        if (mProtocolUri == null) {
            return null;
        }
        // Uri.decode expands %xx escapes of the whole protocol string; getUriString returns the
        // same value.
        return Uri.decode(mProtocolUri.toString());
    }

    /**
     * 根据参数名称，从当前协议中获取参数值
     *
     * @param key 参数名称
     * @return 参数值
     */
    public String getParam(String key) {
        // Returns null when the URI is null, the key is absent, the value is empty, or the URI is
        // opaque, e.g. "cmd:run?a=1" with no "//" or "/" after the scheme, which is only logged.
        if (mProtocolUri != null) {
            String format = encodeString(mProtocolUri.toString());
            Uri uri = Uri.parse(format);
            if (uri.isHierarchical()) {
                String temp = uri.getQueryParameter(key);
                if (!TextUtils.isEmpty(temp)) {
                    temp = decodeString(temp);
                    return temp;
                }
            }
            else {
                String logTip = String.format("uri[%s] isHierarchical == False when" + " getParam!", format);
                WebViewUtils.logInfo(TAG, logTip);
                WebViewUtils.logToLogger(TAG, logTip);
            }
        }
        return null;
    }

    /**
     * 根据参数名称从当前协议中获取参数值，并且表示为boolean
     *
     * @param key 参数名称
     * @return 参数值 true/false
     */
    public boolean getParamBoolean(String key) {
        String value = getParam(key);
        // True only for "true" in any letter case; any other text or a missing key gives false.
        return !TextUtils.isEmpty(value) && Boolean.parseBoolean(value);
    }

    /**
     * 根据参数名称从当前协议中获取参数值，并且表达为int
     *
     * @param key 参数名称
     * @return 参数值
     */
    public int getParamInt(String key) {
        // 0 is returned for a missing key and for text parseInt rejects, e.g. "12.5" or a value
        // beyond the int range, which is only logged.
        int value = 0;
        String temp = getParam(key);
        if (!TextUtils.isEmpty(temp)) {
            try {
                value = Integer.parseInt(temp);
            } catch (Exception e) {
                WebViewUtils.logError("CommonWebView", e.toString(), e);
            }
        }
        return value;
    }

    /**
     * 获取协议中的所有参数
     *
     * @return 参数和值的map
     */
    public HashMap<String, Object> getParamMap() {
        // Returns null when there is no URI, the URI is opaque or it has no query keys. Each value
        // is read through getParam, then stored as a map for a JSON object, a list of strings for
        // a JSON array, or plain text. For ?a={"x":1}&b=[1,2]&c=hi the result is a={x=1},
        // b=["1","2"], c="hi".
        HashMap<String, Object> resultMap = null;
        if (mProtocolUri != null) {
            String encodeUri = encodeString(mProtocolUri.toString());
            Uri uri = Uri.parse(encodeUri);
            Set<String> keySet = uri.isHierarchical() ? uri.getQueryParameterNames() : null;
            if (keySet != null && keySet.size() > 0) {
                resultMap = new HashMap<String, Object>(keySet.size());
                for (String key : keySet) {
                    String item = getParam(key);
                    if (!TextUtils.isEmpty(item)) {
                        try {
                            // The object is tried first; text like "[1,2]" fails here and falls
                            // through to the array attempt.
                            JSONObject obj              = new JSONObject(item);
                            HashMap<String,Object> map  = new HashMap<String,Object>();
                            Iterator<String> ite        = obj.keys();
                            while(ite.hasNext())
                            {
                                String k      = String.valueOf(ite.next());
                                // Only top-level entries are copied; nested values stay as
                                // org.json objects.
                                map.put(k, obj.get(k));
                            }
                            resultMap.put(key, map);
                            Debug.d(TAG, "getParamMap, is jsonObject");

                            // Skips the array and plain-text attempts for this key.
                            continue;
                        } catch (Exception ex) {
                            // 不是JSON对象
                        }

                        try {
                            JSONArray arr        = new JSONArray(item);
                            ArrayList<String> l  = new ArrayList<>(arr.length());
                            for(int i=0; i<arr.length();i++) {
                                // getString turns numbers into text, so [1,2] becomes "1","2".
                                l.add(arr.getString(i));
                            }
                            resultMap.put(key, l);
                            Debug.d(TAG, "getParamMap, is jsonArray");

                            continue;
                        } catch (Exception ex) {
                            // 不是JSON数组
                        }

                        resultMap.put(key, item);
                        Debug.d(TAG, "getParamMap, is normal string");
                    }
                    else {
                        // getParam returns null for an empty value, so the key is kept with a null
                        // value.
                        resultMap.put(key, item);
                    }
                }
            }
        }
        return resultMap;
    }

    public String getProtocolString() {
        // Returns "" rather than null when there is no URI.
        return mProtocolUri == null ? "" : mProtocolUri.toString();
    }

    public Uri getProtocolUri() {
        return mProtocolUri;
    }

    /**
     * 获取请求参数的javascript脚本
     *
     * @return
     */
    public String getRequestParamJS() {
        // Has no "javascript:" prefix because it goes to executeJavascriptInternal; handler 7
        // gives MTJs.getParams(7).
        return "MTJs.getParams(" + toJsLiteral(getHandlerCode()) + ")";
    }

    /**
     * 获取当前WebView的命令脚本处理器
     *
     * @return
     */
    public MiniProgramHandler getScriptHandler() {
        CommonWebView commonWebView = getWebView();
        // Null once the web view has been collected.
        return null == commonWebView ? null : commonWebView.getCommandScriptHandler();
    }

    public FileUploader getUploadScriptListener() {
        return WebViewRegistry.INSTANCE.getFileUploadHandler();
    }

    /**
     * @return 经过URL Decode的协议地址
     */
    public String getUriString() {
        return mProtocolUri == null ? null : Uri.decode(mProtocolUri.toString());
    }

    public VideoHandler getVideoScriptListener() {
        return WebViewRegistry.INSTANCE.getMediaHandler();
    }

    public CommonWebView getWebView() {
        return mWebView.get();
    }

    public boolean hasHandlerCode() {
        // True only when the page sent a non-empty handler, unlike getHandlerCode, which falls
        // back to "0".
        String ret = getParam(PARAM_HANDLER);
        return !TextUtils.isEmpty(ret);
    }

    /**
     * 判断当前执行的在白名单当中
     *
     * @return true 执行页面在白名单中，false 执行页面不在白名单
     */
    public boolean isWhiteListHost() {
        CommonWebView view = mWebView.get();
        // Checks the page's current URL, not the protocol URI; false when the view is gone.
        return view != null && UrlUtils.isWhiteListUrl(view.getUrl());
    }

    public <T extends UnProguard> void requestParams(ParamCallback<T> callback) {
        // Passes sync=false; requestParams1 is the same call with sync=true.
        requestParams(false, callback);
    }

    public <T extends UnProguard> void requestParams1(ParamCallback<T> callback) {
        requestParams(true, callback);
    }

    public void runOnMainThread(Runnable runnable) {
        // The runnable is dropped if the activity has been collected; runOnUiThread runs it at
        // once when already on the UI thread.
        Activity activity = mActivity.get();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    public void setCommandScriptListener(WebViewProtocol listener) {
        this.mCommandScriptListener = listener;
    }

    public String toJson(Object value) {
        // Null becomes an empty JSON object "{}".
        return value == null ? "{}" : GsonUtil.getGson().toJson(value);
    }

    /**
     * 通用的请求JS参数的协议，便于向各个浏览器请求具体的参数 </br>
     * <pre>
     *     requestParams(new ParamCallback<DemoEntity>(DemoEntity.class) {
     *         &#064;Override public void onReceiveValue(DemoEntity demoEntity) {
     *
     *         }
     *     }
     * </pre>
     *
     * @param callback 请求参数的回调
     */
    public <T extends UnProguard> void requestParams(boolean sync, ParamCallback<T> callback) {
        // A null callback is ignored. With a handler id, the page is asked through
        // getRequestParamJS and the answer reaches callback.notify; if the web view is gone, the
        // callback is never called. Without a handler id, the query parameters are serialized and
        // delivered at once.
        if (callback == null) {
            return;
        }
        if (hasHandlerCode()) {
            CommonWebView wv = getWebView();
            if (wv == null) {
                return;
            }
            wv.executeJavascriptInternal(getRequestParamJS(), sync, callback::notify);
        } else {
            HashMap<String, Object> map = getParamMap();
            // A null map sends null to notify, which then falls back to a default model instance.
            String params = map == null ? null : GsonUtil.getGson().toJson(map);
            callback.notify(params);
        }
    }

    public synchronized void evaluateJavascript(@NonNull final String script) {
        // Empty scripts are ignored; the script runs on the UI thread through runScriptOnView,
        // with no attach check.
        if (!TextUtils.isEmpty(script)) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    runScriptOnView(script);
                }
            });
        }
    }

    /**
     * Query key that carries the page's callback id, echoed back in every MTJs.postMessage and
     * MTJs.getParams call.
     */
    public static final String  PARAM_HANDLER           = "handler";

    /**
     * {@link #requestParams(ParamCallback)} 结果的回调
     * 如果参数是 Model, 为了避免混淆, Model 及其递归成员均必须实现{@link UnProguard}
     */
    public abstract class ParamCallback<T extends UnProguard> {
        /** 用于自动解析json的class */
        private final Class<T> clazz;

        /**
         * Runs the visibility check as soon as a callback is created, so a bad model class fails
         * at the call site in debug builds.
         */
        public ParamCallback(Class<T> clazz) {
            this.clazz = clazz;
            assertClassVisible();
        }

        /**
         * Only in debug builds: if newInstance fails, for example because the class is not public,
         * has no public no-argument constructor or is a non-static inner class, this throws
         * IllegalArgumentException. Release builds skip the check.
         */
        public void assertClassVisible() {
            if (WebViewUtils.isDebugBuild() && clazz != null) {
                boolean pass = false;
                try {
                    clazz.newInstance();
                    pass = true;
                } catch (Exception e) {
                }

                if (!pass) {
                    throw new IllegalArgumentException(
                            "代码错误:当前的参数模型class, 对外不可见! 请修改class的可见性 eg:[public static class Model implements UnProguard]");
                }
            }
        }

        /** 这里做安全限制. 如果 json 字符串意外坏掉, 则 model 可能是空. */
        public void notify(String json) {
            Debug.d(TAG, "Auto parse json:" + json);
            // If the JSON is broken or null, the result is null and a no-argument instance is used
            // instead; if even that fails, onReceiveValue is not called.
            T model = GsonUtil.fromJsonSafe(json, clazz);
            if (model == null) {
                Debug.warn(TAG, "Auto parse json to model failed, use the default model instance.");
                try {
                    model = clazz.newInstance();
                } catch (Exception e) {
                    WebViewUtils.logError("CommonWebView", e.toString(), e);
                }
            }
            if (model != null) {
                onReceiveValue(model);
            }
        }

        /**
         * Called with the parsed model or the default instance; never called with null.
         */
        public abstract void onReceiveValue(T value);
    }
}
