/*
 * Sends AB allocation and status requests and hands the results to an ABTestingCallback.
 * reportStatus and requestAB each wrap their arguments in a request provider and pass it to
 * executeRequest. executeRequest checks isValid, builds the request with toRequest, runs it with
 * OkHttp and reports the outcome through onSuccess or onError. The static testEnv flag is shared
 * process-wide and chooses the test or production URL. setPType writes a global parameter that
 * later ABTestingRequest bodies read.
 */
package abtesting;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.renvozo.library.abtesting.ABTestingConstants;

import analytics.executor.AnalyticsExecutor;
import analytics.network.HttpClient2;
import analytics.reporting.TeemoLogger;
import app.control.TeemoContext;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * AB网络通信辅助类，封装网络请求
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ABTestingApi {
    /**
     * Process-wide flag read by every later request. Changing it also affects requests already
     * posted to the executor that have not yet built their Request.
     */
    public static boolean testEnv = false;


    public static void reportStatus(Context context, ABTestingCallback callback, boolean alwaysAsync,
                                    String appKey) {
        ABTestingRequestProvider requestProvider = new ABTestingStatusRequest(appKey);
        executeRequest(context, requestProvider, callback, alwaysAsync);
    }

    /**
     * The key lengths and appKeyVersion are not checked here; they are checked later, by isValid
     * inside executeRequest.
     */
    public static void requestAB(Context context, ABTestingCallback callback, boolean alwaysAsync, String appKey,
                                 String encryptKey, byte appKeyVersion) {
        ABTestingRequestProvider requestProvider = new ABTestingRequest(appKey, encryptKey, appKeyVersion);
        executeRequest(context, requestProvider, callback, alwaysAsync);
    }


    /**
     * With alwaysAsync false, the validate-build-send sequence is posted to AnalyticsExecutor and
     * the call is enqueued, so this method returns at once and callbacks arrive on other threads.
     * With alwaysAsync true, everything runs on the calling thread with a blocking execute(). On
     * both paths any HTTP status, not only 2xx, goes to onSuccess, so callers must inspect
     * Result2.code.
     */
    public static void executeRequest(final Context context, @NonNull final ABTestingRequestProvider provider,
                                      final ABTestingCallback callback, boolean alwaysAsync) {
        if (!alwaysAsync) {
            AnalyticsExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (provider == null || !provider.isValid(context)) {
                        if (callback != null) {
                            callback.onError(new IllegalArgumentException("AB config is not valid!"));
                        }
                        return;
                    }
                    // testEnv is read here on the executor thread, so it reflects the flag when
                    // the task runs, not when executeRequest was called.
                    Request request = provider.toRequest(getTestEnv());
                    if (request == null) {
                        if (callback != null) {
                            callback.onError(new NullPointerException("ab request is null!"));
                        }
                        return;
                    }

                    // The client is chosen with the same testEnv value that picked the URL.
                    HttpClient2.getClient(getTestEnv()).newCall(request)
                            .enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    if (callback != null) {
                                        callback.onError(e);
                                    }
                                }

                                @Override
                                public void onResponse(Call call, Response response) {
                                    if (callback == null) {
                                        return;
                                    }
                                    try {
                                        // The whole body is read into memory here. An IOException
                                        // while reading is routed to onFailure, so the callback
                                        // gets a single onError instead of a partial success.
                                        callback.onSuccess(new ABTestingCallback.Result2(response.code(),
                                                response.body().bytes()));
                                    } catch (IOException e) {
                                        onFailure(call, e);
                                    }
                                }
                            });
                }
            });

        } else {
            if (provider == null || !provider.isValid(context)) {
                if (callback != null) {
                    callback.onError(new IllegalArgumentException("AB config is not valid!"));
                }
                return;
            }
            Request request = provider.toRequest(testEnv);
            if (request == null) {
                if (callback != null) {
                    callback.onError(new NullPointerException("ab request is null!"));
                }
                return;
            }
            // 同步
            TeemoContext teemoContext = TeemoContext.getInstance();
            // Unlike the queued path, this client is chosen by whether a TeemoContext exists and
            // allows privacy, not by testEnv. A null context passes false.
            OkHttpClient okHttpClient = HttpClient2.getClient(teemoContext != null && teemoContext.isPrivacyAllowed());

            // Any exception from execute() or from reading the body, checked or runtime, is logged
            // and forwarded to onError; nothing is rethrown.
            try {
                Response response = okHttpClient.newCall(request).execute();
                if (callback != null) {
                    callback.onSuccess(new ABTestingCallback.Result2(response.code(), response.body().bytes()));
                }
            } catch (Exception e) {
                TeemoLogger.error("ABTestingAPI", "", e);
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }
    }


    /**
     * 设置p_type
     */
    public static void setPType(ABTestingConstants.ENV_P_TYPE p_type) {
        if (p_type == null) {
            return;
        }
        // NORMAL maps to "0" and every other value to "1". buildRequestBody also sends "0" when
        // this was never called.
        ABTestingRequest.putGlobalParam("p_type", p_type == ABTestingConstants.ENV_P_TYPE.NORMAL ? "0" : "1");
    }

    /**
     * 外部获取是否为测试环境
     */
    public static boolean getTestEnv() {
        return testEnv;
    }

    /**
     * 设置使用测试环境模式
     */
    public static void setTestEnv(boolean isTestEnv) {
        testEnv = isTestEnv;
    }
}
