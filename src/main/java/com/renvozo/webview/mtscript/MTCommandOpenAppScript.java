/*
 * Opens another app from a web page command: execute hands an AppRequestCallback to requestParams,
 * and that callback leads to openApp. openApp first asks needsUpgrade whether the target is
 * missing or older than required. If so, or if the launch fails, it falls back to
 * checkStoragePermission, which redirects to a page, downloads an APK or opens the app market via
 * openUrlOrPackage. The static DIRECT_DOWNLOAD flag is shared by all instances.
 */
package com.renvozo.webview.mtscript;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.annotations.SerializedName;
import com.renvozo.webview.R;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.download.ApkDownloader;
import app.download.DownloadHelper;
import app.webview.callback.WebViewProtocol;
import app.webview.js.BaseScript;
import app.webview.media.WebViewUtils;
import app.webview.permission.WebViewPermissionBean;

import java.util.Collections;
import java.util.List;

/**
 * 打开app原生页面
 * scheme和package至少要保证一个不为空
 * 如果都存在则以scheme为准，优先使用scheme打开
 */
public class MTCommandOpenAppScript extends BaseScript {

    /**
     * Global switch: when true, APK urls go through ApkDownloader even without an md5.
     */
    public static boolean DIRECT_DOWNLOAD;
    /**
     * Replaced by the web view's isCanDownloadApk when a web view exists; when false, APK urls
     * open the app market instead of downloading.
     */
    public boolean useAppLaunch = true;

    public MTCommandOpenAppScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
        if (webView != null){
            useAppLaunch = webView.isCanDownloadApk();
        }
    }

    @Override
    public boolean execute() {
        requestParams(new AppRequestCallback(this, Model.class));
        return true;
    }

    /**
     * An empty url, or an APK url with downloads off, opens the market for packageName. An APK url
     * downloads via DownloadHelper when md5 is empty and DIRECT_DOWNLOAD is off, and via
     * ApkDownloader with the md5 otherwise. Any other url is opened as a page by the listener.
     */
    public final void openUrlOrPackage(Activity activity, CommonWebView webView, Model model) {
        String url = model.url;
        if (!TextUtils.isEmpty(url)) {
            if (WebViewUtils.isApkFile(url)) {
                if (useAppLaunch) {
                    //处理md5有值和md5为空的不同方式
                    if (TextUtils.isEmpty(model.md5) && !DIRECT_DOWNLOAD) {
                        DownloadHelper.startSimpleDownload(url);
                    } else {
                        ApkDownloader.startApkDownload(activity, url, true, true, model.md5);
                    }
                } else {
                    WebViewUtils.openAppMarket(activity, model.packageName);
                }
            } else {
                mCommandScriptListener.openWebPage(activity, webView, url);
            }
        } else {
            WebViewUtils.openAppMarket(activity, model.packageName);
        }
    }

    /**
     * downloadRedirect with a url skips the permission check and opens the url as a page.
     * Otherwise a url needs WRITE_EXTERNAL_STORAGE before openUrlOrPackage. If the permission is
     * missing and checkMustHas is true, it is requested, and the result re-enters with
     * checkMustHas false, so a second refusal ends silently.
     */
    public final void checkStoragePermission(FragmentActivity activity, CommonWebView webView, Model model, boolean checkMustHas) {
        if (model.downloadRedirect && !TextUtils.isEmpty(model.url)) {
            mCommandScriptListener.openWebPage(activity, webView, model.url);
        } else {
            if (TextUtils.isEmpty(model.url)) {
                openUrlOrPackage(activity, webView, model);
            } else {
                WebViewProtocol com = webView.getMTCommandScriptListener();
                if (WebViewUtils.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    openUrlOrPackage(activity, webView, model);
                } else
                if (checkMustHas) {
                    com.requestPermissions(activity, Collections.singletonList(new WebViewPermissionBean(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getString(R.string.web_view_storage_permission_title), activity.getString(R.string.web_view_storage_permission_desc, WebViewUtils.getAppName(activity)))), (list, ints) -> onPermissionResult(activity, webView, model, list, ints));
                }
            }
        }

    }

    private void onPermissionResult(FragmentActivity activity, CommonWebView webView, Model model, List<WebViewPermissionBean> list, int[] ints) {
        checkStoragePermission(activity, webView, model, false);
    }

    /**
     * Returns true when the package is not installed or is too old. The check runs only when
     * packageName is set and either minVersion or version>0 is given, and only for allowed
     * packages or the host's own package. minVersion takes precedence over version. For example,
     * 2.10 against 2.9 returns false because 10>9, and 2.1 against 2.1.3 returns true because the
     * shared parts match and the installed name is shorter. Parts like 01 and 1 count as equal,
     * and a non-numeric differing part returns false.
     */
    public final boolean needsUpgrade(Context context, Model model) {
        if (!TextUtils.isEmpty(model.packageName) && (!TextUtils.isEmpty(model.minVersion) || model.version > 0)) {
            //不允许检测且不是自身的应用直接跳过检测
            if (!getAppCommandScriptListener().isPackageAllowed(model.packageName) && !TextUtils.equals(model.packageName, context.getPackageName())) {
                return false;
            }
            try {
                //先检查版本，如果版本号过低，提示需要下载安装新应用
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(model.packageName, 0);
                if (!TextUtils.isEmpty(model.minVersion)) {
                    if (TextUtils.equals(packageInfo.versionName, model.minVersion)) {
                        return false;
                    } else {
                        String[] pvn = packageInfo.versionName.split("\\.");
                        String[] vv = model.minVersion.split("\\.");
                        int pvn_length = pvn.length;
                        int vv_length = vv.length;
                        int sharedLength = Math.min(pvn_length, vv_length);
                        for (int i = 0; i < sharedLength; i++) {
                            if (!TextUtils.equals(pvn[i], vv[i])) {
                                int pvni = Integer.parseInt(pvn[i]);
                                int vvi = Integer.parseInt(vv[i]);
                                if (pvni != vvi) return pvni < vvi;
                            }
                        }
                        return pvn_length < vv_length;
                    }
                } else if (model.version > 0) {
                    return packageInfo.versionCode < model.version;
                }
            } catch (PackageManager.NameNotFoundException e) {
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
            return false;
        }
        return false;
    }

    public final void openApp(FragmentActivity activity, CommonWebView webView, Model model) {
        String packageName = model.packageName;
        String scheme = model.scheme;
        //如果有版本限制，先对比本地app版本
        boolean upgrade = needsUpgrade(activity, model);
        if (upgrade) {
            //如果需要升级提示下载新应用
            checkStoragePermission(activity, webView, model, true);
            return;
        }
        Intent intent = null;
        try {
            //优先采用scheme唤醒，如果没有scheme则只检测packagename
            if (!TextUtils.isEmpty(scheme)) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(scheme));
                if (!TextUtils.isEmpty(packageName)) {
                    intent.setPackage(packageName);
                }
            } else if (!TextUtils.isEmpty(packageName)) {
                intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            }
            // A null intent (no scheme, and no launchable package) skips to the fallback below.
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                WebViewProtocol com = mCommandScriptListener;
                // The listener gets the first chance to open the intent. When the listener is
                // absent or returns false, the application context starts it, which is why
                // FLAG_ACTIVITY_NEW_TASK is set.
                if (com == null || !com.openIntent(activity, intent)) {
                    activity.getApplication().startActivity(intent);
                }
                return;
            }
        } catch (Exception e) {
            // Any failure while building or starting the intent is logged and falls through to the
            // download fallback.
            WebViewUtils.logError("CommonWebView", e.toString(), e);
        }
        //如果scheme或package对应的应用未正常启动，提供下载链接
        checkStoragePermission(activity, webView, model, true);
    }

    @Override
    public boolean isNeedProcessInterval() {
        return true;
    }

    public static class Model implements UnProguard {
        //提示文案
        @SerializedName("tips")
        public String tips;

        //应用包名
        @SerializedName("package")
        public String packageName;

        //唤起应用的scheme
        @SerializedName("scheme")
        public String scheme;

        //下载链接，如果是apk文件则下载，否则交给监听打开
        @SerializedName("url")
        public String url;

        @SerializedName("minVersion")
        public String minVersion;

        @SerializedName("version")
        public int version;

        /**
         * A non-empty md5 sends APK downloads through ApkDownloader with this value.
         */
        public String md5;

        //自定义推送数据
        public String push_title;
        public String push_installed;
        public String push_not_installed;

        /**
         * 是否需要跳转网页内嵌webview页面打开推荐下载链接
         */
        @SerializedName("downloadRedirect")
        public boolean downloadRedirect = false; //默认为false,为调用apk下载方式
    }

    /**
     * Static entry used by AppRequestCallback to reach openApp.
     */
    public static void dispatchOpenApp(MTCommandOpenAppScript strategy, FragmentActivity activity, CommonWebView webView, Model model) {
        strategy.openApp(activity, webView, model);
    }
}
