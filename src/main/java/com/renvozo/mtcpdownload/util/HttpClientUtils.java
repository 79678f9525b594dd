/*
 * Sends the guide request on a new OkHttpClient and forwards the asynchronous outcome to a
 * RequestCallback. createOkHttp builds the client with one-second timeouts, and the builder's
 * build call goes through BuildCallStub, which can proceed directly or redirect to AspectHandler.
 * request attaches device and app headers, enqueues the call, and passes either the failure or the
 * Response to the callback. A callback that receives the Response must close it; without a
 * callback, the Response is closed here.
 */
package com.renvozo.mtcpdownload.util;

import android.content.Context;

import com.renvozo.mtcpdownload.MTDownload;
import app.aspect.AspectHandler;
import proxy.invoke.Interception;
import proxy.invoke.MethodCallInfo;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClientUtils {
    private static final String API_DOWNLOAD_GUIDE = " http://ecenter.live.example/download/guide.json";
    public static final String SUCCEED_CODE = "100000";

    /**
     * All three timeouts are applied in seconds, so a slow server fails the request after about
     * one second and the guide flow moves on.
     */
    private static final int SOCKET_CONNECT_TIME_OUT = 1;
    private static final int READ_TIME_OUT = 1;
    private static final int WRITE_TIME_OUT = 1;

    private static OkHttpClient createOkHttp() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .e(SOCKET_CONNECT_TIME_OUT, TimeUnit.SECONDS)
                    .R(READ_TIME_OUT, TimeUnit.SECONDS)
                    .U(WRITE_TIME_OUT, TimeUnit.SECONDS)
                    .i(true)
                    .j(true)
                    .S(false);
            // build() 调用经由切面处理器转发
            MethodCallInfo callInfo = new MethodCallInfo(new Object[0], "build", new Class[]{void.class}, OkHttpClient.class, false, false, true);
            // The builder is recorded as the call target, which lets BuildCallStub.proceed cast
            // getThat() back to OkHttpClient.Builder.
            callInfo.setThat(builder);
            callInfo.setCallerClass("com.renvozo.mtcpdownload.util.HttpClientUtils");
            callInfo.setCallerPackage("com.renvozo.mtcpdownload.util");
            callInfo.setMethodName("build");
            callInfo.setMethodDescriptor("()Lokhttp3/OkHttpClient;");
            callInfo.setMethodName("okhttp3.OkHttpClient$Builder");
            // The result of invoke is cast to OkHttpClient; any Throwable raised while building is
            // passed to rethrow.
            return (OkHttpClient) new BuildCallStub(callInfo).invoke();
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * A new client is built for every request, and the callbacks arrive on an OkHttp worker
     * thread, not on the caller's thread.
     */
    public static void request(Context context, final RequestCallback requestCallback) {
        OkHttpClient httpClient = createOkHttp();
        Headers.Builder headBuilder = new Headers.Builder();
        boolean isBasic = MTDownload.isBasic();

        // When MTDownload.isBasic() is true, brand, model, version and os carry a fixed value
        // instead of device details; the package header is always the real package name.
        headBuilder.a("brand", isBasic ? "999999" : DeviceUtils.getDeviceBrand());
        headBuilder.a("model", isBasic ? "999999" : DeviceUtils.getDeviceModel());
        headBuilder.a("package", ApkUtil.getPackageName(context));
        headBuilder.a("sdk_version", "20900");
        headBuilder.a("version", isBasic ? "999999" : (ApkUtil.getVersionCode(context) + ""));
        headBuilder.a("os", isBasic ? "999999" : (DeviceUtils.getOSCode() + ""));

        Request.Builder requestBuilder = new Request.Builder();
        Request request = requestBuilder.o(API_DOWNLOAD_GUIDE)
                .headers(headBuilder.build())
                .build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (requestCallback != null) {
                    requestCallback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The callback receives the Response and becomes responsible for closing it; with
                // no callback it is closed here so the connection is released.
                if (requestCallback != null) {
                    requestCallback.onResponse(response);
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Generic erasure makes the cast unchecked, so any Throwable, checked or not, is thrown
     * unchanged; the RuntimeException return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public interface RequestCallback {
        void onFailure(IOException e);

        void onResponse(Response response) throws IOException;
    }

    /**
     * proceed builds the client from the stored builder, and redirect passes this stub to
     * AspectHandler.interceptCall.
     */
    public static class BuildCallStub extends Interception {
        public BuildCallStub(MethodCallInfo callInfo) {
            super(callInfo);
        }

        @Override
        public Object proceed() {
            return ((OkHttpClient.Builder) getThat()).build();
        }

        @Override
        public Object redirect() {
            return AspectHandler.interceptCall(this);
        }
    }
}
