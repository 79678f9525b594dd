/*
 * Process-wide OkHttp wrapper, created on the first getInstance() call through a holder class. It
 * uses TimeoutConfig timeouts in milliseconds, follows redirects and retries on connection
 * failure. setTimeout swaps in a rebuilt client whose build goes through the aspect interception,
 * and every later call from any user of the instance uses that client. Requests come from
 * RequestBuilder and run either asynchronously with a callback or synchronously, returning the
 * body text.
 */
package app.net.http;

import proxy.invoke.Interception;
import proxy.invoke.MethodCallInfo;
import app.aspect.AspectHandler;
import app.webbridge.timeout.TimeoutConfig;
import app.net.http.callback.ResponseCallback;
import app.lib.web.http.request.RequestBuilder;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class HttpClient2 {
    private OkHttpClient okHttpClient;

    private HttpClient2(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(TimeoutConfig.connectTimeout, TimeUnit.MILLISECONDS);
        builder.readTimeout(TimeoutConfig.readTimeout, TimeUnit.MILLISECONDS);
        builder.writeTimeout(TimeoutConfig.writeTimeout, TimeUnit.MILLISECONDS);

        builder.followRedirects(true);
        builder.followSslRedirects(true);
        builder.retryOnConnectionFailure(true);

        okHttpClient = builder.build();
    }

    public static HttpClient2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Changes only the connect and read timeouts and sets system DNS; the write timeout and all
     * other settings are kept from the current client. Returns this for chaining.
     */
    public HttpClient2 setTimeout(int timeout) {
        OkHttpClient client = okHttpClient;
        Objects.requireNonNull(client,"okhttpclient instance is null.");
        OkHttpClient.Builder builder =  client.newBuilder();
        long lon = timeout;
        builder.connectTimeout(lon, TimeUnit.MILLISECONDS);
        builder.readTimeout(lon, TimeUnit.MILLISECONDS);
        builder.dns(Dns.SYSTEM);
        // build() goes through the aspect handler
        MethodCallInfo info = new MethodCallInfo(new Object[]{}, "", new Class[]{}, OkHttpClient.class, false, false, true);
        info.setThat(builder);
        info.setCallerClass("com.renvozo.mtcpweb.http.HttpClient");
        info.setCallerPackage("");
        info.setCallerMethod("build");
        info.setDescriptor("");
        info.setMethodName("okhttp3.OkHttpClient$Builder");
        // If the intercepted call throws anything, including a failed cast, the builder is built
        // directly, so the client is replaced either way.
        try {
            okHttpClient = (OkHttpClient) new BuilderCall(info).invoke();
        } catch (Throwable t) {
            okHttpClient = builder.build();
        }
        return this;
    }

    /**
     * Errors while building or enqueueing the request, such as an invalid URL, reach the callback
     * on the calling thread as onFailure(null, null). ResponseCallback turns that into
     * onResult(null).
     */
    public void callAsync(RequestBuilder requestBuilder, ResponseCallback responseCallback) {
        try {
            Call call = okHttpClient.newCall(requestBuilder.build());
            call.enqueue(responseCallback);
        } catch (Exception e) {
            e.printStackTrace();
            if (responseCallback != null)
                responseCallback.onFailure(null, null);
        }
    }

    public void callAsyncRaw(RequestBuilder requestBuilder, Callback callback) {
        try {
            Call call = okHttpClient.newCall(requestBuilder.build());
            call.enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(null, new IOException(e.getMessage(), e));
        }
    }

    /**
     * Blocks until the response arrives and returns the body whatever the HTTP status. It returns
     * "" when there is no body or an IOException occurs.
     */
    public String callSync(RequestBuilder requestBuilder) {
        String result = "";
        try {
            Call call = okHttpClient.newCall(requestBuilder.build());
            Response response = call.execute();
            if (response.body() != null) {
                result = response.body().string();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The JVM initialises this class, and with it the single instance, once and only on first use.
     */
    private static class InstanceHolder {
        private static final HttpClient2 INSTANCE = new HttpClient2();
    }

    /**
     * proceed() builds the builder stored with setThat, and redirect() hands the call to
     * AspectHandler.
     */
    static class BuilderCall extends Interception {
        BuilderCall(MethodCallInfo info) {
            super(info);
        }

        @Override
        public Object proceed() {
            return ((OkHttpClient.Builder)getThat()).build();
        }

        @Override
        public Object redirect() {
            return AspectHandler.interceptCall(this);
        }
    }
}
