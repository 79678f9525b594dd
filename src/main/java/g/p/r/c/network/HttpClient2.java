/*
 * Builds one shared Retrofit client and the MTApiService created from it. The constructor reads
 * the static timeouts, the log switch and ApiResponseHelper.baseUrl only once. All of them must
 * therefore be set before the first getInstance call, and setTimeouts refuses once the instance
 * exists. Responses go first through ConverterFactory for String and primitive types, then through
 * a Gson converter for everything else.
 */
package g.p.r.c.network;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renvozo.pay.internal.network.api.MTApiService;
import com.renvozo.pay.internal.network.gsonadapter.IntegerDefaultAdapter;

import app.pay.errors.MainThreadUtils;
import app.pay.errors.PayLog;
import g.p.r.c.network.converter.ConverterFactory;
import g.p.r.c.network.response.ApiResponseHelper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpClient2 {
    public static volatile HttpClient2 instance;

    /**
     * Each defaults to 10,000 ms. Only the constructor reads them, so changing them later has no
     * effect on a client that is already built.
     */
    public static long connectTimeout = 10 * 1000;
    public static long readTimeout = 10 * 1000;
    public static long writeTimeout = 10 * 1000;

    public static TimeUnit timeUnit = TimeUnit.MILLISECONDS;

    public final Retrofit retrofit;
    public final MTApiService service;

    public HttpClient2() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // BODY level logs full request and response bodies. The check runs once at construction,
        // so enabling the log afterwards adds no logging.
        if (PayLog.isEnabled()) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logging);
        }

        builder.connectTimeout(connectTimeout, timeUnit);
        builder.readTimeout(readTimeout, timeUnit);
        builder.writeTimeout(writeTimeout, timeUnit);

        OkHttpClient client = builder.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(ApiResponseHelper.baseUrl);// 设置 Base Url
        // Retrofit asks converter factories in the order they were added. ConverterFactory
        // therefore claims String and primitive types first, and Gson only gets the types it
        // returns null for.
        retrofitBuilder.addConverterFactory(ConverterFactory.create());
        retrofitBuilder.addConverterFactory(createGsonConverterFactory());// 添加Gson转换器
        retrofitBuilder.client(client);// 设置Http client
        // Results reach the callbacks on the main thread, as Retrofit does on Android.
        retrofitBuilder.callbackExecutor(MainThreadUtils::runOnMainThread);

        retrofit = retrofitBuilder.build();

        // create service
        service = retrofit.create(MTApiService.class);
    }

    /**
     * Creates the client on the first call using double-checked locking; the volatile field lets
     * later calls skip the lock.
     */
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
        // Once the client exists its timeouts are fixed, so the method logs a warning and returns
        // false without touching the fields.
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


    public final GsonConverterFactory createGsonConverterFactory() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Maps Java field names to snake_case JSON keys; for example, a field named sessionId
        // reads and writes the key session_id.
        gsonBuilder.setFieldNamingStrategy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        // Registered for both the boxed and the primitive type, so int fields and Integer fields
        // parse through the same IntegerDefaultAdapter.
        gsonBuilder.registerTypeAdapter(Integer.class, new IntegerDefaultAdapter());
        gsonBuilder.registerTypeAdapter(int.class, new IntegerDefaultAdapter());
        Gson gson = gsonBuilder.create();

        return GsonConverterFactory.create(gson);
    }

    public MTApiService getService() {
        return service;
    }

}
