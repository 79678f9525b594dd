/*
 * Holds a bridge result that Gson writes under the keys handler, meta and response.
 */
package app.webview.bridge

import com.google.gson.annotations.SerializedName

/**
 * A missing response defaults to an empty map.
 */
data class WebViewResult(
    @SerializedName("handler")
    var handleCode: String,

    @SerializedName("meta")
    val meta: Meta,

    @SerializedName("response")
    val response: Any = mapOf<Any,Any>()
)
