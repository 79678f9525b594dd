/*
 * Gives host code one static entry point for tuning the analytics network client and a few SDK
 * switches. Interceptor add and remove calls reject a null array, then pass a copy of the varargs
 * array to HttpClient2, so later edits the caller makes to its own array do not reach the client.
 * The two boolean setters only forward their flag to IdGenerator or GidHelper. Storing app-exit
 * extra info needs the shared TeemoContext and its Android Context to exist first, and returns
 * false while either is missing.
 */
package com.renvozo.library.analytics;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.WorkerThread;

import app.analytics.event.ExitInfoReporter;
import analytics.network.HttpClient2;
import app.device.info.IdGenerator;
import app.control.TeemoContext;
import analytics.reporting.TeemoLogger;
import gid.request.GidHelper;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Interceptor;

import java.util.Arrays;

@Keep
public final class TeemoIrregularUtils {

    public static final String TAG = "Teemo";
    /**
     * Single shared instance; the private constructor keeps callers from making others.
     */
    public static final TeemoIrregularUtils INSTANCE = new TeemoIrregularUtils();

    private TeemoIrregularUtils() {
    }

    /**
     * 为 HttpClient 增加自定义 okhttp3 interceptor。
     *
     * @param interceptors 自定义 interceptor
     */
    public final void addInterceptor(Interceptor... interceptors) {
        // Fails with an exception on a null array before HttpClient2 is touched; null elements
        // inside the array are not checked here.
        Intrinsics.checkNotNullParameter(interceptors, "interceptors");
        HttpClient2.addInterceptors(Arrays.copyOf(interceptors, interceptors.length));
    }

    /**
     * 为 HttpClient 增加自定义 okhttp3 networkInterceptors。
     *
     * @param networkInterceptors 自定义 networkInterceptors
     */
    public final void addNetworkInterceptor(Interceptor... networkInterceptors) {
        Intrinsics.checkNotNullParameter(networkInterceptors, "networkInterceptors");
        HttpClient2.addNetworkInterceptors(Arrays.copyOf(networkInterceptors, networkInterceptors.length));
    }

    /**
     * 设置是否开启checkActiveNetwork
     *
     * @param enabled 是否打开此功能
     */
    public final void setCheckActiveNetwork(boolean enabled) {
        IdGenerator.setCheckActiveNetwork(enabled);
    }

    /**
     * 清空 HttpClient 的所有 interceptors。
     */
    public final void clearAllInterceptor() {
        HttpClient2.clearInterceptors();
    }

    /**
     * 为 HttpClient 移除自定义 okhttp3 interceptor。
     *
     * @param interceptors 需要被移除的自定义 interceptor
     */
    public final void removeInterceptor(Interceptor... interceptors) {
        Intrinsics.checkNotNullParameter(interceptors, "interceptors");
        HttpClient2.removeInterceptors(Arrays.copyOf(interceptors, interceptors.length));
    }

    /**
     * 为 HttpClient 移除自定义 okhttp3 networkInterceptors。
     *
     * @param networkInterceptors 需要被移除的自定义 networkInterceptors
     */
    public final void removeNetworkInterceptor(Interceptor... networkInterceptors) {
        Intrinsics.checkNotNullParameter(networkInterceptors, "networkInterceptors");
        HttpClient2.removeNetworkInterceptors(Arrays.copyOf(networkInterceptors, networkInterceptors.length));
    }

    /**
     * 设置是否开启 GID 预链接功能。
     *
     * @param enabled 是否开启预链接功能
     */
    public final void setGidPreLink(boolean enabled) {
        GidHelper.setEnabled(enabled);
    }

    /**
     * 同步设置 App 退出时的附加信息
     *
     * @param appExtraInfo 附加信息
     * @return 设置是否成功
     */
    @WorkerThread
    public final boolean syncSetAppExitExtraInfo(String appExtraInfo) {
        String message;
        // The null check on the text comes before the readiness checks, so a null argument throws
        // instead of returning false.
        Intrinsics.checkNotNullParameter(appExtraInfo, "appExtraInfo");
        TeemoContext teemoContext = TeemoContext.getInstance();
        // The two not-ready cases log different messages, "tctx" when the shared context object is
        // absent and "ctx" when it has no Android Context, so the debug log shows which piece was
        // missing.
        if (teemoContext == null) {
            message = "teemo is not ready tctx";
        } else {
            Context context = teemoContext.getContext();
            if (context != null) {
                // Returns true once the save call returns; any failure inside ExitInfoReporter is
                // not reflected in the result.
                ExitInfoReporter.saveAppExitExtraInfo(context, appExtraInfo);
                return true;
            }
            message = "teemo is not ready ctx";
        }
        TeemoLogger.debug(TAG, message);
        return false;
    }


}
