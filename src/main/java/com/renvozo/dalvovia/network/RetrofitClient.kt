/*
 * Builds one shared OkHttp client and Retrofit instance that sign every request before it leaves
 * the app. The signing interceptor merges the common parameters with the request's form fields or
 * URL query values. It asks RequestSigner for a signature over that map and writes the map plus
 * "sign" back, as a new form body for POST or as query parameters for GET. The client and the
 * Retrofit instance built on it are created lazily on the first createService call.
 */
package com.renvozo.dalvovia.network

import android.net.Uri
import android.text.TextUtils
import app.sign.RequestSigner
import app.sign.ResponseFilter
import app.sign.config.UrlConfig
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.internal.bind.DateTypeAdapter
import com.renvozo.dalvovia.network.gsonadapter.BooleanDefaultAdapter
import com.renvozo.dalvovia.network.gsonadapter.IntDefaultAdapter
import com.renvozo.dalvovia.network.gsonadapter.MapDefaultAdapter
import java.util.Date
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 构建 Retrofit 客户端：使用 GsonConverterFactory 作为转换器（见 gsonFactory）。
 *
 * OkHttpClient 中添加的拦截器会收集公共参数（见 CommonParams）和请求参数，计算 "sign" 参数（见 RequestSigner），
 * 并据此重建请求。
 */
object RetrofitClient
{
    // Interceptors run in the order added, so ResponseFilter wraps the signing step and the logger
    // only sees the already signed request.
    val okHttpClient by lazy {
        OkHttpClient().newBuilder()
                .addInterceptor(ResponseFilter())
                .addInterceptor(interceptor)
                .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC })
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .followRedirects(true)
                .followSslRedirects(true)
                .build()
    }

    /**
     * 收集请求参数、计算签名并重建请求的拦截器
     */
    private val interceptor: Interceptor
        get() =
            Interceptor { chain: Interceptor.Chain ->
                val originalRequest: Request = chain.request()
                val originalHttpUrl: HttpUrl = originalRequest.url
                val newHttpUrl = originalHttpUrl.newBuilder()

                // A LinkedHashMap, so common parameters come first and a request field with the
                // same name overwrites the common value.
                val paramsMap = mutableMapOf<String, String>()

                //---------------------- 添加公共参数 -------------------------------

                CommonParams.addCommonParams(paramsMap)
                var body: RequestBody? = originalRequest.body
                // A missing body, an empty one or one of unknown length (-1) goes to the query
                // branch; a non-empty body that is not a FormBody adds nothing beyond the common
                // parameters.
                if ((body?.contentLength() ?: 0L) > 0) {
                    if (body is FormBody) {
                        //FormBody 会存在一些自定义的请求参数
                        val formBody = body
                        var i: Int

                        i = 0
                        while (i < formBody.size) {
                            val name = formBody.name(i)
                            val value = formBody.value(i)
                            paramsMap[name] = value
                            i++
                        }
                    }
                } else {
                    // 解析 URL 中的查询参数
                    val queryString = Uri.parse(originalRequest.url.toString()).query
                    if (queryString != null) {
                        // After Uri decodes the query, each piece is split at its first "=".
                        // For example, "flag" is left out of the signature; "a=b=c" gives "b=c".
                        val params = queryString.split("&")
                        for (param in params) {
                            val kv = param.split("=", limit = 2)
                            if (kv.size == 2) {
                                paramsMap.put(kv[0], kv[1])
                            }
                        }
                    }
                }

                // The signature covers every collected parameter but itself, since it is stored
                // after signing; an incoming "sign" field is part of the input and is then
                // overwritten.
                paramsMap["sign"] = RequestSigner.sign(paramsMap)

                //修改请求

                val requestBuilder = originalRequest.newBuilder()
                // Only POSTs with no body, an empty body or a form body are rebuilt; other POST
                // bodies and other methods keep their original request, so the signed map is not
                // attached to them.
                if ("POST" == originalRequest.method && (body == null || body is FormBody || body.contentLength() == 0L)) {
                    //post
                    val commentBody = FormBody.Builder()
                    for (entry in paramsMap) {
                        // Entries with empty values are left out of the form even though they were
                        // part of the signed map.
                        if (!TextUtils.isEmpty(entry.value)) {
                            commentBody.add(entry.key, entry.value)
                        }
                    }
                    requestBuilder.post(commentBody.build())
                } else if ("GET" == originalRequest.method) {
                    //get
                    for (entry in paramsMap) {
                        // Keys already in the original URL keep their value; only new keys and
                        // "sign" are set, so /list?page=2 keeps page=2 and gains the common
                        // parameters and sign.
                        if (!TextUtils.isEmpty(entry.key) && (entry.key == "sign" || originalHttpUrl.queryParameter(entry.key) == null)) {
                            newHttpUrl.setQueryParameter(entry.key, entry.value)
                        }
                    }
                    requestBuilder.url(newHttpUrl.build())
                }

                //添加最终处理过后的放行
                chain.proceed(requestBuilder.build())
            }

    /**
     * GSON 配置和 Retrofit 构建
     */
    private val retrofit by lazy {
        // UrlConfig.apiBaseUrl is read once, when the first service is created.
        return@lazy Retrofit.Builder()
                .baseUrl(UrlConfig.apiBaseUrl)
                .client(okHttpClient)
                .addConverterFactory(gsonFactory) // 使用 GsonConverterFactory 自动对某些注解过的 POJO 序列化、反序列化
                .build()
    }

    // A getter, so each read builds a new Gson; names map to snake case, so a field userName reads
    // the JSON key user_name.
    val gsonFactory: GsonConverterFactory
        get() {
            val gson: Gson = GsonBuilder()
                    .setFieldNamingStrategy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .registerTypeAdapter(Int::class.java, IntDefaultAdapter()) //配置你的Gson
                    .registerTypeAdapter(Boolean::class.java, BooleanDefaultAdapter())
                    .registerTypeAdapter(Date::class.java, DateTypeAdapter())
                    .registerTypeAdapter(Map::class.java, MapDefaultAdapter())
                    .create()
            return GsonConverterFactory.create(gson)
        }

    // The first call triggers construction of retrofit and then okHttpClient.
    fun <T> createService(clazz: Class<T>): T? {
        return retrofit.create(clazz)
    }
}
