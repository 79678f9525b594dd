/*
 * Builds Retrofit service proxies that all share one lazily created OkHttpClient. Every request
 * passes through an interceptor that adds headers and gathers form fields or query parameters
 * together with common parameters. The interceptor signs them under the key sign and writes them
 * back as a form body for POST or as query parameters for GET. Responses are decoded by a Gson
 * converter that maps snake_case JSON names to fields, and Retrofit is given
 * MainThreadUtils.runOnMainThread as its callback executor. The OkHttpClient build step is routed
 * through OkHttpBuildCall so AspectHandler can take part in it.
 */
package http;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;
import com.renvozo.dalvovia.network.gsonadapter.BooleanDefaultAdapter;
import com.renvozo.pay.internal.network.gsonadapter.IntegerDefaultAdapter;
import com.renvozo.finance.data.http.gsonadapter.MapDefaultAdapter;

import proxy.invoke.Interception;
import proxy.invoke.MethodCallInfo;
import auth.compat.AuthHolder;
import auth.params.RequestParams;
import app.core.util.SignUtils;
import app.image.util.MainThreadUtils;
import app.aspect.AspectHandler;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

public class DataClient<T> {

    /**
     * Timeouts in milliseconds, read only when a client is built; the shared client is built once,
     * so later changes do not reach it.
     */
    public static long connectTimeout = 10000L;
    public static long readTimeout = 10000L;
    public static long writeTimeout = 10000L;
    /**
     * Shared by every DataClient and every service; volatile so a client published by one thread
     * is seen by the others.
     */
    public static volatile OkHttpClient okHttpClient;

    public final Class<T> serviceClass;
    public T data;

    public DataClient(Class<T> cls, String host) {
        serviceClass = cls;
        init(host);
    }

    public T getData() {
        return data;
    }

    /**
     * Called from the constructor, so data holds the proxy as soon as the object exists and
     * getData needs no separate setup step.
     */
    public final void init(String host) {
        data = createRetrofit(host).create(serviceClass);
    }

    public final Retrofit createRetrofit(String host) {
        // Only the first call builds the client; later services reuse it and its interceptors,
        // whatever host they use.
        if (null == okHttpClient) {
            okHttpClient = createOkHttpClient();
        }
        GsonConverterFactory converterFactory = createGsonConverter();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(host);
        builder.addCallAdapterFactory(new AuthHolder());
        builder.addConverterFactory(converterFactory);
        builder.client(okHttpClient);
        // callbacks on the main thread, as Retrofit does on Android
        builder.callbackExecutor(MainThreadUtils::runOnMainThread);
        return builder.build();
    }

    @NonNull
    public final OkHttpClient createOkHttpClient() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            Interceptor interceptor = createInterceptor();
            Interceptor logging = createLoggingInterceptor();
            // The signing interceptor is added first, so the logging interceptor sees the request
            // with the final headers and parameters.
            builder.addInterceptor(interceptor);
            builder.addInterceptor(logging);
            builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
            builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
            builder.followRedirects(true);
            builder.followSslRedirects(true);
            builder.retryOnConnectionFailure(true);
            // the build call is routed through the aspect handler
            MethodCallInfo callInfo = new MethodCallInfo(new Object[0], "build", new Class[]{void.class}, OkHttpClient.class, false, false, true);
            callInfo.setThat(builder);
            callInfo.setCallerClass("com.renvozo.finance.data.http.DataClient");
            callInfo.setCallerPackage("com.renvozo.finance.data.http");
            callInfo.setMethodName("build");
            callInfo.setDescriptor("()Lokhttp3/OkHttpClient;");
            callInfo.setTargetClass("okhttp3.OkHttpClient$Builder");
            return (OkHttpClient) new OkHttpBuildCall(callInfo).invoke();
        } catch (Throwable throwable) {
            // Any Throwable, checked or not, leaves unwrapped through sneakyThrow; the throw
            // keyword here only satisfies the compiler.
            throw sneakyThrow(throwable);
        }
    }

    @NonNull
    public final GsonConverterFactory createGsonConverter() {
        GsonBuilder builder = new GsonBuilder();
        // A Java field such as bizCode is matched to the JSON key biz_code.
        builder.setFieldNamingStrategy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        // Gson picks adapters by exact type, so the boxed and primitive forms each need their own
        // registration.
        builder.registerTypeAdapter(Integer.class, new IntegerDefaultAdapter());//提供默认实现
        builder.registerTypeAdapter(int.class, new IntegerDefaultAdapter());//提供默认实现
        builder.registerTypeAdapter(Boolean.class, new BooleanDefaultAdapter());//提供默认实现
        builder.registerTypeAdapter(boolean.class, new BooleanDefaultAdapter());//提供默认实现
        builder.registerTypeAdapter(Date.class, new DateTypeAdapter());
        builder.registerTypeAdapter(Map.class, new MapDefaultAdapter());
        return GsonConverterFactory.create(builder.create());
    }

    @NonNull
    public final Interceptor createLoggingInterceptor() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        //注意，打包时设置成none
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return httpLoggingInterceptor;
    }

    @NonNull
    public final Interceptor createInterceptor() {
        return this::intercept;
    }

    /**
     * Headers are set on the copy first. Parameters are then collected from the untouched original
     * request and written back, so the body or URL being read is never the rewritten one.
     */
    private Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.newBuilder();
        addHeaders(builder);
        Map<String, String> parameters = buildParams(originalRequest);
        addParams(builder, originalRequest, parameters);
        Request newRequest = builder.build();
        return chain.proceed(newRequest);
    }

    @NonNull
    public final Map<String, String> buildParams(Request originalRequest) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        // Requests whose URL contains the device-info report path get no common parameters, but
        // they are still signed.
        boolean needAddCommonParam = !originalRequest.url().toString().contains("/api/sdk/deviceinfo_report.json");
        if (needAddCommonParam) {
            RequestParams.addCommonParams(parameters);
        }
        RequestBody body = originalRequest.body();
        // Only a FormBody with positive length contributes its fields; other non-empty bodies add
        // nothing. A body of length 0 or of unknown length (-1) is treated like no body, and the
        // URL query is read instead.
        if (null != body && body.contentLength() > 0) {
            if (body instanceof FormBody) {
                for (int i = 0; i < ((FormBody) body).size(); i++) {
                    parameters.put(((FormBody) body).name(i),
                            ((FormBody) body).value(i));
                }
            }
        } else {
            String queryString = Uri.parse(originalRequest.url().toString()).getQuery();
            if (!TextUtils.isEmpty(queryString)) {
                String[] params = queryString.split("&");
                for (String param : params) {
                    // Split at the first '=' only, so "a=b=c" keeps the value "b=c".
                    String[] kv = param.split("=", 2);
                    if (kv.length == 2) {
                        parameters.put(kv[0], kv[1]);
                    }
                }
            }
        }
        // The signature covers every collected pair, common parameters included, and is added last
        // so it is not part of its own input.
        parameters.put("sign", SignUtils.signParams(parameters));
        return parameters;
    }

    public final synchronized void addHeaders(Request.Builder builder) {
        RequestParams.applyBuilder(builder);
    }

    /**
     * POST replaces an empty or form body with a form; a POST with any other body, like methods
     * other than POST and GET, keeps its request unchanged.
     */
    public final synchronized void addParams(Request.Builder builder, Request request, Map<String, String> parameters) throws IOException {
        String method = request.method();
        RequestBody body = request.body();
        // Example: a POST whose form has a=1 and an empty b, plus common c=2, is rebuilt with only
        // a, c and sign, because values that are null or empty are skipped below.
        if ("POST".equals(method) && (null == body || body instanceof FormBody || body.contentLength() == 0)) {
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                if (!TextUtils.isEmpty(entry.getValue())) {
                    bodyBuilder.add(entry.getKey(), entry.getValue());
                }
            }
            builder.post(bodyBuilder.build());
        } else if ("GET".equals(method)) {
            // Example: GET /x?a=1 with common c=2 collects a, c and sign; a is already in the URL,
            // so only c and sign are appended and a is not duplicated.
            HttpUrl.Builder httpBuilder = request.url().newBuilder();
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                // only add parameters that the url does not carry yet
                if (!TextUtils.isEmpty(entry.getValue()) && request.url().queryParameter(entry.getKey()) == null) {
                    httpBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            builder.url(httpBuilder.build());
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }

    /**
     * Interception subclass that holds one OkHttpClient.Builder as its target: proceed performs
     * the real build, and redirect lets AspectHandler handle the call instead.
     */
    public static class OkHttpBuildCall extends Interception {

        public OkHttpBuildCall(MethodCallInfo aspectInfo) {
            super(aspectInfo);
        }

        @Override
        public Object proceed() {
            OkHttpClient.Builder builder = (OkHttpClient.Builder) getThat();
            return builder.build();
        }


        @Override
        public Object redirect() {
            return AspectHandler.interceptCall(this);
        }
    }
}
