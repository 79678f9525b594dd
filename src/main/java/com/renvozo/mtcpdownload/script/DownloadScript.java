/*
 * Acts as a JavaScript bridge that lets a web page query and control app downloads. execute reads
 * the page's parameters into a DownloadModel and dispatches on its action code to
 * H5DownloadManager. Most actions then send a JSON status object back to the page through
 * doJsPostMessage under the current handler code. Each construction stores the application context
 * statically, saves itself with H5DownloadManager and registers the remote callback.
 * callH5StatusChanged lets native code fire a status-change event on the page.
 */
package com.renvozo.mtcpdownload.script;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvozo.mtcpdownload.db.DownloadInfo;
import com.renvozo.mtcpdownload.entity.AppInfo;
import com.renvozo.mtcpdownload.util.DownloadConfig;
import com.renvozo.mtcpdownload.util.DownloadLogUtils;
import com.renvozo.mtcpdownload.util.NetUtil;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.webview.js.JavaScriptFactory;
import app.webview.js.BaseScript;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * js bridge
 */
public class DownloadScript extends BaseScript {
    private static final String TAG = "DownloadScript";
    private static final boolean DEBUG = DownloadLogUtils.isEnabled;
    /**
     * The marker is appended to the WebView user agent so a page can tell it runs where this
     * bridge is available.
     */
    private static final String UA_FLAG = "mtcpdl";//js ua标识
    /**
     * It is loaded as a javascript: URL to fire the '_statusChange_' event on the page's MPJs
     * object.
     */
    private static final String JS_STATUS_CHANGE = "javascript:MPJs" +
            ".dispatchEvent('_statusChange_');";
    /**
     * These codes are compared against DownloadModel.action. An absent or unknown action, such as
     * the default -1, falls to the switch default and does nothing.
     */
    private static final int H5_ACTION_GET_INFO = 0;
    private static final int H5_ACTION_DOWNLOAD = 1;
    private static final int H5_ACTION_PAUSE = 2;
    private static final int H5_ACTION_INSTALL = 3;
    private static final int H5_ACTION_OPEN = 4;
    private static final int H5_ACTION_CONTINUE = 5;
    private static final int H5_ACTION_CANCEL = 6;
    /**
     * This static field is shared by all instances and set only by the first activity. It keeps a
     * context available after that activity is gone.
     */
    private static Application sApplication;

    public DownloadScript(@NonNull Activity activity, CommonWebView commonWebView, Uri dataParam) {
        super(activity, commonWebView, dataParam);
        if (sApplication == null) {
            sApplication = activity.getApplication();
        }
        //保存当前js引用
        H5DownloadManager.saveScriptRef(this);
        //注册远程回调
        H5DownloadManager.registerRemoteCallback();
    }

    /**
     * 追加用户代理
     *
     * @param webView
     */
    public static void appendUA(CommonWebView webView) {
        // A null WebView or a null user agent string leaves things unchanged. The contains check
        // keeps repeated calls from appending the marker twice. For example, "X" becomes "X
        // mtcpdl/20900".
        if (webView != null) {
            String oriUA = webView.getSettings().getUserAgentString();
            if (!oriUA.contains(UA_FLAG)) {
                String newUA = oriUA + " " + UA_FLAG + "/20900";
                webView.getSettings().setUserAgentString(newUA);
            }
        }

    }

    /**
     * This overload builds the reply without extraStatus. Gson quotes and escapes the URL, and
     * String.valueOf turns a null URL into the text "null". For example, (50, 1, "a") gives
     * {"progress":50,"status":1,"url":"a"}.
     */
    private String getParams(int progress, int status, String url) {
        if (DEBUG) {
            DownloadLogUtils.d(TAG, "getParams() called with: progress = [" + progress + "], status = [" + status + "], url = [" + url + "]");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"progress\":").append(progress).append(",");
        sb.append("\"status\":").append(status).append(",");
        sb.append("\"url\":").append(new Gson().toJson(String.valueOf(url)));
        sb.append("}");
        return sb.toString();
    }

    /**
     * 开始下载
     *
     * @param model
     */
    private void startDownloading(DownloadModel model) {
        // The extension data is stored under the identity before the app info is looked up.
        H5DownloadManager.putH5ExtensionParams(sApplication, model.identity, model.extraData);
        // When the activity is gone, the application context is used instead.
        final AppInfo appInfo = H5DownloadManager.getAppInfo(getActivity() == null ? sApplication : getActivity(),
                model.url, model.identity, model.versionCode, model.title, model.query, model.getTransformExtraPreMap(),
                model.isSilent == 1);
        if (appInfo != null) {
            // A record with no status, on a non-query request, is reported to the page as
            // downloading right away.
            if (appInfo.getStatus() == H5DownloadManager.STATUS_NONE && model.query == 0) {
                appInfo.setStatus(H5DownloadManager.STATUS_DOWNLOADING);
            }
            // extrStatus is set to 3 only when a network exists and it is not Wi-Fi. With Wi-Fi or
            // no network, it is reset to 0, except that paused and downloaded records keep their
            // current value.
            if (NetUtil.getNetworkState(sApplication) != NetUtil.NETWORK_NONE && NetUtil.getNetworkState(sApplication) != NetUtil.NETWORK_WIFI) {
                appInfo.setExtrStatus(3);
            } else if (appInfo.getStatus() != H5DownloadManager.STATUS_PAUSED && appInfo.getStatus() != H5DownloadManager.STATUS_DOWNLOADED) {
                appInfo.setExtrStatus(0);
            }

            String params = getParams(appInfo.getProgress(), appInfo.getStatus(), appInfo.getExtrStatus(), model.url);
            final String js = JavaScriptFactory.createPostMessageJs(getHandlerCode(), params);
            doJsPostMessage(js);
        } else if (DEBUG) {
            DownloadLogUtils.d(TAG, "onReceiveValue() called with: appinfo = null" + " model = [" + model + "]");
        }

    }

    /**
     * h5回调
     */
    public void callH5StatusChanged() {
        CommonWebView commonWebView = getWebView();
        if (commonWebView != null) {
            commonWebView.loadUrl(JS_STATUS_CHANGE);
        }
    }

    @Override
    public boolean execute() {
        /**
         * 得到结果
         */
        requestParams(new ParamCallback<DownloadModel>(DownloadModel.class) {
            @Override
            public void onReceiveValue(final DownloadModel model) {
                if (DEBUG) {
                    DownloadLogUtils.d(TAG, "onReceiveValue() called with: model = [" + model + "]");
                }
                // A callback that arrives after the activity is gone is ignored for every action.
                if (getActivity() == null) {
                    return;
                }

                switch (model.action) {
                    case H5_ACTION_GET_INFO:
                        final DownloadInfo info = H5DownloadManager.getDownloadInfo(sApplication, model.url, model.identity, model.versionCode, model.title);
                        String params;
                        // Without a stored record, the page receives progress, status and
                        // extraStatus all as 0.
                        if (info == null) {//数据库中没有下载记录
                            params = getParams(0, 0, 0, model.url);
                        } else {//有数据库中记录过下载信息
                            params = getParams(info.getProgress(), info.getStatus(), info.getExtrStatus(), model.url);
                        }
                        final String js = JavaScriptFactory.createPostMessageJs(getHandlerCode(), params);
                        DownloadScript.this.doJsPostMessage(js);
                        break;
                    case H5_ACTION_DOWNLOAD:
                        startDownloading(model);
                        break;
                    case H5_ACTION_PAUSE:
                        // The app info is looked up with query 1, no extra map and silent off, and
                        // then the download is stopped. The page receives status 4 with the
                        // looked-up progress, and receives nothing if the lookup returned null.
                        final AppInfo appInfo = H5DownloadManager.getAppInfo(sApplication,
                                model.url, model.identity, model.versionCode, model.title, 1, null, false);
                        H5DownloadManager.stopDownload(sApplication, model.url);
                        if (appInfo != null) {
                            final String pauseParams = getParams(appInfo.getProgress(), 4, model.url);
                            final String pauseJs = JavaScriptFactory.createPostMessageJs(getHandlerCode(), pauseParams);
                            doJsPostMessage(pauseJs);
                        }
                        break;
                    case H5_ACTION_INSTALL:
                        //安装
                        H5DownloadManager.install(sApplication, model.url, model.identity, model.versionCode);
                        break;
                    case H5_ACTION_OPEN:
                        //启动
                        int result = H5DownloadManager.open(sApplication, model.url, model.identity, model.versionCode);
                        final String openParams = getParams(100, result, model.url);
                        doJsPostMessage(JavaScriptFactory.createPostMessageJs(getHandlerCode(), openParams));
                        break;
                    case H5_ACTION_CANCEL:
                        //取消下载
                        H5DownloadManager.cancel(sApplication, model.url, model.identity, model.versionCode);
                        break;
                    case H5_ACTION_CONTINUE:
                        //打开4g网络
                        DownloadConfig.setEnable4G(true);
                        startDownloading(model);
                        break;
                    default:
                        break;
                }
            }
        });
        return true;
    }

    /**
     * This overload differs from the three-argument one only by adding the extraStatus field
     * before the URL.
     */
    private String getParams(int progress, int status, int extrastatus, String url) {
        if (DEBUG) {
            DownloadLogUtils.d(TAG, "getParams() called with: progress = [" + progress + "], extraStatus = [" + extrastatus + "], status = [" + status + "], url = [" + url + "]");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"progress\":").append(progress).append(",");
        sb.append("\"status\":").append(status).append(",");
        sb.append("\"extraStatus\":").append(extrastatus).append(",");
        sb.append("\"url\":").append(new Gson().toJson(String.valueOf(url)));
        sb.append("}");
        return sb.toString();
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

    /**
     * Fields are filled from the page's JSON by ParamCallback. Fields the page omits keep these
     * defaults.
     */
    public static class DownloadModel implements UnProguard {
        public int action = -1;
        public String url = "";
        public String identity = "";
        public int versionCode = -1;
        public int query = 0;
        public String title;
        public String extraData = "";
        public String extraPreParams = "";
        //是否静默下载 1是 0 否
        public int isSilent;
        /**
         * This cached map is parsed from extraPreParams on first use.
         */
        private HashMap<String, String> transformExtraPreMap;

        public HashMap<String, String> getTransformExtraPreMap() {
            // When extraPreParams is empty, the method returns null. A parse failure is logged and
            // also yields null, and because the cache stays null, the next call tries to parse
            // again. For example, {"a":"b"} yields a map from a to b.
            if (transformExtraPreMap == null && !TextUtils.isEmpty(extraPreParams)) {
                try {
                    Type type = new TypeToken<HashMap<String, String>>() {
                    }.getType();
                    transformExtraPreMap = new Gson().fromJson(extraPreParams, type);
                } catch (Throwable e) {
                    DownloadLogUtils.printStackTrace(e);
                }

            }
            return transformExtraPreMap;
        }

        @Override
        public String toString() {
            // This text appears in the debug logs of execute and startDownloading.
            return "DownloadModel{" +
                    "action=" + action +
                    ", url='" + url + '\'' +
                    ", identity='" + identity + '\'' +
                    ", versionCode=" + versionCode +
                    ", query=" + query +
                    ", title='" + title + '\'' +
                    ", extraData='" + extraData + '\'' +
                    ", extraPreParams='" + extraPreParams + '\'' +
                    ", isSilent=" + isSilent +
                    ", transformExtraPreMap=" + transformExtraPreMap +
                    '}';
        }
    }
}
