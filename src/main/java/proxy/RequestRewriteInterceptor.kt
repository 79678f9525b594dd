/*
 * Rewrites each outgoing OkHttp request before it proceeds: intercept sends the chain's request
 * through rewriteRequest. That method always sets a User-Agent, may add a default Content-Type for
 * JSON non-GET requests, and applies requestParams.headers. For GET, requestParams.data is merged
 * into the query string. For PUT, POST, PATCH and DELETE, rewriteBody rebuilds the body as a form
 * or JSON body. In every merge, data entries are added first and win over original fields with the
 * same name.
 */
package proxy

import android.net.Uri
import app.webview.media.GsonUtil
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.renvozo.webview.protocol.proxy.IllegalArgumentException
import com.renvozo.webview.protocol.proxy.RequestProxyProtocol
import java.io.IOException
import java.nio.charset.Charset
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okio.Buffer

internal class RequestRewriteInterceptor(private val requestParams: RequestProxyProtocol.RequestParams, private val userAgent: String) : Interceptor {

  @Throws(IOException::class)
  override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
    return chain.proceed(rewriteRequest(chain.request()))
  }

  @Throws(IOException::class)
  fun rewriteRequest(request: Request): Request {
    var newRequest = request
    val newRequestBuilder = newRequest.newBuilder()

    // header() replaces any existing User-Agent instead of adding a second one; for example,
    // userAgent "Foo/1" becomes "Foo/1 MTProxy/request".
    newRequestBuilder.header("User-Agent", "$userAgent MTProxy/request")
    if (newRequest.method != "GET") {
      if (requestParams.json) {
        val contentType = request.header("Content-Type")
        // Only a missing or empty Content-Type gets the default; a Content-Type the caller already
        // supplied is kept.
        if (contentType == null || contentType.isEmpty()) {
          newRequestBuilder.header("Content-Type", "application/json")
        }
      }
    }
    //增加Header
    if (requestParams.headers != null) {
      // These go through header(), so they overwrite same-named headers set above, User-Agent and
      // Content-Type included.
      for (mutableEntry in requestParams.headers!!) {
        newRequestBuilder.header(mutableEntry.key, mutableEntry.value)
      }
    }
    when (newRequest.method) {
      "GET" -> {
        val originalUri: Uri = Uri.parse(newRequest.url.toString())
        val newUriBuilder = originalUri.buildUpon()
        // The query is cleared and rebuilt so data keys come first and override the originals;
        // ?a=1&b=2 with data {a:9} becomes ?a=9&b=2.
        newUriBuilder.clearQuery()
        val appendedQueryName: MutableList<String> = ArrayList()
        //添加新参数
        if (requestParams.data != null) {
          for (mutableEntry in requestParams.data!!) {
            if (!appendedQueryName.contains(mutableEntry.key)) {
              try {
                // A value that Gson cannot give as a string throws UnsupportedOperationException,
                // which is rethrown with the key and value attached.
                newUriBuilder.appendQueryParameter(mutableEntry.key, mutableEntry.value.asString)
              } catch (e: UnsupportedOperationException) {
                throw IllegalArgumentException("$e, ${mutableEntry.key} : ${mutableEntry.value}")
              }
              appendedQueryName.add(mutableEntry.key)
            }
          }
        }
        //添加原来的参数
        for (name in originalUri.queryParameterNames ?: emptySet()) {
          if (!appendedQueryName.contains(name)) {
            // Every value of a repeated original parameter is copied, so ?t=1&t=2 keeps both t
            // entries unless data supplies t.
            for (value in originalUri.getQueryParameters(name)) {
              newUriBuilder.appendQueryParameter(name, value)
            }
            appendedQueryName.add(name)
          }
        }

        newRequestBuilder.url(newUriBuilder.build().toString())
        //重新设置历史参数

        newRequest = newRequestBuilder.build()
      }
      "PUT" -> {
        val body = newRequest.body
        if (body != null) {
          val newBody = rewriteBody(body)
          newRequestBuilder.put(newBody)
          newRequest = newRequestBuilder.build()
        }
      }
      "POST" -> {
        val body = newRequest.body
        if (body != null) {
          val newBody = rewriteBody(body)
          newRequestBuilder.post(newBody)
          newRequest = newRequestBuilder.build()
        }
      }
      "PATCH" -> {
        val body = newRequest.body
        if (body != null) {
          val newBody = rewriteBody(body)
          newRequestBuilder.patch(newBody)
          newRequest = newRequestBuilder.build()
        }
      }
      "DELETE" -> {
        val body = newRequest.body
        if (body != null) {
          val newBody = rewriteBody(body)
          newRequestBuilder.delete(newBody)
          newRequest = newRequestBuilder.build()
        }
      }
    }
    // When no branch rebuilt the request, the builder is built here so the header changes still
    // apply. This covers other methods and a PUT, POST, PATCH or DELETE without a body.
    return if (newRequest === request) newRequestBuilder.build() else newRequest
  }

  @Throws(IOException::class)
  fun rewriteBody(old: RequestBody): RequestBody {
    return if (old is FormBody) {
      newFormBody(old)
    } else {
      newJsonBody(old)
    }
  }

  private fun newJsonBody(old: RequestBody): RequestBody {
    val buffer = Buffer()
    old.writeTo(buffer)
    // The whole original body is read into memory and decoded with the platform default charset.
    val content = buffer.readString(Charset.defaultCharset())

    val gson = GsonUtil.getGson()
    @Suppress("UNCHECKED_CAST")
    var map = gson.fromJson(content, object : TypeToken<HashMap<String, JsonElement?>?>() {}.type) as HashMap<String, JsonElement?>?
    requestParams.data?.let {
      if (map == null) map = HashMap()
      it.forEach { entry ->
        map!!.put(entry.key, entry.value)
      }
    }
    // The rebuilt body is created without a media type of its own.
    return RequestBody.create(null, gson.toJson(map))
  }

  private fun newFormBody(old: RequestBody): RequestBody {
    val newDataBuilder = FormBody.Builder()
    val appendedQueryName: MutableList<String> = ArrayList()
    //添加新参数
    requestParams.data?.let { dataMap ->
      for (mutableEntry in dataMap) {
        if (!appendedQueryName.contains(mutableEntry.key)) {
          try {
            newDataBuilder.add(mutableEntry.key, mutableEntry.value.asString)
          } catch (e: UnsupportedOperationException) {
            throw IllegalArgumentException("$e, ${mutableEntry.key} : ${mutableEntry.value}")
          }
          appendedQueryName.add(mutableEntry.key)
        }
      }
    }
    //添加原来的参数
    for (i in 0 until (old as FormBody).size) {
      val name = old.name(i)
      if (!appendedQueryName.contains(name)) {
        newDataBuilder.add(name, old.value(i))
        appendedQueryName.add(name)
      }
    }
    return newDataBuilder.build()
  }
}
