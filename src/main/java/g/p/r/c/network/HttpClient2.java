package g.p.r.c.network;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renvozo.pay.internal.network.api.MTApiService;
import com.renvozo.pay.internal.network.gsonadapter.IntegerDefaultAdapter;

import app.pay.errors.PayLog;
import g.p.r.c.network.converter.ConverterFactory;
import g.p.r.c.network.response.ApiResponseHelper;

import java.util.concurrent.TimeUnit;

import l.a0;

import okhttp3.logging.HttpLoggingInterceptor;

import p.q_2;

public class HttpClient2 {
    public static volatile HttpClient2 instance;

    /**
     * Default is 10 * 1000 = 10000 ms, i.e. 10 seconds. It can only be changed through setTimeouts
     * before the first getInstance.
     */
    public static long connectTimeout = 10 * 1000;
    public static long readTimeout = 10 * 1000;
    public static long writeTimeout = 10 * 1000;

    public static TimeUnit timeUnit = TimeUnit.MILLISECONDS;

    public final q_2 retrofit;
    public final MTApiService service;

    public HttpClient2() {
        a0.a builder = new a0.a();
        // Body logging is attached only if PayLog is enabled when the client is first built.
        // Enabling it later has no effect.
        if (PayLog.isEnabled()) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.d(HttpLoggingInterceptor.Level.BODY);
            builder.a(logging);
        }

        builder.e(connectTimeout, timeUnit);
        builder.e(readTimeout, timeUnit);
        builder.e(writeTimeout, timeUnit);

        a0 client = builder.c();

        q_2.b retrofitBuilder = new q_2.b();
        // baseUrl is read once here, so setEnvironment must run before the first getInstance to
        // take effect.
        retrofitBuilder.b(ApiResponseHelper.baseUrl);// 设置 Base Url
        // Added before the Gson converter. It returns null for non-String, non-primitive types,
        // which leaves those to Gson.
        retrofitBuilder.a(ConverterFactory.create());
        retrofitBuilder.a(createGsonConverterFactory());// 添加Gson转换器
        retrofitBuilder.f(client);// 设置Http client

        retrofit = retrofitBuilder.d();

        // create service
        service = retrofit.b(MTApiService.class);
    }

    public static HttpClient2 getInstance() {
        if (instance == null) {
            synchronized (HttpClient2.class) {
                if (instance == null) {
                    instance = new HttpClient2();
                }
            }
        }

        return instance;
    }

    /**
     * 必须在{@link #getInstance()}之前设置，否则只能设置失败，返回false
     */
    public static boolean setTimeouts(long connectTimeout, long readTimeout, long writeTimeout,
                                      TimeUnit timeUnit) {
        // The client is already built with the old values, so new ones could never apply; the call
        // is refused instead.
        if (instance != null) {
            PayLog.logWarning("already init http, can't set");
            return false;
        }

        HttpClient2.connectTimeout = connectTimeout;
        HttpClient2.readTimeout = readTimeout;
        HttpClient2.writeTimeout = writeTimeout;
        HttpClient2.timeUnit = timeUnit;

        return true;
    }


    public final p.v.a.a createGsonConverterFactory() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // JSON keys use underscores, e.g. a field named errorCode maps to error_code.
        gsonBuilder.setFieldNamingStrategy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(Integer.class, new IntegerDefaultAdapter());
        gsonBuilder.registerTypeAdapter(int.class, new IntegerDefaultAdapter());
        Gson gson = gsonBuilder.create();

        return p.v.a.a.g(gson);
    }

    public MTApiService getService() {
        return service;
    }

}
